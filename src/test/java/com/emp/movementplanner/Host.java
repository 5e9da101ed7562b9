package com.emp.movementplanner;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.emp.movementplanner.Adapter.MarkersAdapter;
import com.emp.movementplanner.Fragments.DialogueFragments.MyMarkersList;
import com.emp.movementplanner.Fragments.MyTripFragment;
import com.emp.movementplanner.SharedPrefs.SharedPreference;
import com.emp.movementplanner.UserClass.CarData;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.maps.stub.MapsWebServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that Robolectric leaves out: Android creates the manifest's start-up
 * providers before the first activity, starts each app with fresh static state, and Google's web
 * services answer from this machine. Tests also wait here for work that ends on the main looper.
 */
public class Host {

    public static void boot() throws Exception {
        // Robolectric keeps one class loader for many tests, so the app's statics live on.
        HomeActivity.CarID = null;
        HomeActivity.carName = null;
        HomeActivity.CarImageLink = null;
        HomeActivity.User_ID = null;
        HomeActivity.CarMileage = 0;
        MyTripFragment.markerDetails.clear();
        MyTripFragment.routesDataList.clear();
        MyTripFragment.currentPolyline = null;
        MyTripFragment.is_routes_completed = false;
        MyTripFragment.tripComplete = false;
        MyMarkersList.markerlist.clear();
        MyMarkersList.complete_clear = false;
        MyMarkersList.hide_button_check = false;
        MyMarkersList.cancel_dialog = false;
        MyMarkersList.selected_route_counter = false;
        MarkersAdapter.markerList = null;
        // The phone's shared storage holds its public Pictures folder.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        MapsWebServer.start();
    }

    /** Runs the main looper until the condition holds, giving background threads time (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** What the database holds at the path, read as the app reads it. */
    public static <T> T read(String path, Class<T> type) throws InterruptedException {
        AtomicReference<DataSnapshot> snapshot = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot.set(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        waitFor(() -> snapshot.get() != null);
        return type == DataSnapshot.class ? type.cast(snapshot.get()) : snapshot.get().getValue(type);
    }

    /** A picture as the gallery hands it over: a content: URI of an image file. */
    public static Uri picture(String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return FileProvider.getUriForFile(context, "com.emp.movementplanner.fileprovider", file);
    }

    /** The launcher's start of HomeActivity with a saved login of the user uid. */
    public static HomeActivity home(String uid) throws Exception {
        picture("me");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        new SharedPreference(RuntimeEnvironment.getApplication()).WriteLoginStatus("Asha", Uri.fromFile(photo).toString(), uid);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> true);
        // The person turns down the trips screen's location prompt.
        shadowOf(home).getNextStartedActivityForResult();
        answer(home, shadowOf(home).getNextStartedActivity(), false);
        return home;
    }

    /** Picks the drawer menu item and returns the screen that frame_layout then shows. */
    public static Fragment open(HomeActivity home, int item) throws Exception {
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(item));
        waitFor(() -> true);
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Clicks the photo button, chooses the gallery in the "Add Photo!" dialog and hands back the picture. */
    public static void gallery(Activity activity, View button, String picture) throws Exception {
        button.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(picture)));
        waitFor(() -> true);
    }

    /**
     * Clicks the photo button and chooses "Take Photo" on a phone with a camera app. The first
     * time the phone asks for the camera, and nothing may start before the person allows it.
     * Returns the camera's start.
     */
    public static Intent camera(Activity activity, View button) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        ShadowActivity screen = shadowOf(activity);
        while (screen.getNextStartedActivityForResult() != null || screen.getNextStartedActivity() != null) {
            // forgets what was started before
        }
        button.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        if (app.checkSelfPermission(Manifest.permission.CAMERA) != 0) {
            waitFor(() -> true);
            screen.getNextStartedActivityForResult();
            Intent prompt = screen.getNextStartedActivity();
            assertNull(screen.peekNextStartedActivity());
            answer(activity, prompt, true);
        }
        screen.getNextStartedActivity();
        return screen.getNextStartedActivityForResult().intent;
    }

    /** The person's answer to the phone's permission prompt that the app started. */
    public static void answer(Activity activity, Intent prompt, boolean allow) throws Exception {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        waitFor(() -> true);
    }

    /** The camera's answer: the picture written where it was asked to, or cancelled when null. */
    public static void snap(Activity activity, Intent camera, String picture) throws Exception {
        if (picture != null) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(picture.getBytes());
            }
        }
        shadowOf(activity).receiveResult(camera, picture != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        waitFor(() -> true);
    }

    /** A car as an earlier add wrote it: its photo (a gallery JPEG) in Storage and its record. */
    public static CarData car(String uid, String id, String name, String mileage) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/CarData/" + id + "/jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(name.getBytes());
        }
        CarData car = new CarData(name, "Model " + name, id, Uri.fromFile(photo).toString(), mileage);
        FirebaseDatabase.getInstance().getReference("Car Details").child(uid).child(id).setValue(car);
        return car;
    }
}
