/*
 * Shows one stop image full screen with gesture zoom. The StopImage and circuit id come from the
 * arguments bundle that newInstance fills. The image URL is resolved to a downloaded local file
 * where one is found, then loaded by Picasso. A single tap broadcasts a request to toggle the
 * surrounding UI.
 */
package com.sydador.tourism.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.utils.GestureImageTarget;
import com.sydador.tourism.views.GestureImageView;
import com.sydador.tourism.views.GestureImageViewBase;
import com.squareup.picasso.Picasso;

public class ImageGalleryFragment extends Fragment {
    public final String TAG = "ImageGalleryFragment";

    private StopImage stopImage;
    private String circuitId;
    protected View rootView;

    /**
     * Arguments survive fragment recreation, so onCreate reads the image and circuit id back from
     * the bundle instead of taking them as fields.
     */
    public static ImageGalleryFragment newInstance(StopImage stopImage, String circuitId) {
        ImageGalleryFragment imageFragment = new ImageGalleryFragment();

        Bundle args = new Bundle();
        args.putParcelable("stopImage", stopImage);
        args.putString("circuitid", circuitId);
        imageFragment.setArguments(args);

        return imageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Expects the bundle set by newInstance; both values are read before super.onCreate.
        Bundle args = getArguments();
        stopImage = args.getParcelable("stopImage");
        circuitId = args.getString("circuitid");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // A view that has already been built is returned as is, so the image isn't loaded again.
        if(rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

        GestureImageView imageViewMedia = (GestureImageView) rootView.findViewById(R.id.layout_fullscreen_image_imageView);

        imageViewMedia.setDisplayType(GestureImageViewBase.DisplayType.FIT_TO_SCREEN);
        imageViewMedia.setSingleTapListener(new GestureImageView.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                        new Intent(getResources().getString(R.string.toggle_ui_visibility)));
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name carries the image's unique id, so a shared-element transition
            // can match this view with another view of the same name.
            String transitionName = "stop_image_" + stopImage.getUniqueId();
            imageViewMedia.setTransitionName(transitionName);

            Log.d(TAG, "Setting gallery image transition name to " + imageViewMedia.getTransitionName());
        }

        String imgurl;

        // The circuit feature setting decides which downloader resolves the URL, from the circuit's
        // folder or from the stop's.
        if(TourismApplication.config.usesCircuitFeature()) {
            imgurl = CircuitMediaDownloader.getMediaURL(getContext(), stopImage.getMediaURL(), circuitId);
        } else {
            imgurl = StopMediaDownloader.getMediaURL(getContext(), stopImage.getMediaURL(), stopImage.getStopId());
        }
        // A stop's download and a circuit's both put the photo in its stop's folder.
        if (!imgurl.startsWith("file://")) {
            imgurl = StopMediaDownloader.getMediaURL(getContext(), stopImage.getMediaURL(), stopImage.getStopId());
        }

        // From API 22, Picasso delivers the decoded image to GestureImageTarget; below that it
        // sets the image on the view directly. Either way no_media_image is shown when loading
        // fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            GestureImageTarget target = new GestureImageTarget(getContext(), imageViewMedia);
            Picasso.with(getActivity())
                    .load(imgurl)
                    .error(R.drawable.no_media_image)
                    .into(target);
        } else {
            Picasso.with(getActivity())
                    .load(imgurl)
                    .error(R.drawable.no_media_image)
                    .into(imageViewMedia);
        }

        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }
}
