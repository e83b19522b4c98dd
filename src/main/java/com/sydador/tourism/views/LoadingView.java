/*
 * Shows the state of data syncing with a status image, a message, a spinner and a retry button
 * inflated from a layout. Each show method sets the visibility of all four children and the
 * message: syncing shows the spinner, no connection shows the image without retry, and an error
 * adds a retry button. hide() collapses all of them.
 */
package com.sydador.tourism.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;

/**
 * This class handles a {@link LinearLayout} that can be used to display syncing steps
 */

public class LoadingView  extends LinearLayout{

    private ImageView mStatusImageView;
    private TextView mStatusTextView;
    private ProgressBar mProgressSpinner;
    private Button mRetrySyncButton;

    public LoadingView(Context context) {
        super(context);
        this.init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        // Inflate view.
        LayoutInflater.from(this.getContext()).inflate(R.layout.loading_view_layout, this, true);
        this.mStatusImageView = (ImageView) findViewById(R.id.statusImageView);
        // Starts INVISIBLE, keeping its space, until a show method sets it; the show methods use
        // GONE instead.
        this.mStatusImageView.setVisibility(View.INVISIBLE);
        this.mStatusTextView = (TextView) findViewById(R.id.statusTextView);
        this.mProgressSpinner = (ProgressBar) findViewById(R.id.progressSpinner);
        this.mRetrySyncButton = (Button) findViewById(R.id.retryButton);
        this.mRetrySyncButton.setVisibility(View.INVISIBLE);
        this.mRetrySyncButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only asks the shared syncer to sync; this view changes state only when its
                // caller calls a show method.
                TourismApplication.dataSyncher.syncDataIfNeeded();
            }
        });
        // Tints the spinner with the primary colour, and SRC_ATOP keeps the spinner's own shape.
        this.mProgressSpinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this.getContext(),R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
    }

    public void showNoConnectionView(){
        this.mStatusImageView.setVisibility(View.VISIBLE);
        this.mStatusTextView.setVisibility(View.VISIBLE);
        this.mProgressSpinner.setVisibility(View.GONE);
        // No retry here, unlike showErrorView, so a missing connection offers no button.
        this.mRetrySyncButton.setVisibility(View.GONE);
        this.mStatusTextView.setText(this.getContext().getString(R.string.no_connection));
    }

    public void showSyncingView(){
        this.mStatusImageView.setVisibility(View.GONE);
        this.mStatusTextView.setVisibility(View.VISIBLE);
        this.mProgressSpinner.setVisibility(View.VISIBLE);
        this.mRetrySyncButton.setVisibility(View.GONE);
        this.mStatusTextView.setText(this.getContext().getString(R.string.synching));
    }

    public void showErrorView(){
        this.mStatusImageView.setVisibility(View.VISIBLE);
        this.mStatusTextView.setVisibility(View.VISIBLE);
        this.mProgressSpinner.setVisibility(View.GONE);
        this.mRetrySyncButton.setVisibility(View.VISIBLE);
        this.mStatusTextView.setText(this.getContext().getString(R.string.synching_impossible));
    }

    /**
     * Only the children are hidden; the layout itself keeps its own visibility.
     */
    public void hide(){
        this.mStatusImageView.setVisibility(View.GONE);
        this.mStatusTextView.setVisibility(View.GONE);
        this.mRetrySyncButton.setVisibility(View.GONE);
        this.mProgressSpinner.setVisibility(View.GONE);
    }

}
