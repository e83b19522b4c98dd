// Stand-in for Google Play services' interface LocationListener (the device's Play services app
// does not exist under Robolectric).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
