/*
 * Shows one circuit's text in a card that slides up when the view is built. newInstance packs the
 * circuit into the argument bundle, onCreate reads it back, and onCreateView inflates the layout
 * before calling initializeFragment, which needs both the view and the circuit. hideContentView
 * and showContentView animate the card that initializeFragment looks up.
 */
package com.sydador.tourism.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Circuit;

public class CircuitDetailsFragment extends Fragment implements IContentFragment{

    private Circuit circuit;
    private View view;

    private CardView detailsView;

    public static CircuitDetailsFragment newInstance(Circuit circuit) {
        CircuitDetailsFragment circuitDetailsFragment = new CircuitDetailsFragment();
        // arguments
        Bundle args = new Bundle();
        // The key must match the one read in onCreate; the argument bundle is kept by the
        // framework when it re-creates the fragment, which fields set from outside would not be.
        args.putParcelable("circuit", circuit);
        circuitDetailsFragment.setArguments(args);
        return  circuitDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get arguments
        circuit = getArguments().getParcelable("circuit");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate view
        view = inflater.inflate(R.layout.fragment_circuit_details, container, false);

        initializeFragment();

        return view;
    }

    /**
     * detailsView is assigned only when circuit is non-null, so both animation methods depend on
     * that case having run; with a null circuit the layout is shown without text or animation.
     */
    public void initializeFragment() {

        // Circuit details
        TextView mCircuitDescription = (TextView) view.findViewById(R.id.textView);

        // Add data
        if (circuit != null) {

            detailsView = (CardView) view.findViewById(R.id.circuit_details_card);

            // Set content
            mCircuitDescription.setText(circuit.getText());

            showContentView();
        }
    }


    @Override
    public void hideContentView() {
        detailsView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
    }

    @Override
    public void showContentView() {
        detailsView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
    }
}
