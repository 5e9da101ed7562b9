/*
 * Robolectric tests that seed cars and trips through Host, open HomeActivity for user "u1" and
 * drive whatever screen sits in frame_layout with clicks, long presses and scrolls. They then
 * check the toasts, the list rows, the records under "Car Details/u1" and "Routes/u1/c1", and the
 * photo files kept below the app's files dir in "firebase-storage/". Photos are checked by path
 * and by content: a gallery pick named "swift" must yield a stored file whose bytes read "swift".
 */
package com.emp.movementplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.emp.movementplanner.Fragments.AddCarFragment;
import com.emp.movementplanner.UserClass.CarData;
import com.emp.movementplanner.UserClass.RoutesData;
import com.emp.movementplanner.UserClass.TripData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Adding, listing, deleting and editing cars, and a car's trip history. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    /**
     * Assigned by each test through Host.home before screen, myCars or longPress use it.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; each test then seeds only the data it needs.
        Host.boot();
    }

    private View screen() {
        // The view of the fragment HomeActivity last put in frame_layout; it is null until that
        // fragment has created its view.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(View form, String name, String mileage, String model) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.mileage)).setText(mileage);
        ((EditText) form.findViewById(R.id.model)).setText(model);
    }

    private static File stored(String path) {
        // A path such as "CarData/c1/png" names one car photo, its last segment being the file
        // type: png after a gallery pick, jpg for cars seeded by Host.car, as the checks below
        // expect.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/" + path);
    }

    /** The My cars list once it shows the given number of rows. */
    private RecyclerView myCars(int rows) throws Exception {
        // Waits for the list to exist and to show exactly rows children, so a list still loading
        // does not satisfy it.
        Host.waitFor(() -> screen().findViewById(R.id.recycler_view) != null
                && ((RecyclerView) screen().findViewById(R.id.recycler_view)).getChildCount() == rows);
        return screen().findViewById(R.id.recycler_view);
    }

    private View longPress(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so row must be on
        // screen.
        View view = list.findViewHolderForAdapterPosition(row).itemView;
        view.performLongClick();
        return view;
    }

    private void addCar(String name, String mileage, String model, String picture) throws Exception {
        View form = Host.open(home, R.id.add_cars).getView();
        type(form, name, mileage, model);
        // The picture name is both the picked file and the content expected in the uploaded photo.
        Host.gallery(home, form.findViewById(R.id.upload_image), picture);
        form.findViewById(R.id.addcar).performClick();
    }

    @Test
    public void addTwoCarsUploadsPhotosAndWritesRecords() throws Exception {
        home = Host.home("u1");
        addCar("Swift", "18", "VXi", "swift");
        Host.waitFor(() -> "Successfully Added".equals(ShadowToast.getTextOfLatestToast()));
        addCar("City", "15", "ZX", "city");
        // Each successful add shows one toast, so the count reaching 2 means the second add
        // finished.
        Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
        String[][] expected = {{"Swift", "18", "VXi", "swift"}, {"City", "15", "ZX", "city"}};
        int i = 0;
        // Relies on the children coming back in the order the cars were added; i counts them so a
        // missing record fails the final check.
        for (DataSnapshot child : Host.read("Car Details/u1", DataSnapshot.class).getChildren()) {
            CarData car = child.getValue(CarData.class);
            File photo = stored("CarData/" + car.Car_Id + "/png");
            assertEquals(expected[i][0], car.Name);
            assertEquals(expected[i][1], car.Mileage);
            assertEquals(expected[i][2], car.Model);
            assertEquals(Uri.fromFile(photo).toString(), car.Image_Link);
            assertEquals(expected[i][3], new String(Files.readAllBytes(photo.toPath())));
            // The record stored under a key carries that same key as its Car_Id.
            assertEquals(car.Car_Id, Host.read("Car Details/u1/" + car.Car_Id, CarData.class).Car_Id);
            i++;
        }
        assertEquals(2, i);
    }

    @Test
    public void myCarsListsCarsDeletesALongPressedOneAndOpensAddCar() throws Exception {
        Host.car("u1", "c1", "Swift", "18");
        Host.car("u1", "c2", "City", "15");
        home = Host.home("u1");
        Host.open(home, R.id.my_cars);
        RecyclerView list = myCars(2);
        assertEquals("Swift", text(list.getChildAt(0), R.id.car_name_text));
        // Mileage is shown with a "KM/L" suffix: "15" becomes "15KM/L".
        assertEquals("15KM/L", text(list.getChildAt(1), R.id.average));
        View row = longPress(list, 1);
        // The long press must reveal all three action buttons on that row.
        for (int id : new int[]{R.id.update_button, R.id.del_button, R.id.close_button}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
        row.findViewById(R.id.del_button).performClick();
        // Deleting needs the alert confirmed with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        list = myCars(1);
        assertEquals("Swift", text(list.getChildAt(0), R.id.car_name_text));
        // Only the long-pressed car c2 loses its record and photo; c1's record and file are left
        // alone.
        assertNull(Host.read("Car Details/u1/c2", CarData.class));
        assertFalse(stored("CarData/c2/jpg").exists());
        assertEquals("Swift", Host.read("Car Details/u1/c1", CarData.class).Name);
        assertTrue(stored("CarData/c1/jpg").exists());

        screen().findViewById(R.id.open_add_car).performClick();
        Host.waitFor(() -> true);
        Fragment add = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(add instanceof AddCarFragment);
        // Opened from My cars, the form gets no "key" argument but does get the user's id.
        assertNull(add.getArguments().getString("key"));
        assertEquals("u1", add.getArguments().getString("U_ID"));
    }

    @Test
    public void editCarSavesWithTheOldPhotoThenWithANewOne() throws Exception {
        CarData swift = Host.car("u1", "c1", "Swift", "18");
        Host.car("u1", "c2", "City", "15");
        home = Host.home("u1");
        Host.open(home, R.id.my_cars);
        longPress(myCars(2), 0).findViewById(R.id.update_button).performClick();
        // The form fills in only once the car's record arrives, so the test waits for the name.
        Host.waitFor(() -> text(screen(), R.id.name).equals("Swift"));
        View form = screen();
        assertEquals("18", text(form, R.id.mileage));
        // Host.car stores the model as "Model " plus the name, so "Swift" gives "Model Swift".
        assertEquals("Model Swift", text(form, R.id.model));
        type(form, "Swift Dzire", "20", "ZXi");
        form.findViewById(R.id.addcar).performClick();
        Host.waitFor(() -> true);
        CarData saved = Host.read("Car Details/u1/c1", CarData.class);
        assertEquals("Swift Dzire", saved.Name);
        assertEquals("20", saved.Mileage);
        assertEquals("ZXi", saved.Model);
        assertEquals("c1", saved.Car_Id);
        // With no new photo picked, the edit keeps the old Image_Link and the same Car_Id.
        assertEquals(swift.Image_Link, saved.Image_Link);

        longPress(myCars(2), 0).findViewById(R.id.update_button).performClick();
        Host.waitFor(() -> text(screen(), R.id.name).equals("Swift Dzire"));
        Host.gallery(home, screen().findViewById(R.id.upload_image), "dzire");
        screen().findViewById(R.id.addcar).performClick();
        File photo = stored("CarData/c1/png");
        // A new photo replaces the old one: the png is written and the seeded jpg is removed.
        Host.waitFor(() -> photo.exists() && !stored("CarData/c1/jpg").exists());
        saved = Host.read("Car Details/u1/c1", CarData.class);
        assertEquals(Uri.fromFile(photo).toString(), saved.Image_Link);
        assertEquals("dzire", new String(Files.readAllBytes(photo.toPath())));
        assertEquals("Swift Dzire", saved.Name);
    }

    @Test
    public void anEditWhoseNewPhotoFailsToUploadKeepsTheOldPhotoAndRecord() throws Exception {
        CarData swift = Host.car("u1", "c1", "Swift", "18");
        home = Host.home("u1");
        Host.open(home, R.id.my_cars);
        longPress(myCars(1), 0).findViewById(R.id.update_button).performClick();
        Host.waitFor(() -> text(screen(), R.id.name).equals("Swift"));
        Host.gallery(home, screen().findViewById(R.id.upload_image), "dzire");
        // Removing the picked source file makes its upload fail.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "dzire.png").delete();
        screen().findViewById(R.id.addcar).performClick();
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saving failed"));
        // After the failure, the progress dialog must be closed while the old photo and link stay.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(stored("CarData/c1/jpg").exists());
        assertEquals(swift.Image_Link, Host.read("Car Details/u1/c1", CarData.class).Image_Link);
    }

    @Test
    public void editCarSavedOrLeftBeforeItsRecordArrivesDoesNotCrash() throws Exception {
        Host.car("u1", "c1", "Swift", "18");
        home = Host.home("u1");
        Host.open(home, R.id.my_cars);
        longPress(myCars(1), 0).findViewById(R.id.update_button).performClick();
        // Runs the fragment transaction at once, so the form exists before its record loads and
        // saving then gets the not-loaded toast.
        home.getSupportFragmentManager().executePendingTransactions();
        type(screen(), "Swift Dzire", "20", "ZXi");
        screen().findViewById(R.id.addcar).performClick();
        assertEquals("Car Details not loaded....", ShadowToast.getTextOfLatestToast());
        // Leaving for My cars before the record arrives must neither crash nor change the stored
        // car.
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(R.id.my_cars));
        home.getSupportFragmentManager().executePendingTransactions();
        Host.waitFor(() -> true);
        assertEquals("Swift", Host.read("Car Details/u1/c1", CarData.class).Name);
    }

    @Test
    public void addCarWaitsForTheCameraAndKeepsTheGalleryPhotoWhenTheCameraIsCancelled() throws Exception {
        home = Host.home("u1");
        View form = Host.open(home, R.id.add_cars).getView();
        type(form, "Swift", "18", "VXi");
        Host.gallery(home, form.findViewById(R.id.upload_image), "swift");
        // Opens the camera, then delivers a null result, which is what a cancelled shot returns.
        Host.snap(home, Host.camera(home, form.findViewById(R.id.upload_image)), null);
        form.findViewById(R.id.addcar).performClick();
        Host.waitFor(() -> "Successfully Added".equals(ShadowToast.getTextOfLatestToast()));
        CarData car = Host.read("Car Details/u1", DataSnapshot.class).getChildren().iterator().next().getValue(CarData.class);
        // Image_Link is a file URI whose file still holds the gallery picture "swift".
        assertEquals("swift", new String(Files.readAllBytes(new File(Uri.parse(car.Image_Link).getPath()).toPath())));
    }

    @Test
    public void myCarsStarsOnlyTheSelectedCarAfterScrolling() throws Exception {
        // Nine cars, enough that scrolling by eight row heights makes the list reuse row views.
        for (int i = 0; i < 9; i++) {
            Host.car("u1", "c" + i, "Car " + i, "15");
        }
        home = Host.home("u1");
        // With nothing picked yet, the first car c0 becomes the current one.
        Host.waitFor(() -> "c0".equals(HomeActivity.CarID));
        Host.open(home, R.id.my_cars);
        RecyclerView list = screen().findViewById(R.id.recycler_view);
        Host.waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < 8; i++) {
            list.scrollBy(0, list.getChildAt(0).getHeight());
            Host.waitFor(() -> true);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView star = row.findViewById(R.id.star_icon);
            // Only Car 0, the current car, may show the green star, even in reused rows.
            int expected = text(row, R.id.car_name_text).equals("Car 0") ? R.drawable.star_green : R.drawable.star_grey;
            assertEquals(expected, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * TripData takes start and end before time, while RoutesData takes time first; each trip is
     * stored with one leg.
     */
    private void trip(String id, String start, String end, String time, String km, String fuel, String date) {
        RoutesData leg = new RoutesData(time, start, end, km, fuel, date);
        FirebaseDatabase.getInstance().getReference("Routes").child("u1").child("c1").child(id)
                .setValue(new TripData(start, end, time, km, fuel, date, Collections.singletonList(leg)));
    }

    @Test
    public void tripHistoryListsTheSelectedCarsTrips() throws Exception {
        Host.car("u1", "c1", "Swift", "18");
        trip("t1", "Cubbon Park", "Lalbagh Botanical Garden", "9", "2.8511", "0.1584", "Monday,Mar 3 2025 10:15:02 AM");
        trip("t2", "UB City", "Bull Temple", "14", "3.6020", "0.2001", "Tuesday,Mar 4 2025 18:40:11 PM");
        home = Host.home("u1");
        Host.waitFor(() -> "c1".equals(HomeActivity.CarID));
        RecyclerView list = Host.open(home, R.id.car_details).getView().findViewById(R.id.show_reocrds);
        Host.waitFor(() -> list.getChildCount() == 2);
        String[][] rows = {{"Cubbon Park", "Lalbagh Botanical Garden", "Monday,Mar 3 2025 10:15:02 AM", "2.8511", "9", "0.1584"},
                {"UB City", "Bull Temple", "Tuesday,Mar 4 2025 18:40:11 PM", "3.6020", "14", "0.2001"}};
        // Same column order as rows: start, end, date, distance, time, fuel.
        int[] ids = {R.id.txt_route_start, R.id.txt_route_end, R.id.txt_date, R.id.txt_distance, R.id.txt_time, R.id.txt_fuel};
        for (int r = 0; r < 2; r++) {
            for (int i = 0; i < ids.length; i++) {
                assertEquals(rows[r][i], text(list.getChildAt(r), ids[i]));
            }
            assertEquals("Swift", text(list.getChildAt(r), R.id.txt_car_name));
            // The trip rows show the mileage with " Km": "18" becomes "18 Km".
            assertEquals("18 Km", text(list.getChildAt(r), R.id.txt_car_average));
        }

        // Removing every trip must empty the list and show the no-trip panel.
        FirebaseDatabase.getInstance().getReference("Routes").child("u1").child("c1").removeValue();
        Host.waitFor(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.rl_noTrip).getVisibility());
    }

    @Test
    public void addCarRefusesAMissingFieldOrPhoto() throws Exception {
        home = Host.home("u1");
        View form = Host.open(home, R.id.add_cars).getView();
        // Model left empty while the photo is picked.
        type(form, "Swift", "18", "");
        Host.gallery(home, form.findViewById(R.id.upload_image), "swift");
        form.findViewById(R.id.addcar).performClick();
        assertEquals("Please Added Fields First....", ShadowToast.getTextOfLatestToast());

        form = Host.open(home, R.id.add_cars).getView();
        type(form, "Swift", "18", "VXi");
        // A fresh form with every field filled but no photo.
        form.findViewById(R.id.addcar).performClick();
        // Exactly two toasts so far, one for each refusal.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please Added Fields First....", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> true);
        // Neither refusal may write a record or create the storage folder.
        assertFalse(Host.read("Car Details/u1", DataSnapshot.class).hasChildren());
        assertFalse(stored("CarData").exists());
    }
}
