/*
 * Shows a stop's detail page as four fixed rows: an information header, an infos card with a map,
 * a description header and the description text. getItemViewType maps each position to a type, and
 * onCreateViewHolder inflates the matching card. The infos holder is built with the Stop and the
 * saved state, and its MapView is exposed through the public mapView field. onBindViewHolder
 * chooses what to fill by the holder's class, and the header text and icon come from
 * position-based helpers.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.viewHolders.InfosViewHolder;
import com.sydador.tourism.views.FontTextView;

import java.util.ArrayList;

public class StopDescriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM_INFOS = 1;
    private final static int TYPE_ITEM_DESCRITPION = 2;

    /**
     * Holds the header positions, 0 and 2, filled by initNonItems. getItemViewType and the header
     * helpers hard-code the same positions and don't read this list.
     */
    protected ArrayList<Integer> nonItemPositions = new ArrayList<Integer>();

    private LayoutInflater mLayoutInflater;

    private Context context;
    private Stop stop;
    /**
     * Passed to InfosViewHolder when the infos card is created.
     */
    private Bundle savedInstanceState;

    /**
     * Set when the infos holder is created, and null until then.
     */
    public MapView mapView;

    public StopDescriptionAdapter(Context context, Stop stop, Bundle savedInstanceState) {
        this.context = context;
        this.stop = stop;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.savedInstanceState = savedInstanceState;

        initNonItems();
    }

    private void initNonItems() {
        addNonItemPosition(0);
        addNonItemPosition(2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // holder stays null for an unknown type, but getItemViewType only returns the three
        // handled types.
        RecyclerView.ViewHolder holder = null;

        View view = null;
        switch ( viewType ) {
            case TYPE_HEADER:
                view = mLayoutInflater.inflate(R.layout.listview_sectionheader, parent, false);
                holder =  new HeaderViewHolder(view) ;
                break;
            case TYPE_ITEM_INFOS:
                view = mLayoutInflater.inflate(R.layout.card_stop_infos, parent, false);
                holder =  new InfosViewHolder(view, stop, savedInstanceState) ;
                mapView = ((InfosViewHolder) holder).mapView;
                break;
            case TYPE_ITEM_DESCRITPION:
                view = mLayoutInflater.inflate(R.layout.card_stop_about, parent, false);
                holder =  new DescriptionViewHolder(view) ;
                break;
        }

        if (view != null) {
            // Stores the holder as the root view's tag.
            view.setTag(holder);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class; both header rows share HeaderViewHolder and differ only by
        // position.
        if(holder instanceof HeaderViewHolder) {
            String title = getHeaderByPosition(position);
            ((HeaderViewHolder)holder).title.setText(title);
            ((HeaderViewHolder)holder).icon.setImageDrawable(getHeaderDrawableByPosition(position));
        } else if (holder instanceof InfosViewHolder) {
            // The website row is hidden when the URL is null or empty.
            if (stop.getWebsiteURL() != null && !stop.getWebsiteURL().isEmpty()) {
                ((InfosViewHolder)holder).websiteLayout.setVisibility(View.VISIBLE);
                ((InfosViewHolder)holder).websiteTextView.setText(stop.getWebsiteURL());
            } else {
                ((InfosViewHolder)holder).websiteLayout.setVisibility(View.GONE);
            }

            // The address falls back to the stop title when the street is null or empty.
            if (stop.getStreet() != null && !stop.getStreet().isEmpty()) {
                ((InfosViewHolder)holder).addressTextView.setText(stop.getStreet());
            } else {
                ((InfosViewHolder)holder).addressTextView.setText(stop.getTitle());
            }
        }

        // The holder classes differ, so at most one branch runs for a given holder.
        if (holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder)holder).textView.setText(stop.getText());
        }
    }

    private String getHeaderByPosition(int position) {
        if (position == 0) {
            return context.getResources().getString(R.string.information);
        } else if (position == 2) {
            return context.getResources().getString(R.string.description);
        }
        // Returns null for other positions; header holders are only bound at 0 and 2.
        return null;
    }

    private Drawable getHeaderDrawableByPosition(int position) {
        if (position == 0) {
            return ContextCompat.getDrawable(context, R.drawable.ic_circuit_map_24dp_black);
        } else if (position == 2) {
            return ContextCompat.getDrawable(context, R.drawable.ic_info_black_24dp);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A fixed count of four, matching the positions handled in getItemViewType.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_ITEM_INFOS;
        } else if (position == 2) {
            return TYPE_HEADER;
        } else {
            // Position 3, and any later position, maps to the description card.
            return TYPE_ITEM_DESCRITPION;
        }

    }

    protected void addNonItemPosition(int position) {
        this.nonItemPositions.add(position);
    }

    /**
     * Clearing the list doesn't change the row layout, which getItemViewType fixes by position.
     */
    protected void clearNonItemPositions() {
        this.nonItemPositions.clear();
    }

    public static class DescriptionViewHolder extends RecyclerView.ViewHolder {
        public FontTextView textView;

        public DescriptionViewHolder(View v){
            super(v);

            // The description text goes into the view with id title in the about card.
            this.textView = (FontTextView)v.findViewById(R.id.title);
        }
    }
}
