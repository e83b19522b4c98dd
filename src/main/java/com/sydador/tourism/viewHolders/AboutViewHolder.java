package com.sydador.tourism.viewHolders;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.activities.ActivityNavigation;

/**
 * The about card of the home list: the cover image with the about title over it. A tap opens the
 * About screen, with the image and the title as shared elements when the card sits in an
 * activity.
 */
public class AboutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Transition names shared with AboutActivity's header image and toolbar title.
     */
    public static final String HEADER_IMAGE_TRANSITION_NAME = "about_header_image";
    public static final String TITLE_TRANSITION_NAME = "about_title_text";

    public ImageView imageView;
    public TextView titleTextView;

    public AboutViewHolder(View itemView) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.image);
        titleTextView = (TextView) itemView.findViewById(R.id.title);

        // Every shared view needs a transition name, or the transition options cannot be built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setTransitionName(HEADER_IMAGE_TRANSITION_NAME);
            if (titleTextView != null) {
                titleTextView.setTransitionName(TITLE_TRANSITION_NAME);
            }
        }

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // The shared-element variant needs the hosting activity; other contexts get the plain
        // navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && context instanceof Activity) {
            if (titleTextView != null) {
                ActivityNavigation.navigateToAboutActivityWithTransition((Activity) context, imageView, titleTextView);
            } else {
                ActivityNavigation.navigateToAboutActivityWithTransition((Activity) context, imageView);
            }
        } else {
            ActivityNavigation.navigateToAboutActivity(context);
        }
    }
}
