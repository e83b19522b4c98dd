package com.sydador.tourism;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydador.tourism.net.dataSync.DataSyncher;

import java.util.concurrent.Callable;

/**
 * The host's part in tests: runs Robolectric's main looper while the app's background work
 * (AsyncTasks, HTTP to the stand-in backend) goes on.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Runs the main looper until the condition holds or the timeout passes; returns the condition. */
    public static boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }

    /** Runs the main looper until the syncher leaves the Syncing state. */
    public static void waitForSyncEnd() throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TourismApplication.dataSyncher.getSyncingState() != DataSyncher.DataSyncingState.Syncing;
            }
        }, 30000);
    }

    /** A full sync from the stand-in backend, as the app's start runs it. */
    public static void syncAll() throws Exception {
        TourismApplication.dataSyncher.syncDataIfNeeded();
        waitForSyncEnd();
        if (TourismApplication.dataSyncher.getSyncingState() != DataSyncher.DataSyncingState.Success) {
            throw new IllegalStateException("sync failed: is the stand-in backend running? (README)");
        }
    }
}
