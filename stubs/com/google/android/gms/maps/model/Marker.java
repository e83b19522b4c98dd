// Stand-in for Google Play services' class Marker (the device's Play services app does not exist
// under Robolectric). It keeps what it shows; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final Runnable onChange;
    private final LatLng position;
    private final boolean flat;
    private final float anchorU;
    private final float anchorV;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean visible = true;
    private boolean infoWindowShown;

    /** Made by the stand-in GoogleMap.addMarker: owner is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        this.owner = owner;
        this.onChange = onChange;
        this.position = options.getPosition();
        this.flat = options.isFlat();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.run();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        onChange.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    /** Stand-in reading helper: the icon last set (null for the default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isFlat() {
        return flat;
    }

    /** Stand-in reading helper: the horizontal anchor of the icon (0 left, 1 right). */
    public float getAnchorU() {
        return anchorU;
    }

    /** Stand-in reading helper: the vertical anchor of the icon (0 top, 1 bottom). */
    public float getAnchorV() {
        return anchorV;
    }

    public void showInfoWindow() {
        infoWindowShown = title != null;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        if (owner.remove(this)) {
            onChange.run();
        }
    }
}
