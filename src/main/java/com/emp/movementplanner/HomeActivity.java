/*
 * Main screen after sign-in: a navigation drawer whose header shows the user's name, photo and a
 * spinner of their cars, plus a frame_layout container into which drawer choices swap the trip,
 * cars, add-car, settings and car-details fragments. The user id comes from launch extras, else
 * from shared preferences; with neither, control passes to MainPageActivity. A live listener on
 * "Car Details"/U_ID fills the spinner, and picking a car copies its id, mileage and image link
 * into static fields before refresh_fragment rebuilds the screen that Tag names. Drawer swaps and
 * trip rebuilds first clear trip state held statically in MyTripFragment, MarkersAdapter and
 * MyMarkersList.
 */
package com.emp.movementplanner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.emp.movementplanner.Adapter.MarkersAdapter;
import com.emp.movementplanner.Fragments.AddCarFragment;
import com.emp.movementplanner.Fragments.CarDetailsFragment;
import com.emp.movementplanner.Fragments.DialogueFragments.MyMarkersList;
import com.emp.movementplanner.Fragments.MyCarsFragment;
import com.emp.movementplanner.Fragments.MyTripFragment;
import com.emp.movementplanner.Fragments.SettingsFragment;
import com.emp.movementplanner.SharedPrefs.SharedPreference;
import com.emp.movementplanner.UserClass.CarData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemSelectedListener {

    /**
     * Replaced in onCreate by the launch extras, so it may become null; refresh_fragment below API
     * N reuses it as the argument bundle.
     */
    Bundle b = new Bundle();
    /**
     * CarID, carName, CarImageLink and User_ID are written by onItemSelected once a spinner choice
     * is matched to a stored car. Tag is the code of the screen in the container: "1" trips, "2"
     * cars, "3" add car, "4" settings, "5" car details.
     */
    public static String CarID, carName, Tag, CarImageLink, User_ID;
    /**
     * Mileage of the selected car, passed to the trip fragment as "C_Mileage"; it stays 0 in a new
     * process until a car is matched.
     */
    public static int CarMileage;
    TextView Name;
    ImageView photo,carimagedata;
    /**
     * Two instances over the application context: sharedPrefsConfig is only used to clear prefs on
     * logout, and sharedPreference is only used to read the stored user when there are no extras.
     */
    SharedPreference sharedPrefsConfig, sharedPreference;
    ProgressBar progressBar, image_loader;
    String User_Name, U_ID;
    Uri Image_Link;
    ActionBarDrawerToggle toggle;
    DrawerLayout drawerLayout;
    public NavigationView navigationView;
    Toolbar toolbar;
    Spinner spinner;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference;
    /**
     * Kept so onDestroy can detach the listener that onCreate registers on databaseReference.
     */
    ValueEventListener carsListener;
    /**
     * Car names shown by the spinner, in the order the snapshot returns the children; cleared and
     * refilled on each data change.
     */
    List<String> list = new ArrayList<String>();
    /**
     * carData holds the last record read while filling the spinner; selectedCarData holds the
     * record last compared in onItemSelected, which is the match when one is found.
     */
    CarData carData,selectedCarData;
    /**
     * Created and loaded once in onCreate; loadADD shows it only when the load has finished.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // The request runs in the background; until it completes, loadADD only logs and the drawer
        // action goes ahead without an ad.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        sharedPrefsConfig = new SharedPreference(getApplicationContext());
        sharedPreference = new SharedPreference(getApplicationContext());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationView = findViewById(R.id.nav_view);
        // The car spinner, user name, photo and both progress bars live in the drawer's first
        // header view, not in the activity layout, so they are looked up through it.
        View view = navigationView.getHeaderView(0);
        Name = view.findViewById(R.id.username_data);
        photo = view.findViewById(R.id.user_image_data);
        carimagedata = view.findViewById(R.id.car_image_place);
        progressBar = view.findViewById(R.id.loadimage);
        spinner = view.findViewById(R.id.show_cars);
        image_loader = view.findViewById(R.id.progress_image_status);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer);
        // The toggle ties the drawer to the action bar home button; syncState sets its indicator
        // to the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        b = getIntent().getExtras();

        // Extras from the launching activity take priority over stored prefs; a missing "User
        // Image" leaves Image_Link null, and set_data then skips the photo load.
        if (b != null) {
            User_Name = b.getString("User ID");
            String imageimg = b.getString("User Image");
            if (imageimg != null) {
                Image_Link = Uri.parse(imageimg);
            }
            U_ID = b.getString("U_ID");
            set_data(User_Name, Image_Link);
        } else {
            // No extras, so fall back to the stored login; a null stored uid means nobody is
            // signed in.
            U_ID = sharedPreference.get_uid();
            if (U_ID == null) {
                startActivity(new Intent(HomeActivity.this, MainPageActivity.class));
                finish();
                // Returning stops onCreate here, so nothing below runs with a null user id.
                return;
            }
            Image_Link = Uri.parse(sharedPreference.get_image());
            User_Name = sharedPreference.get_userid();
            set_data(User_Name, Image_Link);
        }
        // This runs only on first creation. After recreation the fragment manager restores the
        // previous fragment, and replacing it here would drop its restored state. Tag comes back
        // from the saved state, as a new process starts with it null.
        if (savedInstanceState == null) {
            // On first creation CarID and CarMileage still hold whatever earlier code set in this
            // process, or null and 0 in a new one, until the spinner selection refreshes the
            // fragment.
            Bundle send_info = new Bundle();
            send_info.putString("U_ID", U_ID);
            send_info.putString("C_ID", CarID);
            send_info.putInt("C_Mileage", CarMileage);
            send_info.putString("Marker_location", handleIntent());
            // Trips is the start screen, matching the checked drawer item set just below.
            Tag = "1";
            Fragment someFragment = new MyTripFragment();
            someFragment.setArguments(send_info);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, someFragment).commit(); // give your fragment container id in first parameter
            navigationView.setCheckedItem(R.id.my_trips);
        } else {
            Tag = savedInstanceState.getString("Tag");
        }

        //Get the Data from the data segment for Spinner
        databaseReference = database.getReference("Car Details").child(U_ID);
        // Fires once with the current data and again on every change under the user's node, until
        // onDestroy removes it.
        carsListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first keeps each refresh from appending names a second time.
                list.clear();
                for (DataSnapshot postsnapshot : dataSnapshot.getChildren()) {
                    carData = postsnapshot.getValue(CarData.class);
                    list.add(carData.Car_Name());
                }
                ArrayAdapter<String> array = new ArrayAdapter<>(HomeActivity.this.getApplicationContext(), R.layout.color_spinner, list);
                array.setDropDownViewResource(R.layout.spinner_dropdownitem);
                // A new non-empty adapter gives the spinner a selection, which reaches
                // onItemSelected and loads that car; an empty list leaves no selection and the car
                // fields unchanged.
                spinner.setAdapter(array);
                spinner.setOnItemSelectedListener(HomeActivity.this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so refresh_fragment, run again when the spinner reselects a car,
        // still rebuilds the screen that was showing.
        outState.putString("Tag", Tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (carsListener != null) {
            // Detaching stops later database changes from updating the spinner of a destroyed
            // activity.
            databaseReference.removeEventListener(carsListener);
        }
    }

    /**
     * Returns the value of the q parameter of a geo view intent, else an empty string. For
     * "geo:0,0?q=Some+Place" the split gives ["geo:0,0", "Some+Place"], so "Some+Place" is
     * returned, and "geo:0,0?z=5&q=a=b" gives "a=b". It always reads the launching intent, so
     * every rebuilt trip screen gets the same location again.
     */
    public String handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        String u="";
        // Only a view intent whose data has the geo scheme carries a location; any other launch,
        // such as from the sign-in screen, yields an empty string.
        if (Intent.ACTION_VIEW.equals(action)) {
            if (data != null && "geo".equals(data.getScheme())) {
                String uri = data.toString();
                Log.i("jordan", "jordana recieved uri: " + uri);
                if(uri!=null){
                    // A geo uri without a query has no "q=" part
                    String[] parts = uri.split("[?&]q=", 2);
                    if (parts.length > 1) {
                        // Cuts the value at the next parameter, so for "geo:0,0?q=Park&z=10" only
                        // "Park" is kept; the value is returned still encoded.
                        u = parts[1].split("&")[0];
                        Log.i("jordan", "jordana recieved uri: " + u);
                    }
                }
                    // Reached for every geo uri, so a geo uri without q also gives an empty
                    // string.
                    return u;
            } else {
                Log.i("jordan", "jordana recieved uri data: null");
            }
        } else {
            Log.i("jordan", "jordana recieved : null");
        }
        return "";
    }


    /**
     * Called from the trips and logout drawer items; shows the loaded interstitial, otherwise only
     * logs and the caller continues.
     */
    public void loadADD(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Fills the drawer header with the user's name and photo; the progress bar stays up until
     * Glide reports success or failure.
     */
    public void set_data(String username, Uri imageuri) {
        photo.setBackgroundResource(android.R.color.transparent);
        progressBar.setVisibility(View.VISIBLE);
        Name.setText(username);
        if (imageuri != null) {
            Glide.with(this).load(imageuri.toString())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide apply its own failure handling to the
                            // photo view as well.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(photo);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer; other items go to
        // the default handling.
        if (toggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every case clears the static trip data (marker details, marker list, routes, the route
        // flag) and removes the polyline from the map before swapping, so the next screen does not
        // inherit the previous trip. Only the trips and logout items try to show the interstitial.
        switch (item.getItemId()) {
            case R.id.my_trips: {
                loadADD();

                if(MyTripFragment.markerDetails!=null)
                    MyTripFragment.markerDetails.clear();
                if(MarkersAdapter.markerList!=null)
                    MarkersAdapter.markerList.clear();
                if(MyTripFragment.currentPolyline!=null){
                    MyTripFragment.currentPolyline.remove();
                    MyTripFragment.currentPolyline = null;
                }
                if(MyTripFragment.routesDataList!=null)
                    MyTripFragment.routesDataList.clear();
                MyMarkersList.selected_route_counter =false;

                // Same arguments as the first-creation trip fragment in onCreate, using the car
                // fields from the latest spinner match.
                Tag = "1";
                Bundle send_info = new Bundle();
                send_info.putString("U_ID", U_ID);
                send_info.putString("C_ID", CarID);
                send_info.putInt("C_Mileage", CarMileage);
                send_info.putString("Marker_location", handleIntent());
                Fragment someFragment = new MyTripFragment();
                someFragment.setArguments(send_info);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, someFragment).commit(); // give your fragment container id in first parameter
                break;
            }
            case R.id.my_cars: {
                if(MyTripFragment.markerDetails!=null)
                    MyTripFragment.markerDetails.clear();
                if(MarkersAdapter.markerList!=null)
                    MarkersAdapter.markerList.clear();
                if(MyTripFragment.currentPolyline!=null){
                    MyTripFragment.currentPolyline.remove();
                    MyTripFragment.currentPolyline = null;
                }
                if(MyTripFragment.routesDataList!=null)
                    MyTripFragment.routesDataList.clear();
                MyMarkersList.selected_route_counter =false;

                // Tags "2" to "5" only pass the user id; refresh_fragment acts on tags "1" and "2"
                // only, so a car change on the other screens leaves them as they are.
                Tag = "2";
                Bundle send_info = new Bundle();
                send_info.putString("U_ID", U_ID);
                Fragment someFragment = new MyCarsFragment();
                someFragment.setArguments(send_info);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, someFragment).commit();
                break;
            }
            case R.id.add_cars: {
                if(MyTripFragment.markerDetails!=null)
                    MyTripFragment.markerDetails.clear();
                if(MarkersAdapter.markerList!=null)
                    MarkersAdapter.markerList.clear();
                if(MyTripFragment.currentPolyline!=null){
                    MyTripFragment.currentPolyline.remove();
                    MyTripFragment.currentPolyline = null;
                }
                if(MyTripFragment.routesDataList!=null)
                    MyTripFragment.routesDataList.clear();
                MyMarkersList.selected_route_counter =false;

                Tag = "3";
                Bundle send_info = new Bundle();
                send_info.putString("U_ID", U_ID);
                Fragment someFragment = new AddCarFragment();
                someFragment.setArguments(send_info);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, someFragment).commit();
                break;
            }
            case R.id.settings: {
                if(MyTripFragment.markerDetails!=null)
                    MyTripFragment.markerDetails.clear();
                if(MarkersAdapter.markerList!=null)
                    MarkersAdapter.markerList.clear();
                if(MyTripFragment.currentPolyline!=null){
                    MyTripFragment.currentPolyline.remove();
                    MyTripFragment.currentPolyline = null;
                }
                if(MyTripFragment.routesDataList!=null)
                    MyTripFragment.routesDataList.clear();
                MyMarkersList.selected_route_counter =false;

                Tag = "4";
                Bundle send_info = new Bundle();
                send_info.putString("U_ID", U_ID);
                Fragment someFragment = new SettingsFragment();
                someFragment.setArguments(send_info);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, someFragment).commit();
                break;
            }

            case R.id.car_details: {
                if(MyTripFragment.markerDetails!=null)
                    MyTripFragment.markerDetails.clear();
                if(MarkersAdapter.markerList!=null)
                    MarkersAdapter.markerList.clear();
                if(MyTripFragment.currentPolyline!=null){
                    MyTripFragment.currentPolyline.remove();
                    MyTripFragment.currentPolyline = null;
                }
                if(MyTripFragment.routesDataList!=null)
                    MyTripFragment.routesDataList.clear();
                MyMarkersList.selected_route_counter =false;

                Tag = "5";
                Bundle send_info = new Bundle();
                send_info.putString("U_ID", U_ID);
                Fragment someFragment = new CarDetailsFragment();
                someFragment.setArguments(send_info);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, someFragment).commit();
                break;
            }
            case R.id.logout: {
                loadADD();

                if(MyTripFragment.markerDetails!=null)
                    MyTripFragment.markerDetails.clear();
                if(MarkersAdapter.markerList!=null)
                    MarkersAdapter.markerList.clear();
                if(MyTripFragment.currentPolyline!=null){
                    MyTripFragment.currentPolyline.remove();
                    MyTripFragment.currentPolyline = null;
                }
                if(MyTripFragment.routesDataList!=null)
                    MyTripFragment.routesDataList.clear();
                MyMarkersList.selected_route_counter =false;

                // Clears the stored prefs, so a later launch without extras depends on get_uid to
                // decide whether onCreate sends the user back to MainPageActivity.
                sharedPrefsConfig.remove_prefs();
                Intent startpage = new Intent(this, MainPageActivity.class);
                // finish only marks the activity to close, so the following startActivity and
                // toast still run from this method.
                finish();
                startActivity(startpage);
                Toast.makeText(this, "Logout Successfully!", Toast.LENGTH_LONG).show();
                break;
            }
        }
        // Runs for every item, including ids no case matches; returning true shows the item as
        // selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
        // The spinner shows names only, so the chosen name is the key for finding the car record
        // below.
        final String value = adapterView.getItemAtPosition(position).toString();
        image_loader.setVisibility(View.VISIBLE);
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference("Car Details").child(U_ID);
        // Reads the user's cars once rather than using carData, which only holds the last record
        // read while filling the spinner.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                boolean check = dataSnapshot.hasChildren();
                if (check) {
                    // The first record whose Car_Name equals the chosen text wins; with two cars
                    // both named "Car A", the earlier child in snapshot order is used.
                    for (DataSnapshot postsnapshot : dataSnapshot.getChildren()) {
                        selectedCarData = postsnapshot.getValue(CarData.class);
                        if (selectedCarData.Car_Name().equals(value)) {
                            set_image(selectedCarData);
                            // These static fields feed the arguments that refresh_fragment builds;
                            // if no record matches, they keep the previous car's values.
                            CarID = selectedCarData.Car_Id;
                            CarMileage = Integer.valueOf(selectedCarData.Mileage);
                            CarImageLink = selectedCarData.Image_Link;
                            User_ID = U_ID;
                            break;
                        }
                    }
                    // Set and refreshed even when no record matched, so the screen is rebuilt with
                    // the old car's id and mileage.
                    carName = value;
                    refresh_fragment();
                } else {
                    // The user has no cars under their node, so the car image is blanked; the
                    // image loader shown above is not hidden on this path.
                    carimagedata.setBackgroundResource(android.R.color.transparent);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Rebuilds the visible screen after a car change: tag "1" gets a new trip fragment with the
     * current car id and mileage after clearing the static trip state, tag "2" gets a new cars
     * list, and any other tag is left alone.
     */
    public void refresh_fragment() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Tag.equals("1")) {
                if(MyTripFragment.markerDetails!=null)
                    MyTripFragment.markerDetails.clear();
                if(MarkersAdapter.markerList!=null)
                    MarkersAdapter.markerList.clear();
                if(MyTripFragment.currentPolyline!=null){
                    MyTripFragment.currentPolyline.remove();
                    MyTripFragment.currentPolyline = null;
                }
                if(MyTripFragment.routesDataList!=null)
                    MyTripFragment.routesDataList.clear();
                MyMarkersList.selected_route_counter =false;

                // A fresh bundle for each rebuild, so no keys carry over from earlier fragments.
                Bundle send_info = new Bundle();
                send_info.putString("U_ID", U_ID);
                send_info.putString("C_ID", CarID);
                send_info.putInt("C_Mileage", CarMileage);
                send_info.putString("Marker_location", handleIntent());
                Fragment someFragment = new MyTripFragment();
                someFragment.setArguments(send_info);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, someFragment).commit();
            }
            if (Tag.equals("2")) {
                Bundle send_info = new Bundle();
                send_info.putString("U_ID", U_ID);
                Fragment someFragment = new MyCarsFragment();
                someFragment.setArguments(send_info);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, someFragment).commit();
            }
        } else {
            // Launched without extras, so there is no bundle to reuse
            if (b == null) {
                b = new Bundle();
            }
            if (Tag.equals("1")) {
                if(MyTripFragment.markerDetails!=null)
                    MyTripFragment.markerDetails.clear();
                if(MarkersAdapter.markerList!=null)
                    MarkersAdapter.markerList.clear();
                if(MyTripFragment.currentPolyline!=null){
                    MyTripFragment.currentPolyline.remove();
                    MyTripFragment.currentPolyline = null;
                }
                if(MyTripFragment.routesDataList!=null)
                    MyTripFragment.routesDataList.clear();
                MyMarkersList.selected_route_counter =false;

                // On this path the bundle is the launch extras, so the fragment also receives keys
                // such as "User ID"; the same Bundle instance is handed to every fragment built
                // here, and the keys put here accumulate on it.
                b.putString("U_ID", U_ID);
                b.putString("C_ID", CarID);
                b.putInt("C_Mileage", CarMileage);
                b.putString("Marker_location", handleIntent());
                Fragment someFragment = new MyTripFragment();
                someFragment.setArguments(b);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, someFragment).commit();
            }
            if (Tag.equals("2")) {
                b.putString("U_ID", U_ID);
                Fragment someFragment = new MyCarsFragment();
                someFragment.setArguments(b);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, someFragment).commit();
            }
        }
    }

    /**
     * Loads the car's picture into the drawer header; the image loader shown by onItemSelected is
     * hidden when Glide reports either outcome.
     */
    public void set_image(CarData carData) {
        Glide.with(this).load(carData.ImageLink())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        image_loader.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        image_loader.setVisibility(View.GONE);
                        // Returning false leaves Glide to set the loaded drawable on carimagedata
                        // itself.
                        return false;
                    }
                })
                .into(carimagedata);
    }

}
