// Stand-in for Google Play services' interface OnMapReadyCallback (the device's Play services app
// does not exist under Robolectric).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
