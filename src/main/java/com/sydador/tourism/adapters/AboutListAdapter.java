/*
 * Shows a fixed two-row list. Row 0 is a card holding the client "about" text from MetaData, and
 * row 1 is a partners card whose holder receives the partners cursor. Because the view type equals
 * the position, onCreateViewHolder picks the layout by position, while onBindViewHolder tells the
 * rows apart by holder class.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.viewHolders.PartnersViewHolder;

public class AboutListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "HomeListAdapter";

    private static final int TYPE_APP_DESCRIPTION = 0;
    private static final int TYPE_PARTNERS= 1;


    private LayoutInflater mLayoutInflater;

    private Cursor partners;
    private MetaData metaData;

    public AboutListAdapter(Context context, MetaData metaData, Cursor partners) {
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.partners = partners;
        this.metaData = metaData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        // Stays null for any view type other than 0 or 1. getItemCount returning 2, with types
        // equal to positions, keeps the type inside that range.
        RecyclerView.ViewHolder holder = null;
        switch(viewType){
            case TYPE_APP_DESCRIPTION:
                view = mLayoutInflater.inflate(R.layout.card_app_description, parent, false);
                holder = new AppDescriptionViewHolder(view);
                break;
            case TYPE_PARTNERS:
                view = mLayoutInflater.inflate(R.layout.card_partners, parent, false);
                holder = new PartnersViewHolder(view, partners);
                view.setTag(holder);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AppDescriptionViewHolder){
            // metaData is read without a null check, so it must be non-null by the time row 0 is
            // bound.
            String desc = metaData.getClientAbout();
            ((AppDescriptionViewHolder) holder).textView.setText(desc);
        }
        else if(holder instanceof PartnersViewHolder){
            // Nothing is bound into the partners card. Binding only asks for a fresh layout pass
            // of the row.
            holder.itemView.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Types equal positions, so each of the two rows gets its own type and its own layout.
        return position;
    }

    public static class AppDescriptionViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public AppDescriptionViewHolder(View itemView) {
            super(itemView);

            textView = (TextView)itemView.findViewById(R.id.textView);
        }
    }

}
