/*
 * Hosts a horizontal RecyclerView of circuit cards, with its height fixed to one card image plus
 * room for the card shadow. The constructor computes that height and configures the list. setData
 * creates the adapter on the first call and swaps in the new cursor on later calls, while update
 * only swaps the cursor.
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
import com.sydador.tourism.adapters.CircuitListRecyclerCursorAdapter;
import com.sydador.tourism.utils.DeviceUtils;

public class CircuitsListViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView listView;
    private CircuitListRecyclerCursorAdapter adapter;
    private CircuitListRecyclerCursorAdapter.ICircuitCardHandler circuitClickListener;

    public CircuitsListViewHolder(View itemView, Cursor items, CircuitListRecyclerCursorAdapter.ICircuitCardHandler circuitClickListener) {
        super(itemView);

        this.circuitClickListener = circuitClickListener;

        listView = (RecyclerView) itemView.findViewById(R.id.list);

        // setting list height from the item width
        int margin = 16;
        // For example, a 1080 px screen gives a width of 1064. The image height is 1064*9/16 =
        // 598, or 598/2 = 299 on large screens.
        int width = DeviceUtils.getScreenResolution(itemView.getContext()).x - margin;
        int imageHeight;

        if (DeviceUtils.isScreenLarge(itemView.getResources())) {
            imageHeight = ((width * 9/16)/2);
        } else {
            imageHeight = (width * 9/16);
        }

        Resources r = itemView.getContext().getResources();
        float cardElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4f, r.getDisplayMetrics());
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2f, r.getDisplayMetrics());

        // The padding is the elevation plus the corner inset, (1 - cos 45°) * radius ≈ 0.293 *
        // radius; vertical padding uses 1.5 times the elevation. At density 2 the elevation is 8
        // px and the radius 4 px, so horizontal padding is 9, vertical padding is 13, and the
        // height is 13*2 + 598 = 624.
        int horizontalPadding = (int) (cardElevation + (1 - Math.cos(Math.toRadians(45))) * cornerRadius);
        int verticalPadding = (int) (cardElevation * 1.5 + (1 - Math.cos(Math.toRadians(45))) * cornerRadius);
        int margins = Math.max(horizontalPadding, verticalPadding);

        int height = margins * 2 + imageHeight;


        listView.getLayoutParams().height = height;
        listView.setHasFixedSize(true);

        listView.setNestedScrollingEnabled(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

        listView.setLayoutManager(layoutManager);
        // Keeps up to 5 off-screen cards bound, so scrolling back does not rebind them.
        listView.setItemViewCacheSize(5);
    }

    /**
     * The view context must be an Activity, because it is cast to one for the adapter.
     */
    public void setData(Cursor data) {

        if (adapter == null) {
            adapter = new CircuitListRecyclerCursorAdapter((Activity)itemView.getContext(), data, circuitClickListener);
        } else {
            adapter.swapCursor(data);
        }

        listView.setAdapter(adapter);
    }

    /**
     * Valid only after setData has created the adapter.
     */
    public void update(Cursor data) {
        adapter.swapCursor(data);
    }
}
