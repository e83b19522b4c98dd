package com.sydador.tourism.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target that shows the loaded bitmap in an ImageView with a short fade-in and tells its
 * delegate, if any, how the load ended. Picasso keeps only a weak reference to a target, so callers
 * must hold on to it until the load ends.
 */
public class RippleTarget implements Target {

    private static final long FADE_IN_DURATION = 300;

    public interface RippleTargetDelegate {
        void onRippleTargetLoadComplete();
        void onRippleTargetLoadFailed();
    }

    private Context context;
    private ImageView imageView;
    private RippleTargetDelegate delegate;

    public RippleTarget(Context context, ImageView imageView) {
        this(context, imageView, null);
    }

    public RippleTarget(Context context, ImageView imageView, RippleTargetDelegate delegate) {
        this.context = context;
        this.imageView = imageView;
        this.delegate = delegate;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        imageView.setImageBitmap(bitmap);

        // Images from the memory cache are shown at once; others fade in.
        if (from != Picasso.LoadedFrom.MEMORY) {
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(FADE_IN_DURATION).start();
        } else {
            imageView.setAlpha(1f);
        }

        if (delegate != null) {
            delegate.onRippleTargetLoadComplete();
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // Without an error drawable the current image stays.
        if (errorDrawable != null) {
            imageView.setImageDrawable(errorDrawable);
        }
        imageView.setAlpha(1f);

        if (delegate != null) {
            delegate.onRippleTargetLoadFailed();
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) {
            imageView.setImageDrawable(placeHolderDrawable);
        }
    }
}
