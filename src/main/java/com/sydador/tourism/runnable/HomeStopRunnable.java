package com.sydador.tourism.runnable;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Pair;

import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.CalculHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Splits a stop cursor for the home list: the featured stops in the cursor's order, and every
 * stop by ascending distance from the last GPS location. Both are handed to the delegate as
 * MatrixCursors over Stop.projection, along with the callback.
 */
public class HomeStopRunnable implements Runnable {
    public static String TAG = HomeStopRunnable.class.getSimpleName();

    public interface HomeStopRunnableDelegate {
        void onStopLoaded(Cursor featuredStops, Cursor nearbyStops, CursorLoaderController.ICursorLoaderCallback callback);
    }

    private final Cursor stops;
    private final HomeStopRunnableDelegate delegate;
    private final CursorLoaderController.ICursorLoaderCallback callback;

    public HomeStopRunnable(Cursor stops, HomeStopRunnableDelegate delegate,
                            CursorLoaderController.ICursorLoaderCallback callback) {
        this.stops = stops;
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public void run() {
        String[] projection = Stop.projection;
        MatrixCursor featuredMatrixCursor = new MatrixCursor(projection);
        MatrixCursor nearbyMatrixCursor = new MatrixCursor(projection);

        // Source column of each projection column, so rows are copied by name
        int[] columns = new int[projection.length];
        for (int i = 0; i < projection.length; i++) {
            columns[i] = stops.getColumnIndexOrThrow(projection[i]);
        }

        // Featured stops, and the distance of every stop
        ArrayList<Pair<Integer, Float>> order = new ArrayList<>();
        stops.moveToFirst();
        while (!stops.isAfterLast()) {
            Stop stop = new Stop(stops);
            int index = stops.getPosition();
            if (stop.getIsFeatured()) {
                featuredMatrixCursor.addRow(readRow(columns));
            }
            float distance = CalculHandler.distanceToLastLocation(TourismApplication.apiController.getLastGPSLocation(),
                    stop.getCoordinates());
            order.add(new Pair<>(index, distance));
            stops.moveToNext();
        }

        // Sort by distance; without a fix all distances are 0 and the order stays as it is
        Collections.sort(order, new Comparator<Pair<Integer, Float>>() {
            @Override
            public int compare(Pair<Integer, Float> o1, Pair<Integer, Float> o2) {
                return o1.second.compareTo(o2.second);
            }
        });

        for (Pair<Integer, Float> pair : order) {
            stops.moveToPosition(pair.first);
            nearbyMatrixCursor.addRow(readRow(columns));
        }

        // The source cursor is left open; the delegate keeps it for STOPS_LOADER_ID.
        delegate.onStopLoaded(featuredMatrixCursor, nearbyMatrixCursor, this.callback);
    }

    /**
     * Every value is copied as a string, like CircuitStopRunnable does.
     */
    private String[] readRow(int[] columns) {
        String[] row = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = stops.getString(columns[i]);
        }
        return row;
    }
}
