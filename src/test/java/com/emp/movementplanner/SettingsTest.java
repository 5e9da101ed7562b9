/*
 * Every test starts from one state: setUp writes a photo file and a "User Details/u1" record
 * linking to it, opens Settings in a HomeActivity for u1, and waits for the stored name. The tests
 * then fill the form with type and click update. They compare the stored record through check, and
 * also the photo files on disk and the latest toast. form() looks the fragment up anew on each
 * call, so a test may replace the Settings fragment and keep using the helpers.
 */
package com.emp.movementplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.emp.movementplanner.UserClass.UserData;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The profile in Settings, updated with and without a new photo, and its refusal of empty fields. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The photo sits in a folder per user and is named by its type; the first test expects the new
     * gallery photo beside it as "png" and this file to be removed.
     */
    private final File oldPhoto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/Images/u1/jpg");
    /**
     * The file: URI stored as Image_URI; tests compare against it to see whether an update changed
     * the photo.
     */
    private String oldLink;
    private HomeActivity home;

    /** The profile as sign-up wrote it (photo from the gallery), then Settings opened from the drawer. */
    @Before
    public void setUp() throws Exception {
        Host.boot();
        // FileOutputStream does not create missing folders, so without this the next line throws
        // FileNotFoundException.
        oldPhoto.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(oldPhoto)) {
            out.write("asha".getBytes());
        }
        oldLink = Uri.fromFile(oldPhoto).toString();
        // The password is stored as plain "secret", not in the salted form an update writes, so
        // the third test can tell from it that no update reached the record.
        FirebaseDatabase.getInstance().getReference("User Details").child("u1")
                .setValue(new UserData("Asha", "9876543210", "secret", "u1", "a1", oldLink, true));
        home = Host.home("u1");
        View form = Host.open(home, R.id.settings).getView();
        Host.waitFor(() -> text(form, R.id.updated_name).equals("Asha"));
    }

    /**
     * Looked up on each call rather than kept, since the third test puts a new Settings fragment
     * into frame_layout and an old view would be stale.
     */
    private View form() {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private void type(String name, String phone, String password) {
        ((EditText) form().findViewById(R.id.updated_name)).setText(name);
        ((EditText) form().findViewById(R.id.updated_number)).setText(phone);
        ((EditText) form().findViewById(R.id.updated_pass)).setText(password);
    }

    private void check(UserData saved, String name, String phone, String password, String link) {
        assertEquals(name, saved.getName());
        assertEquals(phone, saved.getPhone());
        // The stored password is salt, colon, rest: hashing the typed password with the part
        // before the first colon must rebuild the whole string, so for a stored value starting
        // "s1:" this compares hash("newpw", "s1") with it.
        assertEquals(UserData.hash(password, saved.getPassword().split(":")[0]), saved.getPassword());
        assertEquals("u1", saved.getId());
        assertEquals("a1", saved.getAuth_id());
        assertEquals(link, saved.getImage_URI());
        assertTrue(saved.getIsfborgmail());
    }

    @Test
    public void settingsLoadsProfileAndUpdatesItWithoutThenWithANewPhoto() throws Exception {
        assertEquals("9876543210", text(form(), R.id.updated_number));
        // The password field starts empty, so the stored hash is never shown back.
        assertEquals("", text(form(), R.id.updated_pass));
        ImageView photo = form().findViewById(R.id.update_image_placeholder);
        Host.waitFor(() -> photo.getDrawable() != null);

        // The first update has no new photo, so the record must keep oldLink.
        type("Asha Rao", "9000000001", "newpw");
        form().findViewById(R.id.update_profile).performClick();
        Host.waitFor(() -> true);
        check(Host.read("User Details/u1", UserData.class), "Asha Rao", "9000000001", "newpw", oldLink);

        type("Asha R", "9000000002", "pw2");
        Host.gallery(home, form().findViewById(R.id.upload_user_image), "asha2");
        form().findViewById(R.id.update_profile).performClick();
        File newPhoto = new File(oldPhoto.getParentFile(), "png");
        // The new file must be written and the old one deleted, so both are awaited together.
        Host.waitFor(() -> newPhoto.exists() && !oldPhoto.exists());
        check(Host.read("User Details/u1", UserData.class), "Asha R", "9000000002", "pw2", Uri.fromFile(newPhoto).toString());
        assertEquals("asha2", new String(Files.readAllBytes(newPhoto.toPath())));
        assertEquals("Successfully Updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsWaitsForTheCameraAndClosesTheDialogWhenTheOldPhotoIsGone() throws Exception {
        type("Asha", "9876543210", "pw");
        Host.snap(home, Host.camera(home, form().findViewById(R.id.upload_user_image)), "asha3");
        // With the old photo gone before the save, the update is expected to fail, close its
        // progress dialog and keep the stored link.
        oldPhoto.delete();
        form().findViewById(R.id.update_profile).performClick();
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Update failed"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(oldLink, Host.read("User Details/u1", UserData.class).getImage_URI());
    }

    @Test
    public void settingsLeftOrUpdatedBeforeTheProfileArrivesDoesNotCrash() throws Exception {
        // Selecting Settings again puts a fresh fragment in frame_layout whose profile has not
        // arrived; executePendingTransactions makes its view exist at once.
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(R.id.settings));
        home.getSupportFragmentManager().executePendingTransactions();
        type("Asha", "9876543210", "pw");
        form().findViewById(R.id.update_profile).performClick();
        assertEquals("Profile not loaded....", ShadowToast.getTextOfLatestToast());
        // Leaving the screen while the profile load is still pending must not crash the activity.
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(R.id.my_trips));
        home.getSupportFragmentManager().executePendingTransactions();
        Host.waitFor(() -> true);
        // Still the plain value from setUp, so nothing was written.
        assertEquals("secret", Host.read("User Details/u1", UserData.class).getPassword());
    }

    @Test
    public void settingsRefusesAnEmptyField() throws Exception {
        type("Asha", "", "secret");
        form().findViewById(R.id.update_profile).performClick();
        assertEquals("Please Fill Fields....", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> true);
        assertEquals("9876543210", Host.read("User Details/u1", UserData.class).getPhone());
        assertFalse(ShadowToast.showedToast("Successfully Updated"));
    }
}
