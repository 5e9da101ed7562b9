/*
 * Rides whole trips through the trips screen: destinations are added, all ticked in the dialog
 * tagged "TV_tag", and each fix sent through drive waits for the redrawn route polyline while
 * adding the straight-line step to a running metre count. endRoute hands that count back as the
 * leg length, and the expected distances, fuel at 20 km per litre and the TripData stored under
 * Routes/uid/carId are all computed from it. Further tests cover navigating out to Google Maps
 * while the tracking service keeps fixes coming, the no-car paths, the destinations dialog, leg
 * time formatting and the Directions parser. Static state in MyTripFragment and MyMarkersList is
 * read directly.
 */
package com.emp.movementplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.emp.movementplanner.Fragments.DialogueFragments.MyMarkersList;
import com.emp.movementplanner.Fragments.MyTripFragment;
import com.emp.movementplanner.Maps.DirectionsJSONParser;
import com.emp.movementplanner.Models.markerDetail;
import com.emp.movementplanner.Service.MyService;
import com.emp.movementplanner.UserClass.CarData;
import com.emp.movementplanner.UserClass.RoutesData;
import com.emp.movementplanner.UserClass.TripData;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.database.DataSnapshot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** Riding the destinations leg by leg, and navigating; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Trips.Addresses.class)
public class RideTest {
    /**
     * Toast shown when a ride is cancelled or ended with no car selected; in both cases a
     * destination is dropped instead of a trip being saved.
     */
    private static final String NO_CAR = "You have no car yet , please add car first...";
    private Trips t;
    /**
     * Previous fix passed to drive; null until the first one, so the starting fix adds no
     * distance.
     */
    private LatLng last;
    /**
     * Metres since the last endRoute; each float step is narrowed to int by the compound
     * assignment, so fractions are dropped per step.
     */
    private int metres;

    /**
     * The destinations list and the ride details both use the tag "TV_tag", so this returns
     * whichever was shown last, or null.
     */
    private DialogFragment dialog() {
        return (DialogFragment) t.home.getSupportFragmentManager().findFragmentByTag("TV_tag");
    }

    private MyMarkersList start() {
        t.click(R.id.start_ride);
        return (MyMarkersList) dialog();
    }

    /**
     * getChildAt counts only laid-out rows, which covers the few destinations these tests add.
     */
    private View row(MyMarkersList list, int i) {
        return ((RecyclerView) list.getDialog().findViewById(R.id.mRecyerID)).getChildAt(i);
    }

    /**
     * Idling the main looper lets the click's posted work finish before the next assertion.
     */
    private void press(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start, tick every destination, Select Route. */
    private void select() {
        MyMarkersList list = start();
        // Every row is ticked because Select Route refuses a partly ticked list, as the dialog
        // test shows.
        for (int i = 0; i < MyTripFragment.markerDetails.size(); i++) {
            row(list, i).findViewById(R.id.checkbox_id).performClick();
        }
        press(list, R.id.selectroute);
    }

    /** A fix while riding: waits for the route it fetches and counts the metres as the app does. */
    private List<LatLng> drive(LatLng at) throws InterruptedException {
        // The wait below ends only when a new polyline replaces this one; a fix that fetches no
        // route times out after Host.waitFor's 10 s.
        Polyline before = MyTripFragment.currentPolyline;
        t.fix(at);
        Host.waitFor(() -> MyTripFragment.currentPolyline != before);
        if (last != null) {
            float[] step = new float[1];
            // distanceBetween works in metres, e.g. a step of 150 / 111195 degrees of latitude
            // comes to about 150.
            Location.distanceBetween(last.latitude, last.longitude, at.latitude, at.longitude, step);
            metres += step[0];
        }
        last = at;
        return MyTripFragment.currentPolyline.getPoints();
    }

    private LatLng destination(int i) {
        markerDetail destination = MyTripFragment.markerDetails.get(i);
        return new LatLng(destination.getLat(), destination.getLng());
    }

    /**
     * Ends the leg and returns its metres, resetting the count so the next leg starts at zero.
     */
    private int endRoute() {
        t.click(R.id.endroute_btn);
        int leg = metres;
        metres = 0;
        return leg;
    }

    /**
     * Only dialogs still showing count, so an earlier prompt with the same message cannot be
     * pressed twice; fails if no match is found.
     */
    private void answer(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("not asked: " + message);
    }

    private String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /**
     * Litres at 20 km per litre in the default locale, e.g. 300 m gives 0.3 / 20, shown as 0.0150.
     */
    private static String fuel(int metres) {
        return String.format("%.4f", metres * 0.001 / 20);
    }

    /**
     * The saved distance is the plain String.valueOf of metres * 0.001, unformatted, while fuel
     * uses four decimals; time is expected to stay "0".
     */
    private void assertLeg(int metres, LatLng from, LatLng to, RoutesData leg) {
        assertEquals(Trips.address(from), leg.getStartpoint());
        assertEquals(Trips.address(to), leg.getEndpoint());
        assertEquals(String.valueOf(metres * 0.001), leg.getDistance());
        assertEquals(fuel(metres), leg.getFuel());
        assertEquals("0", leg.getTime());
    }

    /**
     * 1e-5 degrees is about 1.1 m of latitude.
     */
    private void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }

    @Test
    public void aTwoLegTripIsRiddenAndSavedUnderTheSelectedCar() throws Exception {
        // The car's mileage "20" is what fuel divides by; selecting it must set
        // HomeActivity.CarID.
        t = new Trips(new Intent(), new CarData("Swift", "VXI", "car1", "file:/swift.png", "20"));
        assertEquals("Swift", ((Spinner) t.home.findViewById(R.id.show_cars)).getSelectedItem());
        assertEquals("car1", HomeActivity.CarID);
        t.fix(Trips.HOME);
        t.click(R.id.gps_btn);
        // Added 600 then 300 north, yet the assertion below finds the 300 m one first in
        // markerDetails, so the ride visits the nearer destination first.
        t.add(600);
        t.add(300);
        select();
        LatLng near = destination(0), far = destination(1);
        assertAt(Trips.north(300), near);

        // The route fetched from HOME has five points, starting at HOME and ending at the near
        // destination.
        List<LatLng> route = drive(Trips.HOME);
        assertEquals(5, route.size());
        assertAt(Trips.HOME, route.get(0));
        assertAt(near, route.get(4));
        drive(Trips.north(100));
        // 150 m short of the destination End Route stays hidden; the fix on the destination shows
        // it with the arrival toast.
        drive(new LatLng(near.latitude - 150 / 111195.0, near.longitude));
        assertFalse(t.shown(R.id.endroute_btn));
        drive(near);
        assertTrue(t.shown(R.id.endroute_btn));
        assertEquals("You have reached your destination!", ShadowToast.getTextOfLatestToast());
        int first = endRoute();
        DialogFragment details = dialog();
        assertEquals(String.format("%.4f", first * 0.001), text(details, R.id.dist_text));
        // Backing out of the details dialog raises the next-ride prompt, which must be accepted to
        // start the second leg.
        details.getDialog().onBackPressed();
        answer("Continue to next ride!");

        // Fixing again at near adds 0 m but fetches the next route, which ends at far.
        assertAt(far, drive(near).get(4));
        drive(far);
        int second = endRoute();
        answer("You have completed all your routes!");
        details = dialog();
        // The details dialog fills in the car name later, so the test waits for it before reading
        // totals.
        Host.waitFor(() -> text(dialog(), R.id.carname).equals("Swift"));
        double km = first * 0.001 + second * 0.001;
        assertEquals(String.format("%.4f", km), text(details, R.id.dist_text));
        assertEquals("0", text(details, R.id.time_text));

        List<DataSnapshot> trips = new ArrayList<>();
        // Exactly one trip is stored for the car, holding both legs in riding order.
        Host.read("Routes/" + Trips.UID + "/car1", DataSnapshot.class).getChildren().forEach(trips::add);
        assertEquals(1, trips.size());
        TripData trip = trips.get(0).getValue(TripData.class);
        assertEquals(2, trip.getList().size());
        assertLeg(first, Trips.HOME, near, trip.getList().get(0));
        assertLeg(second, near, far, trip.getList().get(1));
        assertEquals(Trips.address(Trips.HOME), trip.getTrip_startpoint());
        assertEquals(Trips.address(far), trip.getTrip_endpoint());
        assertEquals(String.format("%.4f", km), trip.getTrip_totaldistance());
        // Total fuel is the sum of each leg's rounded fuel, not fuel worked from the total
        // distance, so the rounding matches what the app stored.
        double litres = Double.parseDouble(fuel(first)) + Double.parseDouble(fuel(second));
        assertEquals(String.format("%.4f", litres), trip.getTrip_totalfuel());
        assertEquals(String.format("%.4f", litres), text(details, R.id.fuel_text));
        assertEquals("0", trip.getTrip_totlatime());
    }

    @Test
    public void navigationOpensGoogleMapsAndTheServiceFixesKeepTheRideTracked() throws Exception {
        t = new Trips(new Intent(), null);
        t.fix(Trips.HOME);
        t.click(R.id.gps_btn);
        t.add(300);
        select();
        drive(Trips.HOME);
        markerDetail destination = MyTripFragment.markerDetails.get(0);
        // open_maps hands navigation to Google Maps for the current destination and starts
        // MyService.
        t.click(R.id.open_maps);
        Intent maps = shadowOf(t.home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("google.navigation:q=" + destination.getLat() + "," + destination.getLng(), maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        Intent service = shadowOf(t.app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());

        // The service is started by hand, then the screen is paused and stopped; a fix at the
        // destination still shows End Route, and coming back to the front stops the service.
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        t.controller.pause().stop();
        drive(destination(0));
        assertTrue(t.shown(R.id.endroute_btn));
        t.controller.start().resume();
        assertEquals(MyService.class.getName(), shadowOf(t.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aLegEndedInACommaDecimalLanguageIsSavedWithDecimalPoints() throws Exception {
        Locale language = Locale.getDefault();
        // German formatting writes decimal commas, but saved values must use points, so the
        // expected fuel is formatted with Locale.US; the finally restores the default for later
        // tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            t = new Trips(new Intent(), new CarData("Swift", "VXI", "car1", "file:/swift.png", "20"));
            t.fix(Trips.HOME);
            t.click(R.id.gps_btn);
            t.add(300);
            select();
            drive(Trips.HOME);
            drive(destination(0));
            String fuel = String.format(Locale.US, "%.4f", endRoute() * 0.001 / 20);
            answer("You have completed all your routes!");
            TripData trip = Host.read("Routes/" + Trips.UID + "/car1", DataSnapshot.class).getChildren().iterator().next().getValue(TripData.class);
            assertEquals(fuel, trip.getList().get(0).getFuel());
            assertEquals(fuel, trip.getTrip_totalfuel());
        } finally {
            Locale.setDefault(language);
        }
    }

    @Test
    public void aLegTimeCountsItsHoursInMinutes() throws Exception {
        MyTripFragment trip = new MyTripFragment();
        // 65 minutes between the two times in milliseconds; the private total_time is read by
        // reflection and must be "65", with hours folded into minutes.
        trip.getTotalTime(0, 65 * 60 * 1000L);
        Field time = MyTripFragment.class.getDeclaredField("total_time");
        time.setAccessible(true);
        assertEquals("65", time.get(trip));
    }

    @Test
    public void directionsAnswerGivesDistanceDurationAndTheDecodedPoints() throws Exception {
        // One route with one leg and one step whose points field is an encoded polyline.
        String answer = "{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"690 km\"},\"duration\":{\"text\":\"7 hours\"},"
                + "\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}]}]}";
        // The first path lists distance at index 0, duration at 1, then one lat/lng entry per
        // decoded point.
        List<HashMap<String, String>> path = new DirectionsJSONParser().parse(new JSONObject(answer)).get(0);
        assertEquals("690 km", path.get(0).get("distance"));
        assertEquals("7 hours", path.get(1).get("duration"));
        double[][] points = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        assertEquals(2 + points.length, path.size());
        for (int i = 0; i < points.length; i++) {
            assertEquals(points[i][0], Double.parseDouble(path.get(2 + i).get("lat")), 1e-9);
            assertEquals(points[i][1], Double.parseDouble(path.get(2 + i).get("lng")), 1e-9);
        }
    }

    @Test
    public void withoutACarCancelTripAndEndRouteDropTheDestination() throws Exception {
        // No car selected, so no trip can be saved in this test.
        t = new Trips(new Intent(), null);
        t.fix(Trips.HOME);
        t.click(R.id.gps_btn);
        t.add(300);
        t.add(600);
        select();
        drive(Trips.HOME);
        // Cancelling the trip without a car drops one of the two destinations and removes the
        // route line.
        t.click(R.id.cancel_trip);
        assertEquals(NO_CAR, ShadowToast.getTextOfLatestToast());
        assertEquals(1, MyTripFragment.markerDetails.size());
        assertNull(MyTripFragment.currentPolyline);

        // A new fix and selection start the remaining destination; ending it without a car empties
        // the list, stops MyService and writes nothing under Routes.
        t.fix(Trips.HOME);
        select();
        drive(Trips.HOME);
        drive(destination(0));
        t.click(R.id.endroute_btn);
        assertEquals(NO_CAR, ShadowToast.getTextOfLatestToast());
        assertTrue(MyTripFragment.markerDetails.isEmpty());
        assertEquals(MyService.class.getName(), shadowOf(t.app).getNextStoppedService().getComponent().getClassName());
        assertFalse(Host.read("Routes", DataSnapshot.class).hasChildren());
    }

    @Test
    public void destinationsDialogWantsAllTickedDeletesAndClearsAndCancelRideStartsAfresh() throws Exception {
        t = new Trips(new Intent(), null);
        t.fix(Trips.HOME);
        t.click(R.id.gps_btn);
        t.add(200);
        t.add(400);
        t.add(600);
        MyMarkersList list = start();
        // Nothing is ticked, so Select Route only toasts; the dialog stays open and no route
        // counts as selected.
        press(list, R.id.selectroute);
        assertEquals("Please check all routes!", ShadowToast.getTextOfLatestToast());
        assertTrue(list.getDialog().isShowing());
        assertFalse(MyMarkersList.selected_route_counter);

        // Long-pressing the middle row and choosing the first option deletes it, leaving the first
        // and third in order and closing the dialog.
        List<markerDetail> kept = List.of(MyTripFragment.markerDetails.get(0), MyTripFragment.markerDetails.get(2));
        row(list, 1).performLongClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(kept, MyTripFragment.markerDetails);
        assertNull(dialog());
        // The next fix redraws the map: "My position" plus the two remaining destinations, three
        // markers.
        t.fix(Trips.HOME);
        assertEquals(3, t.map().getMarkers().size());

        // Clear empties the list, so the following fix draws only "My position".
        press(start(), R.id.clear_list);
        assertTrue(MyTripFragment.markerDetails.isEmpty());
        t.fix(Trips.HOME);
        assertEquals(1, t.map().getMarkers().size());

        t.add(300);
        select();
        drive(Trips.HOME);
        MyTripFragment riding = t.trip();
        // Cancelling a ride under way, once confirmed, replaces the trips fragment with a new
        // instance and clears destinations, the route and every marker on the map.
        t.click(R.id.cancel_ride);
        answer("Cancel Ride!");
        assertEquals("Ride Cancelled!", ShadowToast.getTextOfLatestToast());
        assertNotSame(riding, t.trip());
        assertTrue(MyTripFragment.markerDetails.isEmpty());
        assertNull(MyTripFragment.currentPolyline);
        assertTrue(t.map().getMarkers().isEmpty());
    }
}
