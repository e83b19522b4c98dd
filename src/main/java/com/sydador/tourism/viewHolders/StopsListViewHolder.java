/*
 * Hosts a horizontal list of stop cards inside one outer row. The constructor sets up the nested
 * RecyclerView, computes the card size from the screen width, and on large screens fixes the list
 * height including card shadow padding. setData creates the adapter with that size on the first
 * call and swaps the cursor on later calls.
 */
package com.sydador.tourism.viewHolders;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.StopListRecyclerCursorAdapter;
import com.sydador.tourism.utils.DeviceUtils;

public class StopsListViewHolder extends RecyclerView.ViewHolder {

    private StopListRecyclerCursorAdapter adapter;
    private RecyclerView listView;
    private int newSize;

    public StopsListViewHolder(View itemView, Cursor items) {
        super(itemView);
        listView = (RecyclerView) itemView.findViewById(R.id.list);
        int padding = 16;
        // Cards are 9/16 of the screen width minus 16 px. For a 1080 px screen that is 1064 × 9 /
        // 16 = 598.
        newSize = (DeviceUtils.getScreenResolution(itemView.getContext()).x - padding) * 9 / 16;


        // Adjustment for the padding added because of the card view
        int width = DeviceUtils.getScreenResolution(itemView.getContext()).x - padding;
        int height = width * 9 / 16;
        // Half of that height plus the padding, for example 299 + 16 = 315, is used as the list
        // height on large screens.
        int newHeight = height/2 + padding;

        final Resources r = itemView.getContext().getResources();
        // The shadow inset is computed from a 4 dp elevation and a 2 dp corner radius. The
        // horizontal inset is elevation plus (1 − cos 45°) times the radius; the vertical one uses
        // 1.5 times the elevation. Both are truncated to int. At density 2 this gives 9 and 13, so
        // cardPadding is 13 and the large-screen height becomes 315 + 26 = 341.
        final float elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
        final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());
        final double cos45 = Math.cos(Math.toRadians(45));
        int horizontalPadding = Math.round((int) (elevation + (1 - cos45) * radius));
        int verticalPadding = Math.round((int) (elevation * 1.5 + (1 - cos45) * radius));
        int cardPadding = Math.max(horizontalPadding, verticalPadding);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);

        // Up to 10 off-screen cards are kept ready for reuse before they go back to the shared
        // pool.
        listView.setItemViewCacheSize(10);
        if (DeviceUtils.isScreenLarge(itemView.getResources())) {
            listView.getLayoutParams().height = newHeight + cardPadding * 2;
        }
        listView.setHasFixedSize(true);
        listView.setNestedScrollingEnabled(false);
    }

    public void setData(Cursor data) {
        // Later calls reuse the adapter and only swap its cursor, so the size given at creation
        // stays fixed.
        if (adapter != null) {
            adapter.swapCursor(data);
        } else {
            adapter = new StopListRecyclerCursorAdapter((Activity) itemView.getContext(), data, newSize);
        }

        listView.setAdapter(adapter);
    }
}
