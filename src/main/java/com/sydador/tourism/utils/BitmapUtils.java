package com.sydador.tourism.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for markers and icons. Each method returns a new bitmap and leaves its inputs as
 * they were.
 */
public class BitmapUtils {

    /**
     * Draws the drawable at its intrinsic size. Drawables without one (e.g. plain colours) give a
     * 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Bounds are shared with every user of the drawable, so they are put back afterwards.
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);

        return bitmap;
    }

    /**
     * Paints every visible pixel in the given colour, keeping the image's shape and transparency.
     */
    public static Bitmap changeImageColor(Bitmap source, int color) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);

        return result;
    }

    /**
     * Crops the centre of the source into a circle and rings it with a border. The result is the
     * circle's diameter (the source's smaller side) plus the border on each side, e.g. a 54x54
     * source with a 2 px border gives 58x58.
     */
    public static Bitmap addCircularBorderToBitmap(Bitmap source, int borderWidth, int borderColor) {
        int diameter = Math.min(source.getWidth(), source.getHeight());
        int size = diameter + borderWidth * 2;

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float center = size / 2f;

        // Border first, as a full disc; the image disc covers all but its outer ring.
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, center, borderPaint);

        // The shader is shifted so that the centre of the source lands on the centre of the disc.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(center - source.getWidth() / 2f, center - source.getHeight() / 2f);
        shader.setLocalMatrix(matrix);

        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setShader(shader);
        canvas.drawCircle(center, center, diameter / 2f, imagePaint);

        return result;
    }

    /**
     * Draws overlay over base, in a bitmap the size of base. The offsets are fractions of the
     * overlay's size, measured from the centre of base: -0.5f, -0.5f centres the overlay, 0f, 0f
     * puts its top left corner on the centre.
     */
    public static Bitmap overlay(Bitmap base, Bitmap overlay, float offsetX, float offsetY) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);

        float left = base.getWidth() / 2f + offsetX * overlay.getWidth();
        float top = base.getHeight() / 2f + offsetY * overlay.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(overlay, left, top, paint);

        return result;
    }
}
