package com.sydador.tourism.views;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Zoomable, pannable image view of the image zoom library under the app's name. The single-tap
 * listener (GestureImageView.OnImageViewTouchSingleTapListener, setSingleTapListener), the display
 * type and setImageBitmap(Bitmap, Matrix, float, float) are the library's.
 */
public class GestureImageView extends ImageViewTouch {

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
