// Stand-in for Google Play services' Marker: a pin on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final List<Marker> shownOn;
    private final Runnable redraw;
    private LatLng position;

    /** Made by GoogleMap.addMarker: shownOn is the map's list, redraw repaints the map. */
    public Marker(String id, MarkerOptions options, List<Marker> shownOn, Runnable redraw) {
        this.id = id;
        this.options = options;
        this.position = options.getPosition();
        this.shownOn = shownOn;
        this.redraw = redraw;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public boolean isDraggable() {
        return options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        redraw.run();
    }

    public void remove() {
        shownOn.remove(this);
        redraw.run();
    }
}
