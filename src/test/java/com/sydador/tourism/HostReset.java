package com.sydador.tourism;

import android.support.v4.content.LocalBroadcastManager;

import com.sydador.tourism.managers.PermissionManager;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric resets Android's own state before each test, but not the singletons of the support
 * library and of the app: LocalBroadcastManager, the download managers and the permission manager
 * would keep the receivers, Application and activities of earlier tests. This drops them, as a
 * new process would, so each test starts with new ones.
 */
public class HostReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        clear(LocalBroadcastManager.class, "mInstance");
        clear(StopMediaDownloadManager.class, "sStopMediaDownloadManager");
        clear(CircuitMediaDownloadManager.class, "sCircuitMediaDownloadManager");
        clear(PermissionManager.class, "instance");
    }

    private static void clear(Class<?> type, String staticField) {
        try {
            Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
