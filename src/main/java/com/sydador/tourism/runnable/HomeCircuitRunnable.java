/*
 * Carries a circuit cursor and a loader callback so they can be handed to a delegate later, on
 * whichever thread runs this object; it does no work of its own on the cursor.
 */
package com.sydador.tourism.runnable;

import android.database.Cursor;

import com.sydador.tourism.controller.CursorLoaderController;

public class HomeCircuitRunnable implements Runnable {
    public static String TAG = HomeCircuitRunnable.class.getSimpleName();

    public interface HomeCircuitRunnableDelegate {
        void onCircuitLoaded(Cursor circuit, CursorLoaderController.ICursorLoaderCallback callback);
    }

    private final Cursor data;
    private final HomeCircuitRunnableDelegate delegate;
    private final CursorLoaderController.ICursorLoaderCallback callback;

    public HomeCircuitRunnable(Cursor data, HomeCircuitRunnableDelegate delegate,
                     CursorLoaderController.ICursorLoaderCallback callback) {
        this.data = data;
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The cursor is passed on with its position unchanged, and the callback is forwarded
        // untouched for the delegate to use.
        delegate.onCircuitLoaded(this.data, this.callback);
    }
}
