/*
 * A compound view that shows either an image button or an indeterminate progress bar in the same
 * spot to reflect a stop's media sync state. The isDark XML attribute, read once in init, picks
 * black or white icon variants for every later state change. isSynching chooses which child is
 * visible; setIsSynched and setNeedsUpdate first clear the spinner and then set the icon, so
 * whichever of them runs last decides the image. Taps on the inner button are forwarded with
 * performClick, so a listener set on this layout receives them.
 */
package com.sydador.tourism.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sydador.tourism.R;

public class SyncButton extends RelativeLayout {
    private ImageButton button;
    private ProgressBar progressBar;
    /**
     * Read from the SyncButton styleable; false by default, which selects the white icons and
     * white progress drawable.
     */
    private Boolean isDark = false;
    private Boolean isSynching = false;
    private Boolean synched = false;
    private Boolean needsUpdate = false;
    
    public SyncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SyncButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SyncButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Recycled in finally so the TypedArray is returned even if reading the attribute throws.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SyncButton, 0, 0);

        try {
            isDark = typedArray.getBoolean(R.styleable.SyncButton_isDark, false);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sync_button, this, true);
        button = (ImageButton) findViewById(R.id.button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Indeterminate because nothing in this view receives download progress.
        progressBar.setIndeterminate(true);

        if (isDark) {
            button.setImageResource(R.drawable.ic_cloud_download_black_24dp);
            progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_black));
        } else {
            button.setImageResource(R.drawable.ic_cloud_download_white_24dp);
            progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_white));
        }

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this forward, the inner ImageButton would take the tap and a listener
                // set on SyncButton would never run.
                performClick();
            }
        });
    }

    public Boolean getIsSynching() {
        return isSynching;
    }

    /**
     * The spinner and the button are never visible together; INVISIBLE rather than GONE keeps each
     * child's space, so neighbouring views don't shift.
     */
    public void isSynching(Boolean isSynching) {
        this.isSynching = isSynching;
        if (this.isSynching) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
        
        button.setVisibility(this.isSynching ? View.INVISIBLE : View.VISIBLE);
    }

    public Boolean getIsSynched() {
        return synched;
    }

    /**
     * Example: dark theme with true shows the black cloud-off icon; with false it shows the black
     * cloud-download icon, and either way the spinner is hidden.
     */
    public void setIsSynched(Boolean synched) {
        this.synched = synched;
        isSynching(false);

        if (synched) {
            if (isDark) {
                button.setImageResource(R.drawable.ic_cloud_off_black_24dp);
            } else {
                button.setImageResource(R.drawable.ic_cloud_off_white_24dp);
            }
        } else {
            if (isDark) {
                button.setImageResource(R.drawable.ic_cloud_download_black_24dp);
            } else {
                button.setImageResource(R.drawable.ic_cloud_download_white_24dp);
            }
        }
    }

    public Boolean getNeedsUpdate() {
        return needsUpdate;
    }

    /**
     * True uses the same refresh drawable in both themes; false restores the themed download icon,
     * as setIsSynched(false) does.
     */
    public void setNeedsUpdate(Boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
        isSynching(false);

        if (needsUpdate) {
            if (isDark) {
                button.setImageResource(R.drawable.ic_cloud_refresh_24dp);
            } else {
                button.setImageResource(R.drawable.ic_cloud_refresh_24dp);
            }
        } else {
            if (isDark) {
                button.setImageResource(R.drawable.ic_cloud_download_black_24dp);
            } else {
                button.setImageResource(R.drawable.ic_cloud_download_white_24dp);
            }
        }
    }
}
