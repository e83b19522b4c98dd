/*
 * Builds a sectioned home list where each section is a header row followed by one content row:
 * about card (phones only), featured circuits, featured stops and nearby stops. itemTypes is the
 * shared state. initItemTypes fills it from the cursors; getItemCount and getItemViewType read it;
 * header titles and icons are looked up by type, so they follow whichever sections are present.
 * Circuit and stop rows are nested list holders fed by the matching cursor. setData replaces all
 * inputs, rebuilds itemTypes and refreshes the whole list.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.utils.GradientOverlayTransform;
import com.sydador.tourism.viewHolders.AboutViewHolder;
import com.sydador.tourism.viewHolders.CircuitsListViewHolder;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.viewHolders.PartnersViewHolder;
import com.sydador.tourism.viewHolders.StopsListViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "HomeListAdapter";

    /**
     * Type values only need to be distinct. Unlike in the fixed adapters, they are not positions,
     * because the position of each type depends on which sections are present.
     */
    private static final int TYPE_ABOUT_HEADER_ITEM = 0;
    private static final int TYPE_FEATURED_CIRCUITS_HEADER_ITEM = 1;
    private static final int TYPE_FEATURED_STOPS_HEADER_ITEM = 2;
    private static final int TYPE_NEARBY_ITEMS_HEADER_ITEM = 3;
    private static final int TYPE_ABOUT_ITEM = 4;
    private static final int TYPE_NEARBY_ITEM = 5;
    private static final int TYPE_FEATURED_STOP_ITEM = 6;
    private static final int TYPE_FEATURED_CIRCUIT_ITEM = 7;

    private Context context;
    private LayoutInflater mLayoutInflater;

    /**
     * Maps each position to its view type. It is built in the constructor and rebuilt by setData.
     */
    private ArrayList<Integer> itemTypes;

    /**
     * Each of the three cursors may be null. A null or empty cursor drops its header and content
     * row from the list.
     */
    private Cursor nearbyStops;
    private Cursor featuredCircuits;
    private Cursor featuredStops;
    private MetaData metaData;
    /**
     * Passed on to the featured circuits holder, which reports card actions to it.
     */
    private CircuitListRecyclerCursorAdapter.ICircuitCardHandler circuitClickListener;

    public HomeListAdapter(Context context, Cursor nearbyStops, Cursor featuredCircuits, Cursor featuredStops, MetaData metaData, CircuitListRecyclerCursorAdapter.ICircuitCardHandler circuitClickListener) {
        this.context = context;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.nearbyStops = nearbyStops;
        this.featuredCircuits = featuredCircuits;
        this.featuredStops = featuredStops;
        this.metaData = metaData;
        this.circuitClickListener = circuitClickListener;

        // itemTypes must exist before the RecyclerView asks for a count or a type.
        initItemTypes();
    }

    /**
     * Sections are added in a fixed order: about (phones only), featured circuits, featured stops,
     * nearby stops. A section whose cursor is empty is left out, and every later section moves up
     * two positions. Any of the three cursors may be null.
     */
    private void initItemTypes(){
        // Example: on a phone with all three cursors non-empty, the list is [0, 4, 1, 7, 2, 6, 3,
        // 5], eight rows. If featured stops is empty it becomes [0, 4, 1, 7, 3, 5], and the nearby
        // header moves from position 6 to 4.
        itemTypes = new ArrayList<>();

        //not visible for tablets, only for phones
        if(!DeviceUtils.isScreenLarge(context.getResources())) {
            // about header item
            itemTypes.add(TYPE_ABOUT_HEADER_ITEM);
            //about item
            itemTypes.add(TYPE_ABOUT_ITEM);
        }

        // featured circuits header and item
        if(featuredCircuits != null && featuredCircuits.getCount() > 0) {
            itemTypes.add(TYPE_FEATURED_CIRCUITS_HEADER_ITEM);
            itemTypes.add(TYPE_FEATURED_CIRCUIT_ITEM);
        }

        // featured stops header and item
        if(featuredStops != null && featuredStops.getCount() > 0) {
            itemTypes.add(TYPE_FEATURED_STOPS_HEADER_ITEM);
            itemTypes.add(TYPE_FEATURED_STOP_ITEM);
        }

        //stops near user
        if(nearbyStops != null && nearbyStops.getCount() > 0) {
            itemTypes.add(TYPE_NEARBY_ITEMS_HEADER_ITEM);
            itemTypes.add(TYPE_NEARBY_ITEM);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        switch(viewType){
            case TYPE_ABOUT_HEADER_ITEM:
            case TYPE_FEATURED_CIRCUITS_HEADER_ITEM:
            case TYPE_FEATURED_STOPS_HEADER_ITEM:
            case TYPE_NEARBY_ITEMS_HEADER_ITEM:
                // All four header types share one layout and holder class; their title and icon
                // are set when the row is bound.
                view = mLayoutInflater.inflate(R.layout.listview_sectionheader, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case TYPE_ABOUT_ITEM:
                view = mLayoutInflater.inflate(R.layout.card_about, parent, false);
                holder = new AboutViewHolder(view);
                // The image height is set to 16:9 of the screen width minus padding. Multiplying
                // before dividing keeps precision. For example, x = 1080 gives (1080 - 16) * 9 /
                // 16 = 9576 / 16 = 598.
                int horizontalPadding = 16;
                Point screenResolution = DeviceUtils.getScreenResolution(context);
                int newHeight =  ((screenResolution.x - horizontalPadding)*9/16);
                ((AboutViewHolder) holder).imageView.getLayoutParams().height = newHeight;
                // The cover image loads only when the holder is created, and onBindViewHolder has
                // no about case. An about row that already exists is therefore not reloaded after
                // setData changes metaData.
                if(metaData != null) {
                    // Picasso loads the cover URL into the card image and shows the gradient
                    // drawable if loading fails. noFade skips the fade-in when the image appears.
                    Picasso.with(context)
                            .load(metaData.getCoverImageURL())
                            .error(R.drawable.lineargradient_inverted)
                            .transform(GradientOverlayTransform.buildBottom())
                            .noFade()
                            .into(((AboutViewHolder) holder).imageView);
                }else
                    Log.e(TAG, "metadata is null");
                break;
            case TYPE_NEARBY_ITEM:
                view = mLayoutInflater.inflate(R.layout.listview_nested_list_item, parent, false);
                // Both stop sections use StopsListViewHolder. The cursor given here is the one
                // current at creation time, and binding sets it again.
                holder = new StopsListViewHolder(view, nearbyStops);
                break;
            case TYPE_FEATURED_STOP_ITEM:
                view = mLayoutInflater.inflate(R.layout.listview_nested_list_item, parent, false);
                holder = new StopsListViewHolder(view, featuredStops);
                break;
            case TYPE_FEATURED_CIRCUIT_ITEM:
                view = mLayoutInflater.inflate(R.layout.listview_nested_list_item, parent, false);
                // The last case needs no break, since the switch ends here. An unknown type leaves
                // holder null.
                holder = new CircuitsListViewHolder(view, featuredCircuits, circuitClickListener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Content holders get their cursor again on every bind, so cursors replaced through
        // setData reach holders that already exist.
        if(holder instanceof HeaderViewHolder){
            String title = getHeaderByPosition(position);
            ((HeaderViewHolder) holder).title.setText(title);
            Drawable icon = getIconByPosition(position);
            ((HeaderViewHolder) holder).icon.setImageDrawable(icon);
        }
        else if(holder instanceof CircuitsListViewHolder) {
            ((CircuitsListViewHolder) holder).setData(featuredCircuits);
        }
        else if(holder instanceof StopsListViewHolder) {
            // The holder class alone cannot tell featured stops from nearby stops, so the view
            // type picks the cursor.
            int type = getItemViewType(position);
            if(type == TYPE_FEATURED_STOP_ITEM)
                ((StopsListViewHolder) holder).setData(featuredStops);
            else if(type == TYPE_NEARBY_ITEM)
                ((StopsListViewHolder) holder).setData(nearbyStops);
        }
        else if(holder instanceof PartnersViewHolder){
        }
    }

    /**
     * Header icon follows the view type, like the header text, so it stays correct whichever
     * sections are present. Non-header types yield null.
     */
    private Drawable getIconByPosition(int position) {
        switch(getItemViewType(position)){
            case TYPE_ABOUT_HEADER_ITEM:
                return ContextCompat.getDrawable(context, R.drawable.ic_info_black_24dp);
            case TYPE_FEATURED_CIRCUITS_HEADER_ITEM:
                return ContextCompat.getDrawable(context, R.drawable.ic_circuit_24dp_black);
            case TYPE_FEATURED_STOPS_HEADER_ITEM:
            case TYPE_NEARBY_ITEMS_HEADER_ITEM:
                return ContextCompat.getDrawable(context, R.drawable.ic_place_black_24dp);
        }

        // Non-header types have no icon.
        return null;
    }

    private String getHeaderByPosition(int position) {
        String header;
        int type = getItemViewType(position);
        switch(type){
            case TYPE_ABOUT_HEADER_ITEM:
                header = context.getResources().getString(R.string.about);
                break;
            case TYPE_FEATURED_CIRCUITS_HEADER_ITEM:
                header = context.getResources().getString(R.string.featured_circuits);
                break;
            case TYPE_FEATURED_STOPS_HEADER_ITEM:
                header = context.getResources().getString(R.string.featured_stops);
                break;
            case TYPE_NEARBY_ITEMS_HEADER_ITEM:
                header = context.getResources().getString(R.string.nearby_stops);
                break;
            default:
                // Non-header types have no title.
                header = null;
        }

        return header;
    }

    @Override
    public int getItemCount() {
        // Counts rows, not sections. Each present section adds two rows: its header and its
        // content.
        return itemTypes.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Position must lie within itemTypes as last built by initItemTypes.
        return itemTypes.get(position);
    }

    /**
     * Maps a type value to a readable label, and returns "item" for any value that is not one of
     * the eight types.
     */
    private String getItemType(int type) {
        String result = "item";
        switch(type){
            case TYPE_ABOUT_HEADER_ITEM:
                result = "About Header";
                break;
            case TYPE_FEATURED_CIRCUITS_HEADER_ITEM:
                result = "Featured Circuits Header";
                break;
            case TYPE_FEATURED_STOPS_HEADER_ITEM:
                result = "Featured Stops Header";
                break;
            case TYPE_NEARBY_ITEMS_HEADER_ITEM:
                result = "Nearby Items Header";
                break;
            case TYPE_ABOUT_ITEM:
                result = "About Item";
                break;
            case TYPE_NEARBY_ITEM:
                result = "Nearby Item";
                break;
            case TYPE_FEATURED_STOP_ITEM:
                result = "Featured Stop Item";
                break;
            case TYPE_FEATURED_CIRCUIT_ITEM:
                result = "Featured Circuit Item";
                break;

        }
        return result;
    }

    /**
     * Swaps the cursors and metadata, rebuilds the sections from them and rebinds every row.
     */
    public void setData(Cursor nearbyStops, Cursor featuredCircuits, Cursor featuredStops, MetaData metaData){
        // The previous cursors are replaced, not closed, so closing them stays with the caller.
        this.nearbyStops = nearbyStops;
        this.featuredCircuits = featuredCircuits;
        this.featuredStops = featuredStops;
        this.metaData = metaData;

        initItemTypes();
        // A full refresh is used because rebuilding itemTypes can add, remove or shift whole
        // sections at once.
        notifyDataSetChanged();
    }

}
