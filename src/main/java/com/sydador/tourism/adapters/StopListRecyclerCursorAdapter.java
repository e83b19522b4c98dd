/*
 * Turns each cursor row into a Stop and shows it as a fixed-width card. onCreateViewHolder sizes
 * every card from the constructor width plus room for the shadow. onBindViewHolder fills the card
 * from the current row and gives the last row extra bottom padding.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.viewHolders.StopViewHolder;

public class StopListRecyclerCursorAdapter extends CursorRecyclerViewAdapter<StopViewHolder> {

    private static final String TAG = "StopListAdapter";

    private LayoutInflater mLayoutInflater;
    private Activity mContext;
    private int itemWidth;

    public StopListRecyclerCursorAdapter(Activity context, Cursor c, int width) {
        super(context, c);
        mContext = context;
        this.itemWidth = width;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.card_stop, parent, false);
        StopViewHolder viewHolder = new StopViewHolder(mContext, view);
        viewHolder.itemView.getLayoutParams().width = itemWidth;
        int padding = 16;

        Resources r = viewHolder.itemView.getContext().getResources();
        float cardMaxElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4.0f, r.getDisplayMetrics());
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2.0f, r.getDisplayMetrics());

        // Extra space taken by the card shadow
        int horizontalElevation = (int) (cardMaxElevation + (1 - Math.cos(Math.toRadians(45))) * cornerRadius);
        // At density 2 the elevation is 8 px and the radius 4 px, so horizontal is (int) 9.17 = 9
        // and vertical is (int) 13.17 = 13.
        int verticalElevation = (int) (cardMaxElevation * 1.5 + (1 - Math.cos(Math.toRadians(45))) * cornerRadius);

        // The vertical value is never the smaller one, because both share the corner term and 1.5
        // times the elevation is at least the elevation.
        int cardPadding = Math.max(horizontalElevation, verticalElevation);

        // Height is 1.2 times the width plus both paddings; a 300 px width with the numbers above
        // gives 360 + 16 + 13 = 389 px.
        viewHolder.itemView.getLayoutParams().height = (int) (itemWidth * 1.2) + padding + cardPadding;

        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StopViewHolder viewHolder, Cursor mCursor) {
        Stop stopData = new Stop(mCursor);
        viewHolder.setData(stopData);
        // Holders are recycled, so the else branch clears bottom padding that a holder last used
        // for the final row may still carry.
        if(mCursor.isLast()){
            viewHolder.itemView.setPadding(15, 0, 0, DeviceUtils.getNavBarHeight(mContext));
        }else{
            viewHolder.itemView.setPadding(15, 0, 0, 0);
        }
    }
}
