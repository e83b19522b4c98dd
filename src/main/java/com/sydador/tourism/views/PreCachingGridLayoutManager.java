package com.sydador.tourism.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * GridLayoutManager that lays out one extra screen height of items beyond the visible area, so
 * cells with images are bound before they scroll in.
 */
public class PreCachingGridLayoutManager extends GridLayoutManager {

    private int extraLayoutSpace;

    public PreCachingGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        extraLayoutSpace = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return extraLayoutSpace;
    }
}
