// Stand-in for Google Play services' interface ResultCallback (the device's Play services app does
// not exist under Robolectric).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
