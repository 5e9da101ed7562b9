/*
 * The tests walk the app's own navigation. follow takes the activity the last one started, checks
 * its class and builds it from that intent, so extras reach the next screen as on a device.
 * form(phone) goes from HomeActivity through MainPageActivity to SignUpActivity, enters the number
 * and returns the profile form. The tests then fill name, password and photo, click create, and
 * check the stored record, the saved login, the toasts and whether another activity started.
 */
package com.emp.movementplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.emp.movementplanner.SharedPrefs.SharedPreference;
import com.emp.movementplanner.SignInForm.SignIn_Form_Act;
import com.emp.movementplanner.UserClass.UserData;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Sign up from the launcher, and the checks that refuse a profile. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity is followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private SignIn_Form_Act form(String phone) throws Exception {
        MainPageActivity main = follow(Robolectric.buildActivity(HomeActivity.class).setup().get(), MainPageActivity.class);
        main.findViewById(R.id.phone_signup).performClick();
        SignUpActivity signUp = follow(main, SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.mobile_number)).setText(phone);
        signUp.findViewById(R.id.sign_up).performClick();
        // The form need not start within the click, hence the wait; peekNextStartedActivity leaves
        // the intent for follow to take.
        Host.waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        return follow(signUp, SignIn_Form_Act.class);
    }

    private void type(SignIn_Form_Act form, String name, String password) {
        ((EditText) form.findViewById(R.id.first_name)).setText(name);
        ((EditText) form.findViewById(R.id.login_password)).setText(password);
    }

    private void pickPhoto(SignIn_Form_Act form) throws Exception {
        Host.gallery(form, form.findViewById(R.id.profile_image), "me");
    }

    @Test
    public void signUpSavesProfileAndLoginAndOpensHome() throws Exception {
        SignIn_Form_Act form = form("9876543210");
        assertEquals("9876543210", ((TextView) form.findViewById(R.id.phone_number)).getText().toString());
        type(form, "Asha", "secret");
        pickPhoto(form);
        form.findViewById(R.id.create_profile).performClick();
        Host.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

        // The login saved by sign-up gives the uid under which the record must be found.
        SharedPreference login = new SharedPreference(form);
        String uid = login.get_uid();
        UserData saved = Host.read("User Details/" + uid, UserData.class);
        assertEquals("Asha", saved.getName());
        assertEquals("9876543210", saved.getPhone());
        assertEquals(uid, saved.getId());
        // The salt is the part before the first colon; hashing "secret" with it must rebuild the
        // whole stored string.
        assertEquals(UserData.hash("secret", saved.getPassword().split(":")[0]), saved.getPassword());
        assertEquals(saved.getImage_URI(), login.get_image());

        // After sign-up the started activity must be HomeActivity, showing the new name.
        HomeActivity home = follow(form, HomeActivity.class);
        TextView name = home.findViewById(R.id.username_data);
        assertEquals("Asha", name.getText().toString());
    }

    @Test
    public void profileFormRefusesEmptyFieldsMissingPhotoAndExistingAccount() throws Exception {
        // A profile already under "User Details/u1", with a different phone, for the third attempt
        // below to run into.
        FirebaseDatabase.getInstance().getReference("User Details").child("u1")
                .setValue(new UserData("Ravi", "1", "pw", "u1", "a1", "file:/ravi.png", true));
        SignIn_Form_Act form = form("9876543210");
        // Nothing typed and no photo: the empty fields are reported first.
        form.findViewById(R.id.create_profile).performClick();
        assertEquals("Please enter all fields!", ShadowToast.getTextOfLatestToast());

        type(form, "Meera", "other");
        // With the fields filled, the missing photo is the next refusal.
        form.findViewById(R.id.create_profile).performClick();
        assertEquals("Please Select Profile Picture", ShadowToast.getTextOfLatestToast());

        type(form, "Ravi", "other");
        pickPhoto(form);
        form.findViewById(R.id.create_profile).performClick();
        // Only with every field and a photo is the existing account reached, and no screen may
        // start after it.
        assertEquals("Account Already Exist", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> true);
        assertNull(shadowOf(form).peekNextStartedActivity());

        // Opened with no number, for a signed-in account that has no photo.
        SignIn_Form_Act noNumber = Robolectric.buildActivity(SignIn_Form_Act.class,
                new Intent().putExtra("Current User", FirebaseAuth.getInstance().getCurrentUser())).setup().get();
        Host.waitFor(() -> noNumber.findViewById(R.id.progress).getVisibility() == View.GONE);
        type(noNumber, "Meera", "other");
        ((EditText) noNumber.findViewById(R.id.phone_number)).setText("9876543210");
        noNumber.findViewById(R.id.create_profile).performClick();
        assertEquals("Please Select Profile Picture", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileFormTakesAPhotoOnceTheCameraIsAllowedAndSurvivesAFailedUpload() throws Exception {
        SignIn_Form_Act form = form("9876543210");
        type(form, "Asha", "secret");
        // The returned capture intent carries its output URI in MediaStore.EXTRA_OUTPUT, used on
        // the next lines.
        Intent camera = Host.camera(form, form.findViewById(R.id.profile_image));
        Host.snap(form, camera, "first");
        // Deleting the captured content behind that URI is what makes the upload fail here.
        form.getContentResolver().delete(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null);
        form.findViewById(R.id.create_profile).performClick();
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sign up failed"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(form).peekNextStartedActivity());

        // A second photo on the same form must succeed, so the failure left the form usable.
        Host.snap(form, Host.camera(form, form.findViewById(R.id.profile_image)), "me");
        form.findViewById(R.id.create_profile).performClick();
        Host.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        String link = Host.read("User Details/" + new SharedPreference(form).get_uid(), UserData.class).getImage_URI();
        // The stored link is a file URI whose file holds the bytes given to the second photo.
        assertEquals("me", new String(Files.readAllBytes(new File(Uri.parse(link).getPath()).toPath())));
    }

    @Test
    public void signUpRefusesAnEmptyPhoneNumber() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.sign_up).performClick();
        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());
        // No screen starts with an empty number.
        assertNull(shadowOf(signUp).peekNextStartedActivity());
    }
}
