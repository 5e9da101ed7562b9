/*
 * Tests create one Trips per scenario. The constructor grants location, saves a login for UID,
 * optionally stores a car, and starts HomeActivity with the given intent; the other methods reach
 * its fragment in frame_layout through trip(). fix feeds GPS fixes through Android's
 * LocationManager. tap turns a position into screen pixels with the map's projection and touches
 * the map view there. ok waits for the new pin in MyTripFragment's static markerDetails. Addresses
 * answers geocoder lookups only in tests that register it as a Robolectric shadow.
 */
package com.emp.movementplanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.emp.movementplanner.Fragments.MyTripFragment;
import com.emp.movementplanner.SharedPrefs.SharedPreference;
import com.emp.movementplanner.UserClass.CarData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/** The trips screen as the trip tests drive it: saved login, location allowed, GPS fixes, map taps. */
class Trips {
    static final String UID = "u1";
    static final LatLng HOME = new LatLng(12.9716, 77.5946);
    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<HomeActivity> controller;
    final HomeActivity home;
    /**
     * Elapsed time of the last fix, so successive fixes keep a rising clock.
     */
    private long nanos = SystemClock.elapsedRealtimeNanos();

    Trips(Intent launch, CarData car) throws Exception {
        Host.boot();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        new SharedPreference(app).WriteLoginStatus("Asha", "file:/asha.png", UID);
        if (car != null) {
            // Written before the activity starts, under "Car Details/u1/" and the car's id.
            FirebaseDatabase.getInstance().getReference("Car Details").child(UID).child(car.Car_Id).setValue(car);
        }
        controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        home = controller.get();
        // Runs work posted during setup before a test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    MyTripFragment trip() {
        // Throws ClassCastException if frame_layout holds another fragment.
        return (MyTripFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    View view(int id) {
        return trip().getView().findViewById(id);
    }

    boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    GoogleMap map() {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // The map arrives through a callback that idling the looper lets run; if it has not run,
        // this returns null.
        mapView().getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
    }

    private SupportMapFragment mapView() {
        return (SupportMapFragment) trip().getChildFragmentManager().findFragmentById(R.id.map);
    }

    /** A GPS fix, 3 s after the one before. */
    void fix(LatLng at) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.latitude);
        location.setLongitude(at.longitude);
        location.setTime(System.currentTimeMillis());
        // 3_000_000_000 ns is 3 s, so the first fix comes 3 s after the Trips was made.
        location.setElapsedRealtimeNanos(nanos += 3_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Listeners registered on the main looper get the fix only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(LatLng at) {
        Point p = map().getProjection().toScreenLocation(at);
        View surface = mapView().getView();
        // A down and an up at the same point, both at time 0, make a tap.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the offered pin and waits until the destination is added. */
    void ok() throws InterruptedException {
        // markerDetails is static and keeps entries across screens, so growth is measured from the
        // count before the click rather than from zero.
        int before = MyTripFragment.markerDetails.size();
        click(R.id.ok_btn);
        Host.waitFor(() -> MyTripFragment.markerDetails.size() > before);
    }

    /** A destination north of home, by tapping the map. */
    void add(double metresNorth) throws InterruptedException {
        tap(north(metresNorth));
        ok();
    }

    static LatLng north(double metres) {
        // A degree of latitude is about 111195 m (6371 km Earth radius times π/180), so 1000 m
        // north gives 12.9716 + 0.0089932 = 12.9805932.
        return new LatLng(HOME.latitude + metres / 111195.0, HOME.longitude);
    }

    static String address(LatLng at) {
        // Locale.ROOT keeps a dot as decimal sign; HOME gives "12.97160,77.59460".
        return String.format(Locale.ROOT, "%.5f,%.5f", at.latitude, at.longitude);
    }

    /** The phone's geocoder, as a test answers it: each position has its own address. */
    @Implements(Geocoder.class)
    public static class Addresses {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ROOT);
            address.setAddressLine(0, address(new LatLng(latitude, longitude)));
            return List.of(address);
        }
    }
}
