/*
 * Picasso transformation that turns a stop's cropped cover image into a marker image. It tints the
 * pin drawable with the primary colour, adds a 2-wide white circular border to the image, and
 * overlays the image on the pin.
 */
package com.sydador.tourism.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

import com.sydador.tourism.R;
import com.squareup.picasso.Transformation;

public class StopMarkTransform implements Transformation {

    private Context mContext;

    public StopMarkTransform(Context context) {
        mContext = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        Bitmap pinBitmap = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(mContext, R.drawable.custom_marker));
        Bitmap tintedBitmap = BitmapUtils.changeImageColor(pinBitmap, ContextCompat.getColor(mContext, R.color.colorPrimary));

        Bitmap circularBitmap = BitmapUtils.addCircularBorderToBitmap(source, 2, ContextCompat.getColor(mContext, android.R.color.white));

        Bitmap markerBitmap = BitmapUtils.overlay(tintedBitmap, circularBitmap, -0.5f, -0.5f);

        // Picasso requires a transformation that returns a new bitmap to recycle the source it was
        // given.
        source.recycle();
        return markerBitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key when caching, and every instance returns the same key, so they
        // share cached results.
        return "StopMarkTransform";
    }

}
