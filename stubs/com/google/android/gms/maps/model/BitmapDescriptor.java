// Stand-in for Google Play services' class BitmapDescriptor (the device's Play services app does
// not exist under Robolectric). It holds the bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in reading helper: the image a marker with this icon shows. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
