package com.emp.movementplanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
