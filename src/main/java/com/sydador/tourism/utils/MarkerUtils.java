/*
 * Keeps the StopMarkers placed on one GoogleMap and maps between map markers and their stops.
 * setGoogleMap must come before createMarkerFromStop, which otherwise only logs and adds nothing.
 * Each marker is first shown with a tinted pin icon, and Picasso then loads the stop's cover image
 * asynchronously and passes the StopMarkTransform result to the StopMarker. The zoom methods fit
 * the camera to the positions in the stored list; one variant also includes the user's last known
 * location.
 */
package com.sydador.tourism.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.views.StopMarker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MarkerUtils {
    private static final String TAG = "MarkerUtils";

    private Context mContext;
    private ArrayList<StopMarker> stopMarkers;
    private GoogleMap googleMap;

    public MarkerUtils(Context context) {
        this.mContext = context;
        stopMarkers = new ArrayList<>();
    }


    // ------------------------------------------------------------------------
    //region Markers

    public void clearMarkers() {
        // Cancels pending Picasso loads so that late images are not delivered to markers being
        // discarded; markers already on the map are not removed here.
        for (StopMarker stopMarker : stopMarkers) {
            Picasso.with(mContext).cancelRequest(stopMarker);
        }
        stopMarkers.clear();
    }

    /**
     * Linear scan; if several entries share the marker, the last one wins, and null is returned
     * when none match.
     */
    public Stop stopForMarker(Marker marker){
        Stop stop = null;
        if (stopMarkers!=null){
            for (StopMarker stopMarker:stopMarkers){
                if (stopMarker.getMarker().equals(marker)){
                     stop = stopMarker.getStop();
                }
            }
        }
        return stop;
    }

    public void createMarkerFromStop(Stop stopItem) {

        if (googleMap != null) {
            StopMarker marker = drawStopMarker(stopItem);
            stopMarkers.add(marker);
        } else {
            Log.d(TAG, "Map is null");
        }

    }

    /**
     * Builds the same marker image as drawStopMarker but shows it in an ordinary ImageView. The
     * size is square and taken from the pin width minus 6, so a 60 px pin gives a 54×54 image.
     */
    public void createMarkerBitmapForStop(Stop stopItem, ImageView imageView) {

        Bitmap pinBitmap = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(mContext, R.drawable.custom_marker));

        String profileImageURL;
        profileImageURL = CircuitMediaDownloader.getMediaURL(mContext, stopItem.getCoverImageURL(), null);

        Picasso.with(mContext).load(profileImageURL)
                .resize(pinBitmap.getWidth()-6,pinBitmap.getWidth()-6)
                .centerCrop()
                .transform(new StopMarkTransform(mContext))
                .into(imageView);
    }

    private StopMarker drawStopMarker(Stop stopItem) {
        //Draw marker
        MarkerOptions myMarkerOptions = new MarkerOptions().position(stopItem.getCoordinates());
        // The pin is decoded and tinted again on each call, and its width sets the image size
        // below.
        Bitmap pinBitmap = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(mContext, R.drawable.custom_marker));
        Bitmap tintedBitmap = BitmapUtils.changeImageColor(pinBitmap, ContextCompat.getColor(mContext, R.color.colorPrimary));

        // A flat marker anchored at its centre lies on the map surface with its middle over the
        // stop's coordinates.
        myMarkerOptions.flat(true);
        myMarkerOptions.anchor(0.5f, 0.5f);

        // The marker must exist before the StopMarker can wrap it; the tinted icon stands in until
        // the image load completes.
        Marker myMarker = googleMap.addMarker(myMarkerOptions);
        StopMarker marker = new StopMarker(stopItem, myMarker);

        //Update marker with circle pin bitmap
        myMarker.setIcon(BitmapDescriptorFactory.fromBitmap(tintedBitmap));

        //Update marker with image
        String profileImageURL;
        profileImageURL = CircuitMediaDownloader.getMediaURL(mContext, stopItem.getCoverImageURL(), null);

        // Asynchronous: the final icon arrives after this method returns, and clearMarkers can
        // cancel the request by the StopMarker.
        Picasso.with(mContext).load(profileImageURL)
                .resize(pinBitmap.getWidth()-6,pinBitmap.getWidth()-6)
                .centerCrop()
                .transform(new StopMarkTransform(mContext))
                .into(marker);

        return marker;
    }

    /**
     * Uses a 100 px edge padding by default.
     */
    public void zoomOnMarkers() {
        zoomOnMarkers(100);
    }

    public void zoomOnMarkers(int padding) {

        // An empty list is skipped because LatLngBounds.Builder.build throws when no point was
        // included.
        if (stopMarkers.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (StopMarker marker : stopMarkers) {
                builder.include(marker.getMarker().getPosition());
            }
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            if (googleMap != null) {
                googleMap.animateCamera(cu);
            }
        }
    }

    public void zoomOnMarkersAndPosition() {

        if (stopMarkers.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (StopMarker marker : stopMarkers) {
                builder.include(marker.getMarker().getPosition());
            }
            // The user's position is added only when a last GPS fix exists, so the view then
            // covers both the stops and the user.
            if (TourismApplication.apiController.getLastGPSLocation()!=null){
                builder.include(TourismApplication.apiController.getLastLatLng());
            }

            LatLngBounds bounds = builder.build();
            int padding = 100; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.animateCamera(cu);
        }
    }



    //endregion

    //region Getter & Setter

    public ArrayList<StopMarker> getStopMarkers() {
        return stopMarkers;
    }

    /**
     * Stores the given list itself, so later changes through either reference affect both.
     */
    public void setStopMarkers(ArrayList<StopMarker> stopMarkers) {
        this.stopMarkers = stopMarkers;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    //endregion
}
