package com.sydador.tourism.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.net.dataSync.DataSyncListenerDelegate;
import com.sydador.tourism.utils.NetworkConnectivity;
import com.sydador.tourism.views.LoadingView;

/**
 * Base for the home tab fragments. It turns data-sync callbacks into loadingView states and holds
 * the circuit media download flow. Subclasses must inflate rootView and override fillData().
 */
public class BaseHomeFragment extends Fragment implements DataSyncListenerDelegate {
    public final String TAG = "BaseHomeFragment";

    protected LoadingView loadingView;
    protected Boolean initialized = false;
    protected View rootView;
    protected Cursor cursor = null;
    protected Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No inflation happens here. Subclasses must assign rootView before calling this, or the
        // lookup has no view to search.
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        return rootView;
    }

    @Override
    public void onNoConnection() {
        loadingView.showNoConnectionView();
    }

    @Override
    public void onSynching() {
        loadingView.showSyncingView();
        // Marks the content as not initialized while a sync is running.
        initialized = false;
    }

    @Override
    public void onDataReady() {
        // Dispatches to the subclass. The base fillData() throws, so a subclass that receives sync
        // callbacks must override it.
        fillData();
    }

    @Override
    public void onFail() {
        loadingView.showErrorView();
    }

    @Override
    public void onNewContent() {
        // Only HomeActivity can show the new-content alert. Under any other host activity the
        // notification is silently dropped.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity)  getActivity()).showNewContentAlertView();
        }
    }

    /**
     * Fills the fragment with loaded data; subclasses must override it.
     */
    protected void fillData() {
        // Throws an Error rather than an Exception, so a catch (Exception) block around the call
        // will not swallow it.
        throw new Error("BaseHomeFragment::fillData() needs to be overriden");
    }

    /**
     * Returns if user has been warned about media files
     * predownloading (done one time only!)
     */
    protected boolean getFirstDownloadWarningShowed() {
        // get settings
        SharedPreferences preferences = PreferenceManager.
                getDefaultSharedPreferences(getActivity());

        // Defaults to false, so the first-download warning appears until
        // setFirstDownloadWarningShowed() has run once.
        return preferences.getBoolean(getString(R.string.media_syncer_warning_showed), false);
    }

    /**
     * Sets first download warning as showed in android
     * shared preferences
     */
    protected void setFirstDownloadWarningShowed() {
        SharedPreferences preferences = PreferenceManager.
                getDefaultSharedPreferences(getActivity());

        // create and apply new preference value
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(getString(R.string.media_syncer_warning_showed),
                true);
        // apply() writes to disk asynchronously. The new value is readable from preferences
        // immediately.
        editor.apply();
    }

    /**
     * Shows a dialog informing the user that they must download to media files.
     */
    protected void showFirstDownloadAlertDialog(final Circuit circuit) {

        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle(getString(R.string.download_circuit));

        // set dialog message
        alertDialogBuilder.setMessage(getString(R.string.download_circuit_text)).
                setCancelable(true).
                setPositiveButton(getString(R.string.download), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        downloadCircuitConnectionCheck(circuit);
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        // Marked as shown as soon as the dialog appears, whichever button is pressed. Cancelling
        // still suppresses it from then on.
        setFirstDownloadWarningShowed();
    }

    /**
     * Displays an alert dialog informing the user that downloading media files
     * will consume data. Shown if the user is on a mobile data network and tries to
     * download media files
     */
    protected void showDataUsageWarningAlertDialog(final Circuit circuit) {
        // Reached only from the connectivity check when connected but not on Wi-Fi. Confirming
        // downloads without checking again.
        new AlertDialog.
                Builder(getActivity()).
                setTitle(getString(R.string.download_via_mobile)).
                setMessage(getString(R.string.download_via_mobile_text)).
                setCancelable(true).
                setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        downloadCircuit(circuit);
                    }
                }).
                setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).
                create().
                show();
    }

    /**
     * Shows an alert dialog notifying the user that the media files could
     * not be downloaded and that an internet connection is required.
     * Shown if the phone has no internet connection.
     */
    protected void showOfflineErrorAlertDialog() {
        new AlertDialog.
                Builder(getActivity()).
                setTitle(getString(R.string.download_error)).
                setMessage(getString(R.string.connection_required_for_circuit)).
                setCancelable(true).
                setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).
                create().
                show();
    }

    /**
     * Instruct {@link CircuitMediaDownloadManager} to start downloading media files for
     * the pois in given circuit
     * @param circuit
     */
    protected void downloadCircuit(Circuit circuit) {
        CircuitMediaDownloadManager.get(getActivity()).startDownloadForCircuit(circuit);
    }

    /**
     * Check's for internet connectivity and connection type before downloading circuit
     * @param circuit
     */
    protected void downloadCircuitConnectionCheck(Circuit circuit) {
        // Offline is checked first. Any connected type other than Wi-Fi (mobile, ethernet, etc.)
        // gets the data warning. Only Wi-Fi downloads directly.
        boolean connection = NetworkConnectivity.isConnected(getContext());
        int type = NetworkConnectivity.getConnectionType(getContext());
        if (!connection) {
            showOfflineErrorAlertDialog();
        } else if (type != ConnectivityManager.TYPE_WIFI) {
            showDataUsageWarningAlertDialog(circuit);
        } else {
            downloadCircuit(circuit);
        }
    }

    /**
     * Returns Cursorloader controller of the parent activity
     * (HomeActivity) that is passed to the adapters
     * (ex. CircuitListRecyclerCursorAdapter)
     */
    public CursorLoaderController getCursorLoaderController() {
        // Casts without a check, unlike onNewContent(). A host activity other than HomeActivity
        // throws ClassCastException.
        return ((HomeActivity) getActivity()).getCursorLoaderController();
    }

}
