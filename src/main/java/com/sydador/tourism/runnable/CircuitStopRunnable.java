/*
 * Reorders a cursor of stops by distance from the last known GPS location and delivers the result
 * to a delegate as a new MatrixCursor. It runs on whichever thread executes it, and the delegate
 * is called on that same thread. The input cursor is read twice: once to measure distances and
 * once to copy the rows in sorted order.
 */
package com.sydador.tourism.runnable;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Pair;

import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.CalculHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CircuitStopRunnable implements Runnable {

    public interface CircuitStopRunnableDelegate {
        void onStopsLoaded(Cursor stops);
    }

    private final Cursor stops;
    private final CircuitStopRunnableDelegate delegate;

    public CircuitStopRunnable(Cursor stops, CircuitStopRunnableDelegate delegate)
    {
        this.stops = stops;
        this.delegate = delegate;
    }

    @Override
    public void run() {
        String[] projection = Stop.projection;
        MatrixCursor nearbyMatrixCursor = new MatrixCursor(projection);

        // Each pair holds a row position in the input cursor and that stop's distance, so sorting
        // the pairs gives the new row order without copying any rows yet.
        ArrayList<Pair<Integer, Float>> order = new ArrayList<>();
        stops.moveToFirst();
        // Create an array containing distances to stops
        stops.moveToFirst();
        while(!stops.isAfterLast()) {
            Stop stop = new Stop(stops);
            int index = stops.getPosition();
            // The last GPS location is fetched again for each row, so every stop is measured
            // against whatever location the controller holds at that moment.
            float distance = CalculHandler.distanceToLastLocation(TourismApplication.apiController.getLastGPSLocation(),
                    stop.getCoordinates());
            Pair<Integer, Float> pair = new Pair<>(index, distance);
            order.add(pair);
            stops.moveToNext();
        }

        // Sort array by distance
        Collections.sort(order, new Comparator<Pair<Integer, Float>>() {
            @Override
            public int compare(Pair<Integer, Float> o1, Pair<Integer, Float> o2) {
                // Sorts in ascending order, nearest first. For example, distances 300, 120 and 450
                // at positions 0, 1 and 2 produce the row order 1, 0, 2; Collections.sort is
                // stable, so equal distances keep their cursor order.
                return o1.second.compareTo(o2.second);
            }
        });

        // mapping order inside MatrixCursor
        int max = order.size();
        for (int i= 0; i < max; i++) {
            Pair<Integer, Float> pair = order.get(i);
            // Jumps back to the original row of the next-nearest stop before its columns are
            // copied.
            stops.moveToPosition(pair.first.intValue());
            // Copies the first twenty columns as strings, so the Stop projection must have twenty
            // columns in the same order as the input cursor.
            nearbyMatrixCursor.addRow(new String[] {stops.getString(0), stops.getString(1),
                    stops.getString(2),stops.getString(3),
                    stops.getString(4), stops.getString(5),
                    stops.getString(6), stops.getString(7),
                    stops.getString(8), stops.getString(9),
                    stops.getString(10), stops.getString(11),
                    stops.getString(12), stops.getString(13),
                    stops.getString(14), stops.getString(15),
                    stops.getString(16), stops.getString(17),
                    stops.getString(18), stops.getString(19)});
        }

        // The input cursor is left positioned on the farthest stop and is not closed here.
        delegate.onStopsLoaded(nearbyMatrixCursor);
    }
}
