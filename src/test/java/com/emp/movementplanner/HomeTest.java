/*
 * Robolectric tests of HomeActivity after a login has been saved. Host.home starts it for a user
 * whose saved name is "Asha". Picking a car in the header spinner sets the static fields CarID,
 * carName and CarMileage and rebuilds the current screen with the car in its arguments. Further
 * tests cover logout, a restore into a new process, and handleIntent's reading of geo links.
 */
package com.emp.movementplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.emp.movementplanner.Fragments.MyCarsFragment;
import com.emp.movementplanner.Fragments.MyTripFragment;
import com.emp.movementplanner.SharedPrefs.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Coming back with a saved login, picking the current car, logging out; geo links. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    private Fragment screen(HomeActivity home) {
        // The screen currently shown in frame_layout.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private View header(HomeActivity home, int id) {
        // The drawer has one header view, at index 0.
        return home.navigationView.getHeaderView(0).findViewById(id);
    }

    @Test
    public void savedLoginOpensTripsScreenWithNameAndPhoto() throws Exception {
        HomeActivity home = Host.home("u1");
        // A saved login keeps HomeActivity open instead of sending the user away.
        assertFalse(home.isFinishing());
        assertTrue(screen(home) instanceof MyTripFragment);
        assertEquals("u1", screen(home).getArguments().getString("U_ID"));
        assertEquals("Asha", ((TextView) header(home, R.id.username_data)).getText().toString());
        ImageView photo = (ImageView) header(home, R.id.user_image_data);
        // The header photo loads asynchronously, so the test waits for a drawable.
        Host.waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void logoutClearsLoginAndOpensLoginPage() throws Exception {
        HomeActivity home = Host.home("u1");
        Host.open(home, R.id.logout);
        // Logout must leave no saved user id.
        assertNull(new SharedPreference(home).get_uid());
        // The next activity is the login page, and the home screen finishes itself.
        assertEquals(MainPageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("Logout Successfully!", ShadowToast.getTextOfLatestToast());
    }

    private int star(RecyclerView list, int row) {
        ImageView star = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.star_icon);
        // getCreatedFromResId tells which drawable resource the star was built from.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickingACarSetsItLoadsItsPhotoAndRebuildsTheScreen() throws Exception {
        Host.car("u1", "c1", "Swift", "18");
        Host.car("u1", "c2", "City", "15");
        HomeActivity home = Host.home("u1");
        Spinner spinner = (Spinner) header(home, R.id.show_cars);
        ImageView carPhoto = (ImageView) header(home, R.id.car_image_place);
        View loader = header(home, R.id.progress_image_status);
        // The first car is picked on its own, and a hidden loader means its photo has finished
        // loading.
        Host.waitFor(() -> "c1".equals(HomeActivity.CarID) && loader.getVisibility() == View.GONE);
        // Kept so that a rebuild can be detected by the fragment's identity.
        Fragment trips = screen(home);
        spinner.setSelection(1);
        // Picking c2 must replace the screen with a new one and finish loading its photo.
        Host.waitFor(() -> "c2".equals(HomeActivity.CarID) && loader.getVisibility() == View.GONE && screen(home) != trips);
        assertNotNull(carPhoto.getDrawable());
        assertEquals("City", HomeActivity.carName);
        // The car's mileage text "15" is kept as the int 15.
        assertEquals(15, HomeActivity.CarMileage);
        assertTrue(screen(home) instanceof MyTripFragment);
        assertEquals("c2", screen(home).getArguments().getString("C_ID"));
        assertEquals(15, screen(home).getArguments().getInt("C_Mileage"));

        // Picking a car while on My cars rebuilds My cars, not the trips screen.
        Fragment cars = Host.open(home, R.id.my_cars);
        spinner.setSelection(0);
        Host.waitFor(() -> "c1".equals(HomeActivity.CarID) && screen(home) != cars);
        assertTrue(screen(home) instanceof MyCarsFragment);
        RecyclerView list = screen(home).getView().findViewById(R.id.recycler_view);
        Host.waitFor(() -> list.getChildCount() == 2);
        assertEquals(R.drawable.star_green, star(list, 0));
        assertEquals(R.drawable.star_grey, star(list, 1));
    }

    @Test
    public void aChangeToTheCarsAfterEarlierPicksRebuildsTheTripsScreenOnce() throws Exception {
        Host.car("u1", "c1", "Swift", "18");
        Host.car("u1", "c2", "City", "15");
        HomeActivity home = Host.home("u1");
        Host.waitFor(() -> "c1".equals(HomeActivity.CarID));
        ((Spinner) header(home, R.id.show_cars)).setSelection(1);
        Host.waitFor(() -> "c2".equals(HomeActivity.CarID));
        List<Fragment> built = new ArrayList<>();
        // false limits the callback to fragments of this manager, not of child managers.
        home.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                built.add(f);
            }
        }, false);
        // Adding a car after earlier picks must reset the current car to c1 and rebuild the trips
        // screen exactly once.
        Host.car("u1", "c3", "Alto", "20");
        Host.waitFor(() -> "c1".equals(HomeActivity.CarID) && !built.isEmpty());
        Host.waitFor(() -> true);
        assertEquals(1, built.size());
    }

    @Test
    public void aTripsScreenRestoredInANewProcessStillFollowsTheCarPicked() throws Exception {
        // Saves the login directly, without Host.home.
        new SharedPreference(RuntimeEnvironment.getApplication()).WriteLoginStatus("Asha", "file:/me.png", "u1");
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        Bundle state = new Bundle();
        // Saves the state, then destroys the activity as a killed process would.
        first.pause().stop().saveInstanceState(state).destroy();
        // Clears the static Tag, as a fresh process starts without it.
        HomeActivity.Tag = null;
        Host.car("u1", "c1", "Swift", "18");
        // The trips screen comes back from saved state, yet must still receive the car picked
        // afterwards.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup(state).get();
        Host.waitFor(() -> "c1".equals(HomeActivity.CarID));
        assertEquals("c1", screen(home).getArguments().getString("C_ID"));
    }

    @Test
    public void geoLinkGivesTheQueryPointOnly() {
        new SharedPreference(RuntimeEnvironment.getApplication()).WriteLoginStatus("Asha", "file:/me.png", "u1");
        // Each case is action, URI and expected result: only ACTION_VIEW with a q= part gives
        // "12.97,77.59"; a geo link without q, or any other action, gives "".
        String[][] cases = {{Intent.ACTION_VIEW, "geo:0,0?q=12.97,77.59", "12.97,77.59"},
                {Intent.ACTION_VIEW, "geo:12.97,77.59", ""}, {Intent.ACTION_MAIN, "geo:0,0?q=12.97,77.59", ""}};
        for (String[] c : cases) {
            Intent intent = new Intent(c[0], Uri.parse(c[1]));
            // Only create runs, and handleIntent is called directly for each case.
            assertEquals(c[2], Robolectric.buildActivity(HomeActivity.class, intent).create().get().handleIntent());
        }
    }
}
