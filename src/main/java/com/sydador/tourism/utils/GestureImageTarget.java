/*
 * Picasso load target that puts a downloaded picture into a GestureImageView and then announces,
 * through a local broadcast, that loading has ended. The broadcast action is the text of the
 * image_loaded string resource, and it is sent after both a successful and a failed load, so a
 * listener can stop waiting either way. Before the request runs, onPrepareLoad shows the
 * placeholder if one is given.
 */
package com.sydador.tourism.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;

import com.sydador.tourism.R;
import com.sydador.tourism.views.GestureImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class GestureImageTarget implements Target {
    private Context context;
    private GestureImageView imageView;


    // ------------------------------------------------------------------------
    //region Constructor


    public GestureImageTarget(Context context, GestureImageView imageView){
        this.context = context;
        this.imageView = imageView;
    }
    //endregion

    // ------------------------------------------------------------------------
    //region Target implementation


    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // A fresh identity Matrix is passed, so each loaded bitmap starts from an untransformed
        // position and does not keep an earlier image's transform.
        imageView.setImageBitmap(bitmap, new Matrix(), 1, 3);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(context.getResources().getString(R.string.image_loaded)));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // Picasso passes null here when the request has no error image, and the view then keeps
        // what it already shows.
        if (errorDrawable != null) {
            imageView.setImageDrawable(errorDrawable);
        }
        // Sent on failure too, so receivers waiting for the image are not left hanging.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(context.getResources().getString(R.string.image_loaded)));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) {
            imageView.setImageDrawable(placeHolderDrawable);
        }
    }
    //endregion
}
