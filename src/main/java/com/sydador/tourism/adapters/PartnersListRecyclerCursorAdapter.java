/*
 * Binds partner rows from a database cursor. The CursorRecyclerViewAdapter base hands
 * onBindViewHolder a cursor to read for the row. Each bind builds a Partner from that cursor,
 * loads its image with Picasso, and sets a click listener that opens the partner's website through
 * AppLauncher. On large screens each item is stretched to the full width.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Partner;
import com.sydador.tourism.utils.AppLauncher;
import com.sydador.tourism.utils.DeviceUtils;
import com.squareup.picasso.Picasso;

public class PartnersListRecyclerCursorAdapter extends CursorRecyclerViewAdapter<PartnersListRecyclerCursorAdapter.PartnerViewHolder> {

    private static final String TAG = "PartnersCursorAdapter";
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public PartnersListRecyclerCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // A null cursor yields an empty list instead of failing.
        return (getCursor() != null ) ? getCursor().getCount() : 0;
    }

    @Override
    public PartnerViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.partners_image, parent,
                false);

        // On large screens each partner item fills the width
        if (DeviceUtils.isScreenLarge(mContext.getResources())) {
            // Inflating with a parent attaches layout params, so getLayoutParams is not null here.
            // These values override the width and height set in the layout XML.
            itemView.getLayoutParams().width = RecyclerView.LayoutParams.MATCH_PARENT;
            itemView.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
        }

        return new PartnerViewHolder (itemView);

    }

    @Override
    public void onBindViewHolder(PartnerViewHolder viewHolder, Cursor mCursor){

        // The Partner is built from the cursor's current row when the row is bound, and the click
        // listener below keeps that instance.
        final Partner partner = new Partner(mCursor);

        Log.e(TAG, "Partner : " + partner.getTitle() + " URL : " + partner.getWebsiteURL() );

        // noFade shows the image without Picasso's crossfade; loading into a recycled ImageView
        // replaces the earlier request for that view.
        Picasso.with(mContext).load(partner.getMediaURL()).noFade().into(viewHolder.image);


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "Clicked on partner : " + partner.getTitle() + " with URL : " + partner.getWebsiteURL());
                String websiteURL = partner.getWebsiteURL();
                // When there is no URL, the click only logs. An empty string is not filtered and
                // is still parsed and launched.
                if (websiteURL != null) {
                    Uri uri = Uri.parse(websiteURL);
                    // The context is cast to Activity, so the adapter must be created with an
                    // Activity.
                    AppLauncher.launchWebPage((Activity) mContext, uri) ;
                } else {
                    Log.e(TAG, "URL is null");
                }
            }
        });
    }

    public interface PartnersItemClickListener {
        void onClick(View itemView, Partner partner);
    }

    /**
     * Static holder that caches the partner image view, so binding does not search the view tree
     * again.
     */
    public static class PartnerViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        private Partner data;

        public PartnerViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }

        public void setData(Partner data) {
            this.data = data;
        }
    }

}
