package com.sydador.tourism.views;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * The image zoom library's base view under the app's name. Its DisplayType (e.g.
 * GestureImageViewBase.DisplayType.FIT_TO_SCREEN) and setImageBitmap(Bitmap, Matrix, float, float)
 * are the library's.
 */
public abstract class GestureImageViewBase extends ImageViewTouchBase {

    public GestureImageViewBase(Context context) {
        super(context);
    }

    public GestureImageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureImageViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
