// Stand-in for Google Play services' SupportMapFragment. Its view stands in for the map renderer:
// markers as dots, polylines as lines; taps and drags become the map's events.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new Surface(inflater.getContext(), map);
        return map.view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    static class Surface extends View {
        private static final int DOT = 12;
        private final GoogleMap map;
        private final Paint paint = new Paint();
        private Marker pressed;
        private boolean dragging;

        Surface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Projection projection = map.getProjection();
            for (Polyline line : map.polylines) {
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                Point from = null;
                for (LatLng latLng : line.getPoints()) {
                    Point to = projection.toScreenLocation(latLng);
                    if (from != null) {
                        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
                    }
                    from = to;
                }
            }
            // Every marker is drawn as a red dot and MarkerOptions icons and titles are ignored,
            // unlike Play services.
            paint.setColor(Color.RED);
            for (Marker marker : map.markers) {
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.drawCircle(p.x, p.y, DOT, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Projection projection = map.getProjection();
            Point p = new Point(Math.round(event.getX()), Math.round(event.getY()));
            GoogleMap.OnMarkerDragListener drag = map.markerDragListener;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // The topmost marker within two dot radii of the finger is pressed.
                pressed = null;
                dragging = false;
                for (Marker marker : map.markers) {
                    Point m = projection.toScreenLocation(marker.getPosition());
                    if (Math.hypot(m.x - p.x, m.y - p.y) <= 2 * DOT) {
                        pressed = marker;
                    }
                }
            } else if (action == MotionEvent.ACTION_MOVE && pressed != null && pressed.isDraggable()) {
                // A drag starts on the first move over a pressed draggable marker, with no long
                // press as Play services needs.
                if (!dragging && drag != null) {
                    drag.onMarkerDragStart(pressed);
                }
                dragging = true;
                pressed.setPosition(projection.fromScreenLocation(p));
                if (drag != null) {
                    drag.onMarkerDrag(pressed);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (dragging) {
                    if (drag != null) {
                        drag.onMarkerDragEnd(pressed);
                    }
                } else if (pressed != null) {
                    // A marker tap that the listener does not consume centres the camera on it.
                    if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(pressed)) {
                        // Play services also opens the marker's info window on such a tap, and
                        // here there is none.
                        map.moveCamera(CameraUpdateFactory.newLatLng(pressed.getPosition()));
                    }
                } else if (map.mapClickListener != null) {
                    map.mapClickListener.onMapClick(projection.fromScreenLocation(p));
                }
                pressed = null;
                dragging = false;
            }
            return true;
        }
    }
}
