/*
 * Builds a MetaData object from a cursor and delivers it, together with the loader callback, to a
 * delegate on whichever thread runs this object.
 */
package com.sydador.tourism.runnable;

import android.database.Cursor;
import android.util.Log;

import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.MetaData;

public class MetaDataRunnable implements Runnable {
    public static String TAG = MetaDataRunnable.class.getSimpleName();

    public interface MetaDataRunnableDelegate
    {
        void onMetaDataLoaded(MetaData metaData, CursorLoaderController.ICursorLoaderCallback callback);
    }

    private final Cursor data;
    private final MetaDataRunnableDelegate delegate;
    private final CursorLoaderController.ICursorLoaderCallback callback;

    public MetaDataRunnable(Cursor data, MetaDataRunnableDelegate delegate,
                            CursorLoaderController.ICursorLoaderCallback callback)
    {
        this.data = data;
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.d(TAG, "Creating MetaData Object");
        // Moves to the first row so that MetaData is built from it; any later rows are ignored.
        data.moveToFirst();
        MetaData metaData = new MetaData(data);
        delegate.onMetaDataLoaded(metaData, this.callback);
    }
}
