// Stand-in for Google Play services' interface Result (the device's Play services app does not
// exist under Robolectric).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
