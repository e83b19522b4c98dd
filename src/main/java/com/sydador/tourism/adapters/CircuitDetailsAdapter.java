/*
 * Builds a circuit details page from three fixed rows: description text, a map card and a stops
 * card with a nested list. View type equals position, so DESCRIPTION, MAP and STOPS act both as
 * positions and as types. The map holder is built from the stops and path cursors. The adapter
 * keeps its MapView from creation and the holder from binding, so callers can forward map
 * lifecycle calls and check or hide the map popup. The stops row gets a new
 * StopListRecyclerCursorAdapter on every bind, with item size derived from the screen width.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.viewHolders.CircuitMapViewHolder;
import com.sydador.tourism.viewHolders.ListItemListViewHolder;

public class CircuitDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "CircuitDetailsAdapter";

    public static final int DESCRIPTION = 0;
    public static final int MAP = 1;
    public static final int STOPS = 2;


    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private Circuit circuit;
    private Cursor stops;
    private Cursor stopsPathCursor;
    /**
     * Set when the map row is created. It stays null until then, so getMapView can return null
     * before the list is laid out.
     */
    private MapView mapView;
    /**
     * Set only when the map row is bound. isPopupShown and hidePopup use it without a check, so
     * they must not be called before that.
     */
    private CircuitMapViewHolder mapViewHolder;

    public CircuitDetailsAdapter(Context context,  Circuit circuit, Cursor stops, Cursor stopsPathCursor) {
        mContext = context;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.circuit = circuit;
        this.stops = stops;
        this.stopsPathCursor = stopsPathCursor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder = null;

        View view;
        switch(viewType){
            case DESCRIPTION:
                view = mLayoutInflater.inflate(R.layout.list_item_circuit_details, parent, false);
                holder = new DescriptionViewHolder(view);
                break;
            case MAP:
                view = mLayoutInflater.inflate(R.layout.card_circuit_map, parent, false);
                holder = new CircuitMapViewHolder(view, stops, stopsPathCursor);
                // Captured at creation, before binding, so callers can reach the map view as soon
                // as the holder exists.
                mapView = ((CircuitMapViewHolder)holder).getMapView();
                break;
            case STOPS:
                view = mLayoutInflater.inflate(R.layout.list_item_list, parent, false);
                holder = new ListItemListViewHolder(view, R.drawable.ic_place_black_24dp, R.string.stops);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on position instead of holder class; this is valid only because getItemViewType
        // returns the position itself.
        switch(position){
            case DESCRIPTION:
                ((DescriptionViewHolder)holder).text.setText(circuit.getText());
                break;
            case MAP:
                // keep the map holder and resume its map view
                mapViewHolder = (CircuitMapViewHolder)holder;
                ((CircuitMapViewHolder)holder).getMapView().onResume();
                break;
            case STOPS:
                int horizontalPadding = 62; //20 + 21 + 21
                Point screenResolution = DeviceUtils.getScreenResolution(mContext);
                // Half of the screen width left after padding, with integer division rounding
                // down. For example, x = 1081 gives (1081 - 62) / 2 = 1019 / 2 = 509.
                int newSize =  ((screenResolution.x - horizontalPadding)/2);
                // mContext is cast to Activity, so the adapter must be constructed with an
                // Activity or this row throws when bound. A new nested adapter over the same stops
                // cursor is built each time the row binds.
                StopListRecyclerCursorAdapter adapter = new StopListRecyclerCursorAdapter((Activity) mContext, stops, newSize);
                ((ListItemListViewHolder)holder).setData(adapter);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Always the three rows DESCRIPTION, MAP and STOPS, whatever the cursors hold.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public boolean isPopupShown(){
        return mapViewHolder.isPopupShown();
    }

    public void hidePopup() {
        mapViewHolder.hidePopup();
    }

    public MapView getMapView(){
        return mapView;
    }

    public static class DescriptionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView text;
        public ImageView icon;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            text = (TextView)itemView.findViewById(R.id.textView);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            // Icon and title are fixed in the constructor because this holder only ever shows the
            // description; binding sets just the text.
            icon.setImageResource(R.drawable.ic_info_black_24dp);
            title.setText(R.string.description);
        }

    }
}
