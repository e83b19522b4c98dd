package com.sydador.tourism.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sydador.tourism.ITourismApplication;

/**
 * TextView drawn with the application's font. Without an application font (or outside the app,
 * e.g. in a layout preview) the text keeps the default typeface.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        init();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        Context appContext = getContext().getApplicationContext();
        if (appContext instanceof ITourismApplication) {
            Typeface font = ((ITourismApplication) appContext).getAppFont();
            // The style (bold, italic) set in XML is kept on top of the app font.
            if (font != null) {
                Typeface current = getTypeface();
                int style = (current != null) ? current.getStyle() : Typeface.NORMAL;
                setTypeface(font, style);
            }
        }
    }
}
