package com.emp.movementplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.emp.movementplanner.SharedPrefs.SharedPreference;
import com.emp.movementplanner.SignInForm.SignIn_Form_Act;
import com.emp.movementplanner.UserClass.UserData;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: sign up from the launcher, and the checks that refuse a profile. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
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

        SharedPreference login = new SharedPreference(form);
        String uid = login.get_uid();
        UserData saved = Host.read("User Details/" + uid, UserData.class);
        assertEquals("Asha", saved.getName());
        assertEquals("9876543210", saved.getPhone());
        assertEquals(uid, saved.getId());
        assertEquals(saved.getImage_URI(), login.get_image());

        HomeActivity home = follow(form, HomeActivity.class);
        TextView name = home.findViewById(R.id.username_data);
        assertEquals("Asha", name.getText().toString());
    }

    @Test
    public void profileFormRefusesEmptyFieldsMissingPhotoAndExistingAccount() throws Exception {
        FirebaseDatabase.getInstance().getReference("User Details").child("u1")
                .setValue(new UserData("Ravi", "1", "pw", "u1", "a1", "file:/ravi.png", true));
        SignIn_Form_Act form = form("9876543210");
        form.findViewById(R.id.create_profile).performClick();
        assertEquals("Please enter all fields!", ShadowToast.getTextOfLatestToast());

        type(form, "Ravi", "other");
        form.findViewById(R.id.create_profile).performClick();
        assertEquals("Please Select Profile Picture", ShadowToast.getTextOfLatestToast());

        type(form, "Ravi", "pw");
        pickPhoto(form);
        form.findViewById(R.id.create_profile).performClick();
        assertEquals("Account Already Exist", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> true);
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void signUpRefusesAnEmptyPhoneNumber() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.sign_up).performClick();
        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signUp).peekNextStartedActivity());
    }
}
