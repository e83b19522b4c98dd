/*
 * Shows one circuit card per cursor row. onBindViewHolder receives a cursor instead of a position,
 * builds a Circuit from that cursor and hands it to the CircuitViewHolder. Every holder shares the
 * one ICircuitCardHandler given at construction, which receives the card actions.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.viewHolders.CircuitViewHolder;

public class CircuitListRecyclerCursorAdapter extends CursorRecyclerViewAdapter<CircuitViewHolder> {

    private static final String TAG = "CircuitListAdapter";

    private LayoutInflater mLayoutInflater;
    private Activity mContext;
    private ICircuitCardHandler clickListener;

    public CircuitListRecyclerCursorAdapter(Activity context, Cursor c, ICircuitCardHandler clickListener) {
        super(context, c);
        mContext = context;
        this.clickListener = clickListener;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CircuitViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.card_circuit, viewGroup, false);
        CircuitViewHolder holder = new CircuitViewHolder(mContext, view, clickListener);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(CircuitViewHolder viewHolder, Cursor mCursor) {
        // A new Circuit is built from the cursor on every bind, so the card shows whatever row the
        // cursor is on when this is called.
        Circuit data = new Circuit(mCursor);
        viewHolder.setData(data);
    }

    /**
     * Actions a circuit card reports to its owner. Sharing also passes the card's image view
     * together with the circuit.
     */
    public interface ICircuitCardHandler {
        void onShareCircuit(Circuit circuit, ImageView image);
        void onSyncCircuit(Circuit circuit);
    }
}
