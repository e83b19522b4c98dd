/*
 * Shows partners as a grid nested inside one outer list row. The constructor sets up the inner
 * RecyclerView with a vertical GridLayoutManager of 4 columns, or 8 on large screens, and attaches
 * a cursor-backed adapter. The span-size lookup reads each partner's priority from the adapter's
 * cursor to decide how many columns its cell takes. The lookup uses the adapter field, which the
 * constructor assigns before handing the adapter to the list, so layout always finds it set.
 */
package com.sydador.tourism.viewHolders;

import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.PartnersListRecyclerCursorAdapter;
import com.sydador.tourism.model.vo.Partner;
import com.sydador.tourism.utils.DeviceUtils;

public class PartnersViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "PartnersViewHolder";
    private PartnersListRecyclerCursorAdapter adapter;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // The lookup reads rows from the adapter's cursor, so row positions in the grid are
            // cursor positions.
            Cursor cursor = adapter.getCursor();
            if (cursor.moveToPosition(position)) {

                Partner partner = new Partner(cursor);
                int priority = partner.getPriority();
                // Priority 1 takes 4 columns, which is a full row on a 4-column screen and half a
                // row on an 8-column one. Priority 2 takes 2 columns, which is half or a quarter
                // of a row.
                if (priority == 1) {
                    return 4;
                } else if (priority == 2) {
                    return 2;
                }

            } else {
                Log.d(TAG, "Cant move to position : " + position);
            }
            // Any other priority, or an unreachable position, takes a single column
            return 1;
        }
    };

    public PartnersViewHolder(View itemView, final Cursor partnersCursor) {
        super(itemView);

        RecyclerView listView = (RecyclerView) itemView.findViewById(R.id.list);

        // The same large-screen test is made again below, so both calls must agree for a given
        // resource configuration.
        int spanCount = DeviceUtils.isScreenLarge(itemView.getResources()) ? 8 : 4;

        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), spanCount);
        if (DeviceUtils.isScreenLarge(itemView.getResources())) {
        }
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        listView.setHasFixedSize(true);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(layoutManager);
        adapter = new PartnersListRecyclerCursorAdapter(itemView.getContext(), partnersCursor);
        listView.setAdapter(adapter);
    }
}
