// Stand-in for Google Play services' map projection: Web Mercator, 256-px tiles, camera target at
// the centre of the map view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final double size, cx, cy;

    /**
     * Tilt, bearing and map padding are not modelled here, unlike Play services.
     */
    Projection(LatLng target, float zoom, int width, int height) {
        size = 256 * Math.pow(2, zoom);
        cx = x(target.longitude) - width / 2.0;
        cy = y(target.latitude) - height / 2.0;
    }

    private double x(double lng) {
        return (lng + 180) / 360 * size;
    }

    private double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) - cx), (int) Math.round(y(location.latitude) - cy));
    }

    public LatLng fromScreenLocation(Point point) {
        double lng = (point.x + cx) / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (point.y + cy) / size))));
        return new LatLng(lat, lng);
    }
}
