/*
 * Exercises the trips screen, where a location fix puts a "My position" marker on the map and each
 * destination is first staged as a draggable pin that OK commits into the static
 * MyTripFragment.markerDetails list. The tests stage pins three ways (a map tap after gps_btn, the
 * pointer button, and the Places search) and also cancel one. The helpers read the map's markers
 * and that list, so each test must assign t before calling them. The second test checks that a
 * geo: link opening the app becomes a staged pin once the first fix arrives.
 */
package com.emp.movementplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.emp.movementplanner.Fragments.MyTripFragment;
import com.emp.movementplanner.Models.markerDetail;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Planning destinations on the trips screen, and a geo: link offering one. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    /**
     * Same coordinates that the geo: link in the second test carries in its q parameter, so the
     * search result and the link are both checked against this one point.
     */
    private static final LatLng LALBAGH = new LatLng(12.9507, 77.5848);
    /**
     * Screen under test; every test assigns a new one first, since the helpers below all go
     * through it.
     */
    private Trips t;

    /**
     * The tests treat a draggable marker as the staged destination; committed markers and "My
     * position" are not draggable, so this returns null once OK or Cancel has dealt with the pin.
     */
    private Marker pin() {
        for (Marker marker : t.map().getMarkers()) {
            if (marker.isDraggable()) {
                return marker;
            }
        }
        return null;
    }

    /**
     * delta is in degrees: 0 where a position is passed through unchanged, 3e-5 for a tapped spot
     * (about 3.3 m of latitude at 111195 m per degree).
     */
    private void assertAt(LatLng expected, LatLng actual, double delta) {
        assertEquals(expected.latitude, actual.latitude, delta);
        assertEquals(expected.longitude, actual.longitude, delta);
    }

    /**
     * A committed entry must hold exactly the pin's position (1e-9), the looked-up title and
     * address, and the screen must have swapped OK back to Start Ride with no pin left.
     */
    private void assertAdded(int index, LatLng at, String title, String address) {
        markerDetail added = MyTripFragment.markerDetails.get(index);
        assertAt(at, new LatLng(added.getLat(), added.getLng()), 1e-9);
        assertEquals(title, added.getTitle());
        assertEquals(address, added.getDestination());
        assertTrue(t.shown(R.id.start_ride));
        assertFalse(t.shown(R.id.ok_btn));
        assertNull(pin());
    }

    @Test
    public void destinationsAreAddedByTapPointerAndSearchAndCancelDropsThePin() throws Exception {
        t = new Trips(new Intent(), null);
        // Before the first fix nothing is drawn, not even the user's own position.
        assertTrue(t.map().getMarkers().isEmpty());
        t.fix(Trips.HOME);
        Marker me = t.map().getMarkers().get(0);
        assertEquals("My position", me.getTitle());
        assertAt(Trips.HOME, me.getPosition(), 0);

        // gps_btn arms tap mode; the tap stages a pin near the tapped point and shows OK and
        // Cancel together.
        t.click(R.id.gps_btn);
        t.tap(Trips.north(400));
        LatLng tapped = pin().getPosition();
        assertAt(Trips.north(400), tapped, 3e-5);
        assertTrue(t.shown(R.id.ok_btn) && t.shown(R.id.cancel_btn));
        t.ok();
        assertAdded(0, tapped, "Visvesvaraya Industrial and Technological Museum", "Kasturba Road, Bengaluru 560001");

        // pointer stages the pin on the current fix itself, hence the exact match with HOME.
        t.click(R.id.pointer);
        assertAt(Trips.HOME, pin().getPosition(), 0);
        t.ok();
        assertAdded(1, Trips.HOME, "UB City", "Vittal Mallya Road, Bengaluru 560001");

        // search_bar starts the Places autocomplete screen for a result; the test runs that
        // activity itself, types a query, picks the first row and hands its result back to the
        // home activity.
        t.click(R.id.search_bar);
        ShadowActivity home = shadowOf(t.home);
        Intent search = home.getNextStartedActivityForResult().intent;
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        ((EditText) places.findViewById(android.R.id.edit)).setText("lalbagh");
        ((ListView) places.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        home.receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        // The picked place is turned into a pin off the click path, so the test waits for it
        // instead of idling once.
        Host.waitFor(() -> pin() != null);
        assertAt(LALBAGH, pin().getPosition(), 0);
        t.ok();
        assertAdded(2, LALBAGH, "Lalbagh Botanical Garden", "Mavalli, Bengaluru 560004");

        // A fourth pin that is cancelled leaves three destinations, while the map keeps "My
        // position" plus the three committed markers, four in all.
        t.click(R.id.gps_btn);
        t.tap(Trips.north(200));
        t.click(R.id.cancel_btn);
        assertNull(pin());
        assertEquals(3, MyTripFragment.markerDetails.size());
        assertEquals(4, t.map().getMarkers().size());
        assertTrue(t.shown(R.id.start_ride));
        assertFalse(t.shown(R.id.ok_btn));
    }

    @Test
    public void aGeoLinkOffersAPinThereAfterTheFirstFix() throws Exception {
        // The geo: URI's own coordinates are 0,0; the pin is expected at the q pair, which is
        // LALBAGH.
        t = new Trips(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=12.9507,77.5848")), null);
        // With no fix yet, the link has not produced a pin, so OK stays hidden.
        assertFalse(t.shown(R.id.ok_btn));
        t.fix(Trips.HOME);
        assertAt(LALBAGH, pin().getPosition(), 0);
        assertTrue(t.shown(R.id.ok_btn) && t.shown(R.id.cancel_btn));
    }
}
