package com.sydador.tourism.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;

import com.sydador.tourism.R;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that darkens the edges of an image with a gradient, so white text over it
 * (card titles, the toolbar) stays readable. The bottom gradient runs from clear at the middle to
 * dark at the bottom edge; the top one from dark at the top edge to clear at a third of the
 * height.
 */
public class GradientOverlayTransform implements Transformation {

    /**
     * Share of the height each gradient covers, and the alpha at its dark edge.
     */
    private static final float TOP_GRADIENT_HEIGHT = 1f / 3f;
    private static final float BOTTOM_GRADIENT_HEIGHT = 1f / 2f;
    private static final int TOP_GRADIENT_ALPHA = 0x99;
    private static final int BOTTOM_GRADIENT_ALPHA = 0xB3;

    private final boolean top;
    private final boolean bottom;
    private final int color;

    /**
     * Gradient at the bottom only, for cards whose title sits at the bottom of the image.
     */
    public static GradientOverlayTransform buildBottom() {
        return new GradientOverlayTransform(false, true, Color.BLACK);
    }

    /**
     * Gradients at the top and the bottom, for cover images under a toolbar.
     */
    public static GradientOverlayTransform buildTopBottom() {
        return new GradientOverlayTransform(true, true, Color.BLACK);
    }

    /**
     * Gradients at the top and the bottom, in the app's dark colour.
     */
    public GradientOverlayTransform(Context context) {
        this(true, true, ContextCompat.getColor(context, R.color.dark));
    }

    private GradientOverlayTransform(boolean top, boolean bottom, int color) {
        this.top = top;
        this.bottom = bottom;
        // Only the colour's RGB is used; the gradients bring their own alpha.
        this.color = color & 0x00FFFFFF;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);

        Paint paint = new Paint();

        if (top) {
            float end = height * TOP_GRADIENT_HEIGHT;
            paint.setShader(new LinearGradient(0, 0, 0, end,
                    (TOP_GRADIENT_ALPHA << 24) | color, color, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, end, paint);
        }

        if (bottom) {
            float start = height * (1f - BOTTOM_GRADIENT_HEIGHT);
            paint.setShader(new LinearGradient(0, start, 0, height,
                    color, (BOTTOM_GRADIENT_ALPHA << 24) | color, Shader.TileMode.CLAMP));
            canvas.drawRect(0, start, width, height, paint);
        }

        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Part of Picasso's cache key, so each variant caches its own result.
        return "GradientOverlayTransform(top=" + top + ",bottom=" + bottom
                + ",color=" + Integer.toHexString(color) + ")";
    }
}
