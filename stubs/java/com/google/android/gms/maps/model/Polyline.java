// Stand-in for Google Play services' Polyline: a line on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> shownOn;
    private final Runnable redraw;

    /** Made by GoogleMap.addPolyline: shownOn is the map's list, redraw repaints the map. */
    public Polyline(PolylineOptions options, List<Polyline> shownOn, Runnable redraw) {
        this.options = options;
        this.shownOn = shownOn;
        this.redraw = redraw;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public int getColor() {
        return options.getColor();
    }

    public void remove() {
        shownOn.remove(this);
        redraw.run();
    }
}
