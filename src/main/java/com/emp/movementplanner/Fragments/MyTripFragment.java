/*
 * Shows the user's live position on a map, lets the user drop destination pins, and records each
 * driven leg of a trip to Firebase. Confirmed pins go into the static markerDetails list, named by
 * reverse geocoding or by a searched place. Starting a ride sorts the pins by straight-line
 * distance and opens MyMarkersList. While MyMarkersList.selected_route_counter is set, each
 * location fix redraws driving directions to the head pin, adds travelled metres and checks for
 * arrival within 100 m. Ending a leg sums every stored leg and rewrites one TripData node per
 * trip; fixes come from GoogleApiClient while started and from "Location Update" broadcasts while
 * paused.
 */
package com.emp.movementplanner.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.emp.movementplanner.Adapter.MarkersAdapter;
import com.emp.movementplanner.Fragments.DialogueFragments.CarRouteDetails;
import com.emp.movementplanner.Fragments.DialogueFragments.MyMarkersList;
import com.emp.movementplanner.HomeActivity;
import com.emp.movementplanner.Maps.DirectionsJSONParser;
import com.emp.movementplanner.Models.markerDetail;
import com.emp.movementplanner.R;
import com.emp.movementplanner.Service.MyService;
import com.emp.movementplanner.UserClass.RoutesData;
import com.emp.movementplanner.UserClass.TripData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map, fused-location and GoogleApiClient callback target, so every fix from the
 * client lands in onLocationChanged, and marker clicks come back through onMarkerClick once
 * onMapReady registers it.
 */
public class MyTripFragment extends Fragment implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,GoogleMap.OnMarkerClickListener {
    /**
     * Request code for the fragment's own permission request in checkPermissions;
     * onRequestPermissionsResult acts only on this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    FloatingActionButton open_maps, pointer, start_ride, search_bar,GPS_BTN;
    Button ok_btn, cancel_btn, cancel_trip, cancel_ride, end_route;
    RelativeLayout message,search_bar_layout;
    private MarkerOptions place1, place2,targetplace;
    private GoogleMap mMap;
    LocationRequest locationRequest;
    GoogleApiClient mGoogleApiClient;
    /**
     * Request code passed when onConnected asks the activity for fine location; this fragment's
     * onRequestPermissionsResult does not branch on it.
     */
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Confirmed destination pins, appended by the OK button and sorted by start_ride. Being
     * static, the list outlives this fragment instance. Each finished leg removes the entry at
     * marker_index together with the one in MarkersAdapter.markerList, so both lists must stay in
     * the same order.
     */
    public static List<markerDetail> markerDetails = new ArrayList<>();
    markerDetail mMarkerDetail;
    /**
     * Route line for the leg being driven. ParserTask replaces it on every directions result, and
     * the end of a leg removes it and sets it to null. open_maps launches navigation only while it
     * is non-null.
     */
    public static Polyline currentPolyline = null;
    /**
     * Every recorded leg, appended when a leg ends with a car set. Trip totals are summed over the
     * whole list, so each entry's distance, fuel and time must stay parseable numbers.
     */
    public static List<RoutesData> routesDataList = new ArrayList<>();
    public static boolean is_routes_completed = false;
    /**
     * True once a Firebase push key has been made for the trip under way. It is cleared only when
     * the last pin is reached, so later legs reuse the same Trip_ID.
     */
    public static boolean tripComplete = false;
    String intent_marker_location="";
    /**
     * True while a draggable target pin waits for OK or Cancel. The pointer button and map taps do
     * nothing while it is set, so only one of those pending pins exists at a time.
     */
    boolean markerActive = false;

    /**
     * Place picked in the autocomplete overlay. When it is set, OK takes the title and address
     * from the search and skips the geocoding request; OK clears it afterwards.
     */
    private Place searchedPlace = null;
    String locationName="";
    String location_address;
    /**
     * marker1 is the user's position, marker2 the last fixed destination pin added, and
     * targetmarker the draggable pin awaiting confirmation.
     */
    Marker marker1 = null, marker2 = null,targetmarker=null;
    /**
     * Lets onLocationChanged move the camera to the user once; see the check after the first-fix
     * block.
     */
    Boolean zooming = true;
    /**
     * Leg start and end as millisecond values that keep only a time of day; see getStartTime.
     */
    long start_time, end_time;
    int marker_created_counter = 0;
    Bundle bundle;
    String total_time;
    String current_place_name;
    String dest_place_name;
    /**
     * Request code that links startAutocompleteActivity to onActivityResult.
     */
    private int request_code = 1001;
    String Route_ID, Trip_ID;
    DatabaseReference databaseReference;
    public String TAG = "PLaceKiran";

    /**
     * Output slot for Location.distanceBetween. Element 0 holds the metres from the current target
     * pin to marker1 and is tested against 100 for arrival.
     */
    float[] destResult = new float[1];
    /**
     * Set when the first directions request of a leg is sent, and cleared when the completion
     * dialog is acknowledged. While it is set, onMarkerClick consumes clicks on every marker.
     */
    boolean rideStartNodeletion = false;
    boolean is_reached = false;
    /**
     * True means the next routed fix is the first of a leg. That fix sends directions, shows the
     * trip buttons, dismisses the waiting dialog and records the start place and time, then sets
     * this false.
     */
    boolean skipExceptfirst = true;
    String distance = "";
    String duration = "";
    /**
     * Metres driven on the current leg. It is an int, so each compound += of a float distance
     * truncates the sum: 100 plus a 12.7 m step gives 112.
     */
    int totalDistance = 0;
    /**
     * Marks that the next routed fix starts a new distance chain; it is reset when a leg is
     * recorded.
     */
    boolean firstTimeDistance = true;
    Location prevLocation,currLocation;
    /**
     * Limits the detach and attach rebuild after a granted permission to once per fragment
     * instance.
     */
    boolean checkpermissonFlag = true;
    Location onpause_location;
    /**
     * Receiver for location broadcasts while paused; built lazily in onPause and reused after
     * that.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set when a target pin is shown. While it is true, fixes without an active route do not
     * re-show the pointer button.
     */
    boolean is_button_visible = false;
    String current_marker_id;
    String target_marker_id;
    /**
     * Index of the current target in markerDetails and MarkersAdapter.markerList. It stays 0 here,
     * so each leg targets the head of the list sorted by distance.
     */
    int marker_index = 0;
    String startingAddress;
    String tripDate;
    /**
     * Legs of the trip under way, written with every TripData update and cleared when the last pin
     * is reached.
     */
    List<RoutesData> tripRoutes = new ArrayList<>();
    /**
     * Set by the first recorded leg of a trip so that startingAddress and tripDate keep that leg's
     * values; cleared together with tripRoutes.
     */
    Boolean startingAddressFlag = false;

    LatLng latLng;
    /**
     * Volley queue for reverse geocoding, created on the first OK and stopped in onDestroy.
     */
    RequestQueue queue;
    /**
     * Binds the views, starts the location client and the map, and wires every button. Most
     * buttons stay hidden until the first fix reaches onLocationChanged. The pin, ride and leg
     * state that these handlers change lives in the fields above.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mytrips, container, false);
        setHasOptionsMenu(true);

        databaseReference = FirebaseDatabase.getInstance().getReference();
        bundle=getArguments();
        open_maps = view.findViewById(R.id.open_maps);
        pointer = view.findViewById(R.id.pointer);
        start_ride = view.findViewById(R.id.start_ride);
        end_route = view.findViewById(R.id.endroute_btn);
        ok_btn = view.findViewById(R.id.ok_btn);
        cancel_btn = view.findViewById(R.id.cancel_btn);
        cancel_trip = view.findViewById(R.id.cancel_trip);
        cancel_ride = view.findViewById(R.id.cancel_ride);
        search_bar = view.findViewById(R.id.search_bar);
        message = view.findViewById(R.id.message_layout_target);
        search_bar_layout = view.findViewById(R.id.search_bar_layout);
        GPS_BTN=view.findViewById(R.id.gps_btn);
        // Hidden until onLocationChanged gets a first fix and has a position marker to work from.
        pointer.hide();
        start_ride.hide();
        GPS_BTN.hide();

        // The client is built and starts connecting before permissions are asked. Once connected,
        // onConnected starts updates if a location permission is already granted.
        setUpGClient();

        checkPermissions();


        // Updates are asked for every 2 s at high accuracy. Each fix drives onLocationChanged,
        // which also re-requests directions while a route is active.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady later sets mMap, which every marker and camera call in this class relies on.
        mapFragment.getMapAsync(this);

        // The Places SDK must be initialised before createClient or the autocomplete intent are
        // used.
        Places.initialize(getContext(),getResources().getString(R.string.google_maps_key));

        search_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAutocompleteActivity();
            }
        });

        // Starts a pending pin on the user's current position. The pin is added only when marker1
        // exists, but the confirm buttons are shown either way.
        pointer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!markerActive) {
                    markerActive = true;
                    pointer.hide();
                    is_button_visible = true;
                    start_ride.hide();
                    ok_btn.setVisibility(View.VISIBLE);
                    cancel_btn.setVisibility(View.VISIBLE);
                    message.setVisibility(View.VISIBLE);

                    if (marker1 != null) {
                        pointer.hide();
                        targetplace = new MarkerOptions().position(new LatLng(marker1.getPosition().latitude, marker1.getPosition().longitude)).draggable(true).icon(bitmapDescriptorFromVector(getContext(), R.drawable.ic_icon34));
                        targetmarker=mMap.addMarker(targetplace);
                        target_marker_id=targetmarker.getId();
                        CameraUpdate update = CameraUpdateFactory.newLatLng(targetmarker.getPosition());
                        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
                        mMap.moveCamera(update);
                        mMap.animateCamera(zoom);
                    }
                }
            }
        });

        // Confirms the pending pin. A fixed pin replaces it, and a markerDetail gets its position,
        // its id and its straight-line distance from marker1 in metres, which is the later sort
        // key. A tapped pin is named by reverse geocoding and then a place-details lookup, both
        // asynchronous; a searched pin uses the place already fetched. The detail joins
        // markerDetails only when these succeed.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                float[] result = new float[1];
                place2 = new MarkerOptions().position(new LatLng(targetmarker.getPosition().latitude, targetmarker.getPosition().longitude)).draggable(false).icon(bitmapDescriptorFromVector(getContext(), R.drawable.marker));
                marker2=mMap.addMarker(place2);

                       // The time and formatters are captured at the click and used later in the
                       // callbacks, so the stored time is when OK was pressed, not when the lookup
                       // returned.
                       Date c = Calendar.getInstance().getTime();
                        // Dates are formatted as weekday name, comma, short month, day and
                        // four-digit year; times as a 24-hour clock followed by the AM/PM marker.
                        SimpleDateFormat date = new SimpleDateFormat("EEEE,MMM d yyyy");
                        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss aaa");
                        String formattedDate = date.format(c);

                        mMarkerDetail = new markerDetail();
                        mMarkerDetail.setLat(marker2.getPosition().latitude);
                        mMarkerDetail.setLng(marker2.getPosition().longitude);
                        mMarkerDetail.setMarker_id(marker2.getId());
                        Location.distanceBetween(marker1.getPosition().latitude, marker1.getPosition().longitude, marker2.getPosition().latitude, marker2.getPosition().longitude, result);
                        mMarkerDetail.setDistance(result[0]);
                 if (searchedPlace==null) {

                     if (queue == null) {
                         queue = Volley.newRequestQueue(getContext());
                     }
                     // Reverse-geocoding request for the pin's coordinates through the Geocoding
                     // web service, using the same key as the map.
                     String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + marker2.getPosition().latitude + ","
                             + marker2.getPosition().longitude + "&key=" + getResources().getString(R.string.google_maps_key);
                     StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                 @Override
                                 public void onResponse(String response) {
                                     try {
                                         // Only the first geocoding result is used. An empty
                                         // "results" array makes JSONArray.get throw
                                         // JSONException, which is caught below: the
                                         // destination is not saved and its fixed pin goes.
                                         JSONArray jsonarr = new JSONObject(response).getJSONArray("results");
                                         JSONObject obj = new JSONObject(jsonarr.get(0).toString());
                                         dest_place_name = obj.getString("formatted_address");
                                         String placeId = obj.getString("place_id");
                                         // The place_id from geocoding is resolved through Places
                                         // to get a name for the pin's title. The destination text
                                         // stays the geocoder's formatted address.
                                         PlacesClient placesClient = Places.createClient(getContext());
                                         // Specify the fields to return.
                                         List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place
                                                 .Field.OPENING_HOURS, Place.Field.PHONE_NUMBER, Place.Field.TYPES);


                                         // Construct a request object, passing the place ID and fields array.
                                         final FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId, placeFields);
                                         // Without fine location the handler returns here. marker2
                                         // stays on the map, nothing is saved, and the confirm
                                         // buttons stay shown with markerActive still true.
                                         if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                             return;
                                         }
                                         Task<FetchPlaceResponse> placeTask = placesClient.fetchPlace(request);

                                         placeTask.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                                             @Override
                                             public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                                                 // Completes the confirmation. The detail is stored,
                                                 // the draggable pin is removed while marker2 stays
                                                 // as the fixed pin, and the pin controls return to
                                                 // idle so a new pin can be started.
                                                 Log.i(TAG, "Robin_getDestPlaceName  tasker: " + fetchPlaceResponse.getPlace());

                                                 locationName=fetchPlaceResponse.getPlace().getName();
                                                 location_address=fetchPlaceResponse.getPlace().getAddress();

                                                 mMarkerDetail.setDestination((dest_place_name));
                                                 mMarkerDetail.setTimedate(date.format(c));
                                                 mMarkerDetail.setTime(time.format(c));
                                                 mMarkerDetail.setTitle(locationName);
                                                 markerDetails.add(mMarkerDetail);
                                                 marker_created_counter++;
                                                 if(markerDetails.size()!=0){
                                                     start_ride.show();
                                                 }

                                                 pointer.show();
                                                 ok_btn.setVisibility(View.GONE);
                                                 cancel_btn.setVisibility(View.GONE);
                                                 message.setVisibility(View.GONE);
                                                 targetmarker.remove();
                                                 locationName="";
                                                 location_address="";
                                                 markerActive=false;

                                             }
                                         });

                                         // A failed lookup is only logged. The detail is not
                                         // stored and the confirm controls stay as they are.
                                         placeTask.addOnFailureListener(new OnFailureListener() {
                                             @Override
                                             public void onFailure(Exception e) {
                                                 Log.i(TAG, "Robin_getDestPlaceName: " + e.getMessage());
                                             }
                                         });
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                         marker2.remove();
                                         Toast.makeText(getContext(), "Address not found", Toast.LENGTH_SHORT).show();
                                     }
                                 }
                             }, new Response.ErrorListener() {
                                 @Override
                                 public void onErrorResponse(VolleyError error) {
                                     // Network or HTTP errors are only logged. marker2 stays, and
                                     // the pending pin is neither saved nor cleared.
                                     Log.i(TAG, "Robin_getDestPlaceName  tasker: " + error.getLocalizedMessage());
                                 }
                             }

                     );
                     queue.add(request);
                 }else {
                     mMarkerDetail.setDestination((location_address));
                     mMarkerDetail.setTimedate(date.format(c));
                     mMarkerDetail.setTime(time.format(c));
                     mMarkerDetail.setTitle(searchedPlace.getName());
                     markerDetails.add(mMarkerDetail);
                     marker_created_counter++;
                     if(markerDetails.size()!=0){
                         start_ride.show();
                     }

                     pointer.show();
                     ok_btn.setVisibility(View.GONE);
                     cancel_btn.setVisibility(View.GONE);
                     message.setVisibility(View.GONE);
                     targetmarker.remove();
                     // Clearing these makes the next pin go through reverse geocoding unless
                     // another search is made.
                     searchedPlace=null;
                     location_address="";
                     markerActive=false;
                 }


            }
        });

        // Sorts the confirmed pins in place by the distance stored at confirmation, smallest
        // first. Index 0 is therefore the nearest as measured then, not from the current position.
        // It then opens MyMarkersList; routing starts once MyMarkersList.selected_route_counter is
        // set, which onLocationChanged checks on every fix.
        start_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order the markers by distance
                if(markerDetails.size()!=0) {

                    try {
                        Collections.sort(markerDetails, new Comparator<markerDetail>() {
                            @Override
                            public int compare(markerDetail o1, markerDetail o2) {
                                return Double.compare(o1.getDistance(), o2.getDistance());
                            }


                        });
                        FragmentManager fm = getFragmentManager();
                        MyMarkersList markersDialog = new MyMarkersList();
                        markersDialog.show(fm, "TV_tag");
                        search_bar_layout.setVisibility(View.GONE);
                        cancel_trip.setVisibility(View.VISIBLE);
                        cancel_ride.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.e("Error", e.getMessage());
                    }
                }
            }
        });


        // Discards the pending pin without storing anything. The start button comes back if
        // confirmed pins remain.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                markerActive=false;
                pointer.show();
                message.setVisibility(View.GONE);
                ok_btn.setVisibility(View.GONE);
                cancel_btn.setVisibility(View.GONE);

                if(markerDetails.size()!=0) {
                    start_ride.show();
                }
               targetmarker.remove();
            }
        });

        // Ends the current leg where the user is. With no car set, the head pin is dropped without
        // a record, the map is reset to the position marker, and a "Cancel Routes..." dialog is
        // left for the next fix to dismiss. Otherwise the leg is recorded, summed into the trip
        // and written to Firebase, and the user is then asked to continue or told the trip is
        // done.
        cancel_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (HomeActivity.CarID == null) {
                    Toast.makeText(getContext(), "You have no car yet , please add car first...", Toast.LENGTH_SHORT).show();
                    end_route.setVisibility(View.GONE);
                    MarkersAdapter.markerList.remove(marker_index);
                    markerDetails.remove(marker_index);
                    if (currentPolyline != null) {
                        currentPolyline.remove();
                        currentPolyline = null;
                    }
                    add_dialog();
                    mMap.clear();
                    marker1 = mMap.addMarker(place1);
                    pointer.show();
                } else {

                    RoutesData routeData = new RoutesData();
                    // Geocoding is synchronous. On failure the end point is left empty.
                    getDestPlaceName(marker1.getPosition().latitude, marker1.getPosition().longitude);
                    // Both times come from getStartTime and getEndTime; getTotalTime turns their
                    // gap into whole minutes, stored as the leg time.
                    getEndTime();
                    getTotalTime(start_time, end_time);

                    routeData.setStartpoint(current_place_name);
                    routeData.setEndpoint(dest_place_name);
                    routeData.setTime(total_time);
                    // totalDistance is in metres. For example, 2350 m gives a distance of 2.35,
                    // and fuel is 2.35 / CarMileage written with four decimals and a decimal
                    // point whatever the phone's language, as the sums below parse it back.
                    routeData.setDistance(String.valueOf(totalDistance * 0.001));
                    routeData.setFuel(String.format(Locale.US, "%.4f", (totalDistance * 0.001) / HomeActivity.CarMileage));
                    // The leg must be in routesDataList before the sums below, which include it.
                    routesDataList.add(routeData);
                    // Resetting here makes the first routed fix of the next leg start a new
                    // distance chain from zero.
                    totalDistance = 0;
                    firstTimeDistance = true;
                    // Removing index marker_index from both lists together keeps them aligned, and
                    // the next leg then targets the new head.
                    MarkersAdapter.markerList.remove(marker_index);
                    markerDetails.remove(marker_index);
                    if (currentPolyline != null) {
                        currentPolyline.remove();
                        currentPolyline = null;
                    }
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat date = new SimpleDateFormat("EEEE,MMM d yyyy");
                    SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss aaa");

                    double distance = 0;
                    double fuel = 0;
                    int time1 = 0;
                    // Trip totals are summed over every leg stored in routesDataList. For legs of
                    // 2.35 and 1.2 km with times 27 and 14, distance is 3.55 and time1 is 41. A
                    // time that is not a whole-number string would throw NumberFormatException
                    // here.
                    for (int i = 0; i < routesDataList.size(); i++) {

                        distance += Double.valueOf(routesDataList.get(i).getDistance());
                        fuel += Double.valueOf(routesDataList.get(i).getFuel());
                        time1 += Integer.valueOf(routesDataList.get(i).getTime());

                    }
                    // One push key is made per trip. Every leg rewrites the same
                    // Routes/User_ID/CarID/Trip_ID node with all legs collected in tripRoutes.
                    if (!tripComplete) {
                        Trip_ID = databaseReference.push().getKey();
                        tripComplete = true;
                    }
                    // Each leg record carries its own finish timestamp, while the trip keeps the
                    // first leg's timestamp as tripDate.
                    RoutesData rd = new RoutesData(routeData.getTime(), routeData.getStartpoint(), routeData.getEndpoint(), routeData.getDistance(), routeData.getFuel()
                            , date.format(c) + " " + time.format(c));

                    tripRoutes.add(rd);
                    if (!startingAddressFlag) {
                        startingAddress = current_place_name;
                        tripDate = date.format(c) + " " + time.format(c);
                        startingAddressFlag = true;
                    }
                    // The trip's end point is this leg's end, so each rewrite moves the trip
                    // destination forward.
                    TripData td = new TripData(startingAddress, dest_place_name, String.valueOf(time1), String.format(Locale.US, "%.4f", distance), String.format(Locale.US, "%.4f", fuel), tripDate, tripRoutes);

                    databaseReference.child("Routes").child(HomeActivity.User_ID).child(HomeActivity.CarID).child(Trip_ID).setValue(td);
                    // Remaining pins in MyMarkersList.markerlist decide between continuing the
                    // trip and finishing it. On YES, routing resumes: selected_route_counter and
                    // skipExceptfirst make the next fix send directions to the new head pin. The
                    // waiting dialog is stored in MyMarkersList.directionAlert so that fix can
                    // dismiss it.
                    if (MyMarkersList.markerlist.size() != 0) {
                        FragmentManager fm = getFragmentManager();
                        CarRouteDetails routeDetailsDialog = new CarRouteDetails();
                        routeDetailsDialog.show(fm, "TV_tag");
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Continue to next ride!");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "YES",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setMessage("Making route for your destination! Please wait...");
                                        builder.setCancelable(false);
                                        MyMarkersList.directionAlert = builder.create();
                                        MyMarkersList.directionAlert.show();
                                        end_route.setVisibility(View.GONE);
                                        MyMarkersList.selected_route_counter = true;
                                        skipExceptfirst = true;
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert_dialog = builder.create();
                        alert_dialog.show();
                    } else {
                        startingAddressFlag = false;
                        tripRoutes.clear();
                        tripComplete = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("You have completed all your routes!");
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    // OK clears the map back to the position marker and shows the
                                    // leg details dialog.
                                    public void onClick(DialogInterface dialog, int id) {
                                        rideStartNodeletion = false;
                                        start_ride.hide();
                                        end_route.setVisibility(View.GONE);
                                        pointer.show();
                                        mMap.clear();
                                        marker1 = mMap.addMarker(place1);

                                        FragmentManager fm = getFragmentManager();
                                        CarRouteDetails routeDetailsDialog = new CarRouteDetails();
                                        routeDetailsDialog.show(fm, "TV_tag");
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert_dialog = builder.create();
                        alert_dialog.show();
                        is_routes_completed = true;
                    }
                }
                // These resets run at once in every branch, before any dialog answer, so routing
                // stays off until YES sets the flag again.
                cancel_trip.setVisibility(View.GONE);
                cancel_ride.setVisibility(View.GONE);
                MyMarkersList.selected_route_counter = false;
                skipExceptfirst = true;

            }
        });

        // Records the leg with the same steps as cancel_trip. In the no-car branch it also stops
        // MyService. The routing flags are not reset at the end here; the arrival check, which
        // shows this button, has already reset them.
        end_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (HomeActivity.CarID==null) {

                    // Stops the service that open_maps starts, before the leg is discarded.
                    Objects.requireNonNull(getContext()).stopService(new Intent(getActivity(), MyService.class));

                    Toast.makeText(getContext(),"You have no car yet , please add car first...",Toast.LENGTH_SHORT).show();
                    end_route.setVisibility(View.GONE);
                    MarkersAdapter.markerList.remove(marker_index);
                    markerDetails.remove(marker_index);
                    if (currentPolyline!=null) {
                        currentPolyline.remove();
                        currentPolyline=null;
                    }
                    add_dialog();
                    mMap.clear();
                    marker1 = mMap.addMarker(place1);
                    pointer.show();

                }else {
                    RoutesData routeData = new RoutesData();
                    getDestPlaceName(marker1.getPosition().latitude, marker1.getPosition().longitude);
                    getEndTime();
                    getTotalTime(start_time, end_time);

                    routeData.setStartpoint(current_place_name);
                    routeData.setEndpoint(dest_place_name);
                    routeData.setTime(total_time);
                    routeData.setDistance(String.valueOf(totalDistance * 0.001));
                    routeData.setFuel(String.format(Locale.US, "%.4f", (totalDistance * 0.001) / HomeActivity.CarMileage));
                    routesDataList.add(routeData);
                    totalDistance = 0;
                    firstTimeDistance = true;
                    MarkersAdapter.markerList.remove(marker_index);
                    markerDetails.remove(marker_index);
                    if (currentPolyline!=null) {
                        currentPolyline.remove();
                        currentPolyline=null;
                    }
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat date = new SimpleDateFormat("EEEE,MMM d yyyy");
                    SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss aaa");

                    double distance = 0;
                    double fuel = 0;
                    int time1 = 0;
                    for (int i = 0; i < routesDataList.size(); i++) {

                        distance += Double.valueOf(routesDataList.get(i).getDistance());
                        fuel += Double.valueOf(routesDataList.get(i).getFuel());
                        time1 += Integer.valueOf(routesDataList.get(i).getTime());

                    }
                    if (!tripComplete) {
                        Trip_ID = databaseReference.push().getKey();
                        tripComplete = true;
                    }
                    RoutesData rd = new RoutesData(routeData.getTime(),routeData.getStartpoint(),routeData.getEndpoint(),routeData.getDistance(),routeData.getFuel()
                            ,date.format(c)+" "+time.format(c));

                        tripRoutes.add(rd);
                    if(!startingAddressFlag){
                        startingAddress=current_place_name;
                        tripDate=date.format(c)+" "+time.format(c);
                        startingAddressFlag=true;
                    }
                    TripData td = new TripData(startingAddress, dest_place_name, String.valueOf(time1),String.format(Locale.US, "%.4f",distance),String.format(Locale.US, "%.4f",fuel),tripDate,tripRoutes);

                    databaseReference.child("Routes").child(HomeActivity.User_ID).child(HomeActivity.CarID).child(Trip_ID).setValue(td);
                    if (MyMarkersList.markerlist.size() != 0) {

                        FragmentManager fm = getFragmentManager();
                        CarRouteDetails routeDetailsDialog = new CarRouteDetails();
                        routeDetailsDialog.show(fm, "TV_tag");
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Continue to next ride!");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "YES",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setMessage("Making route for your destination! Please wait...");
                                        builder.setCancelable(false);
                                        MyMarkersList.directionAlert = builder.create();
                                        MyMarkersList.directionAlert.show();
                                        end_route.setVisibility(View.GONE);
                                        MyMarkersList.selected_route_counter = true;
                                        skipExceptfirst = true;
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert_dialog = builder.create();
                        alert_dialog.show();
                    } else {
                        if (MyMarkersList.markerlist.size() == 0) {
                            startingAddressFlag = false;
                            tripRoutes.clear();
                            tripComplete = false;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage("You have completed all your routes!");
                            builder.setCancelable(true);
                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            rideStartNodeletion = false;
                                            start_ride.hide();
                                            end_route.setVisibility(View.GONE);
                                            pointer.show();
                                            mMap.clear();
                                            marker1 = mMap.addMarker(place1);

                                            FragmentManager fm = getFragmentManager();
                                            CarRouteDetails routeDetailsDialog = new CarRouteDetails();
                                            routeDetailsDialog.show(fm, "TV_tag");
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert_dialog = builder.create();
                            alert_dialog.show();
                        }
                    }
                }
            }
        });

        // Recentres on the position marker at zoom 16; nothing happens before the first fix.
        GPS_BTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(marker1!=null){
                    CameraUpdate update1 = CameraUpdateFactory.newLatLng(new LatLng(marker1.getPosition().latitude, marker1.getPosition().longitude));
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
                    mMap.moveCamera(update1);
                    mMap.animateCamera(zoom);
                }

            }
        });
        // Hands the head pin to the Google Maps app as a navigation target and starts MyService.
        // The check on currentPolyline means this works only once directions for a leg have been
        // drawn.
        open_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentPolyline != null) {

                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + markerDetails.get(0).getLat() + "," + markerDetails.get(0).getLng());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                    Objects.requireNonNull(getContext()).startService(new Intent(getActivity(),MyService.class));
                }
            }
        });

        // After confirmation, switches HomeActivity to its first drawer item and marks it checked.
        // This handler leaves the stored pins and trip state as they are.
        cancel_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(getContext());
                builder.setMessage("Cancel Ride!");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                HomeActivity activity = (HomeActivity) getActivity();
                                activity.onNavigationItemSelected(activity.navigationView.getMenu().getItem(0));
                                activity.navigationView.getMenu().getItem(0).setChecked(true);
                                Toast.makeText(getContext(), "Ride Cancelled!", Toast.LENGTH_SHORT).show();

                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert_dialog = builder.create();
                alert_dialog.show();
            }
        });
        setupBannerAds(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is created once, registered on every pause and unregistered on resume.
        // Updates arriving as "Location Update" broadcasts are fed through onLocationChanged, so
        // distance and arrival keep being tracked.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver () {


                // Rebuilds a Location from the Latitude and Longitude extras. getDouble returns
                // 0.0 for a missing extra, so a broadcast lacking either value, or with a
                // coordinate of exactly 0, is skipped.
                @Override
                public void onReceive(Context context, Intent intent) {
                    onpause_location = new Location("gps");
                    Double onPause_lat = 0.0, onPause_lng = 0.0;
                    Log.v("Distance", "Meters : " + totalDistance);
                    onPause_lat = intent.getExtras().getDouble("Latitude");
                    onPause_lng = intent.getExtras().getDouble("Longitude");
                    if (onPause_lng != 0 && onPause_lat != 0) {
                        onpause_location.setLatitude(onPause_lat);
                        onpause_location.setLongitude(onPause_lng);
                        onLocationChanged(onpause_location);
                    }
                }
            };
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getContext(), broadcastReceiver, new IntentFilter("Location Update"), ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    /**
     * Stops broadcast delivery while the fragment is in the foreground. If arrival was detected
     * meanwhile, the service is stopped and the arrival message is repeated once, then is_reached
     * is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (broadcastReceiver != null) {
            getContext().unregisterReceiver(broadcastReceiver);
        }

        if(is_reached==true) {
            Log.v("Location Disconnected", "Disconnected");
            Objects.requireNonNull(getContext()).stopService(new Intent(getActivity(), MyService.class));
            Toast.makeText(getContext(), "You have reached your destination!", Toast.LENGTH_LONG).show();
            is_reached = false;
        }
    }

    /**
     * Stops the Volley queue and removes the receiver when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
        // A pause registered the receiver last.
        if (broadcastReceiver != null) {
            getContext().unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Enters the pin-confirmation state at a given position rather than at marker1, zooming to 15.
     * It is used for a location passed in the fragment arguments and for a searched place. The
     * draggable pin is added only once marker1 exists.
     */
    private void showIntentMarker(LatLng location){
        pointer.hide();
        is_button_visible = true;
        start_ride.hide();
        ok_btn.setVisibility(View.VISIBLE);
        cancel_btn.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);

        Log.i("robin","robina im here");

        if (marker1 != null) {
            Log.i("robin","robina im here in marker");
            pointer.hide();
            targetplace = new MarkerOptions().position(new LatLng(location.latitude, location.longitude)).draggable(true).icon(bitmapDescriptorFromVector(getContext(), R.drawable.ic_icon34));
            targetmarker=mMap.addMarker(targetplace);
            target_marker_id=targetmarker.getId();
            CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(location.latitude, location.longitude));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
            mMap.moveCamera(update);
            mMap.animateCamera(zoom);
            Log.i("robin","robina im here in marker end");
        } else {
            Log.i("robin","robina im never make it to marker");
        }
    }

    /**
     * Handles every fix, whether from the client or from the paused-state broadcast. In order, it
     * settles the dialogs and map redraws requested by MyMarkersList flags, places or moves the
     * position marker, and then, while a route is selected, refreshes directions, adds travelled
     * distance and tests for arrival.
     */
    @Override
    public void onLocationChanged(Location location) {
        CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);


        if(markerDetails.size()==0){
            start_ride.hide();
        }
        // Dismisses the dialog shown by add_dialog, which stays up until this next fix.
        if(MyMarkersList.cancel_dialog){
            MyMarkersList.cleaning.dismiss();
            MyMarkersList.cancel_dialog = false;
        }
        // Redraws after a full map clear. mMap.clear removes every marker and line, so only the
        // position marker from place1 and the confirmed pins are put back.
        if(MyMarkersList.complete_clear){
            mMap.clear();
            marker1 = mMap.addMarker(place1);
            if(markerDetails.size() != 0){
                for(int i=0;i<markerDetails.size();i++) {
                    place2 = new MarkerOptions().position(new LatLng(markerDetails.get(i).getLat(), markerDetails.get(i).getLng())).draggable(false).icon(bitmapDescriptorFromVector(getContext(), R.drawable.marker));
                    marker2=mMap.addMarker(place2);
                }
            }
            MyMarkersList.complete_clear=false;
        }

        // First fix: the position marker is created and the hidden buttons are shown. The
        // arguments may carry Marker_location as "lat,lng"; for "12.5,77.6" the pin goes to
        // LatLng(12.5, 77.6). Parse errors are logged, and the string is then left as it was read.
        if (marker1 == null) {
            pointer.show();
            open_maps.show();
            start_ride.show();
            GPS_BTN.show();
            // place1 is kept so the position marker can be added back after each mMap.clear.
            place1 = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title("My position");
            marker1 = mMap.addMarker(place1);
            current_marker_id=marker1.getId();
            intent_marker_location=bundle.getString("Marker_location");

            if(intent_marker_location!=null) {
                if (!intent_marker_location.equals("")) {
                    String[] latlong = intent_marker_location.split(",");
                    try {
                        Log.i("robin","robina im in try block  ");
                        LatLng latLng = new LatLng(Double.valueOf(latlong[0]), Double.valueOf(latlong[1]));
                        Log.i("robin","robina recieved latlong: "+latLng.toString());
                        showIntentMarker(latLng);
                        // Nulling the string here also blocks the one-off camera move below, so
                        // the view stays on the passed-in pin.
                        intent_marker_location=null;
                    } catch (Exception e) {
                        Log.i("robin", "robina error: " + e);
                    }
                } else {
                    Log.i("robin","robina error:intent_marker_location is blank  ");
                }
            }else {
                Log.i("robin","robina error:intent_marker_location is null  ");
                mMap.animateCamera(zoom);
            }

        } else {
            // Later fixes move the existing marker instead of adding a new one.
            marker1.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            update = CameraUpdateFactory.newLatLng(new LatLng(marker1.getPosition().latitude, marker1.getPosition().longitude));
        }
        // The camera follows the user at most once, and only when the argument was present but
        // empty or unparsable. A missing argument zooms in place above, and a shown pin has
        // already nulled the string.
        if (zooming == true && intent_marker_location!=null) {
            mMap.moveCamera(update);
            mMap.animateCamera(zoom);
            zooming = false;
        }

        // Routing is active while MyMarkersList.selected_route_counter is set.
        if (MyMarkersList.selected_route_counter) {
            String url;
            // First fix of a leg: besides requesting directions, it dismisses the waiting dialog
            // in MyMarkersList.directionAlert and records the start place by synchronous geocoding
            // and the start time.
            if(skipExceptfirst) {
                url = getDirectionsUrl(marker1.getPosition(), markerDetails.get(marker_index).getLat(), markerDetails.get(marker_index).getLng());
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.execute(url);
                start_ride.show();
                pointer.hide();
                cancel_trip.setVisibility(View.VISIBLE);
                cancel_ride.setVisibility(View.VISIBLE);
                rideStartNodeletion = true;
                MyMarkersList.directionAlert.dismiss();
                skipExceptfirst = false;
                getCurrentPlaceName(marker1.getPosition().latitude, marker1.getPosition().longitude);
                getStartTime();

                CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(marker1.getPosition().latitude, marker1.getPosition().longitude), 15);
                mMap.animateCamera(mCameraUpdate);
                Log.i("robin","robina im in zoom 2  ");
            }
            else {
                // Later fixes request fresh directions from the current position each time, about
                // every 2 s, and zoom in to 20. With no pins left, only the pointer comes back.
                if(markerDetails.size()!=0) {
                    url = getDirectionsUrl(marker1.getPosition(), markerDetails.get(marker_index).getLat(), markerDetails.get(marker_index).getLng());
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.execute(url);

                    CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(marker1.getPosition().latitude, marker1.getPosition().longitude), 20);
                    mMap.animateCamera(mCameraUpdate);
                    Log.i("robin","robina im in zoom 3  ");
                }else {
                    pointer.show();
                }
            }

            // Distance is chained from fix to fix. The first fix adds 0, as prev and curr are the
            // same point; fixes that are then 30 m and 40 m apart add 30 and 40, giving 70 in
            // whole metres (see totalDistance).
            if(markerDetails.size()!=0) {
                Location.distanceBetween(markerDetails.get(marker_index).getLat(), markerDetails.get(marker_index).getLng(), marker1.getPosition().latitude, marker1.getPosition().longitude, destResult);

                if (firstTimeDistance) {
                    prevLocation = location;
                    currLocation = location;
                    firstTimeDistance = false;
                    totalDistance += prevLocation.distanceTo(location);
                } else if (!firstTimeDistance) {
                    prevLocation = currLocation;
                    currLocation = location;
                    totalDistance += prevLocation.distanceTo(location);
                }
                // Within 100 m of the target the leg stops routing. The flags are reset for the
                // next leg and End Route is shown. is_reached lets onResume repeat the message and
                // stop the service if the fragment was in the background.
                if (destResult[0] < 100) {
                    MyMarkersList.selected_route_counter = false;
                    skipExceptfirst = true;
                    cancel_trip.setVisibility(View.GONE);
                    cancel_ride.setVisibility(View.GONE);
                    end_route.setVisibility(View.VISIBLE);
                    start_ride.show();
                    is_reached = true;
                    Toast.makeText(getContext(), "You have reached your destination!", Toast.LENGTH_LONG).show();

                }
            }
        } else {

            // Outside routing, the pointer comes back unless a pin has been shown.
            if(!is_button_visible){
                pointer.show();
            }
        }

        // When hide_button_check is set, the next fix hides the trip buttons and shows the
        // pointer, then clears the flag.
        if(MyMarkersList.hide_button_check){
            pointer.show();
            cancel_trip.setVisibility(View.GONE);
            cancel_ride.setVisibility(View.GONE);
            MyMarkersList.hide_button_check=false;
        }
    }

    /**
     * Reverse-geocodes a point into current_place_name, the start of the leg.
     * Geocoder.getFromLocation blocks the calling thread, here the main thread, until the lookup
     * finishes.
     */
    public void getCurrentPlaceName(double lati, double longi) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        try {
            // At most one result is requested. A null list or an empty list is caught below and
            // leaves current_place_name empty.
            addresses = geocoder.getFromLocation(lati, longi, 1); // Here 1 represents the max number of results returned

            current_place_name = addresses.get(0).getAddressLine(0);

        } catch (IOException | NullPointerException | IndexOutOfBoundsException e) {
            current_place_name = "";
        }

    }

    /**
     * Same lookup as getCurrentPlaceName, but it writes dest_place_name, which serves as both the
     * leg end and the trip end.
     */
    public void getDestPlaceName(double lati, double longi) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        try {
            // A failed lookup leaves dest_place_name empty, not the previous leg's end.
            addresses = geocoder.getFromLocation(lati, longi, 1); // Here 1 represents the max number of results returned
            Log.i(TAG, "Robin_getDestPlaceName: "+addresses.get(0));

            dest_place_name = addresses.get(0).getAddressLine(0);

        } catch (IOException | NullPointerException | IndexOutOfBoundsException e) {
            dest_place_name = "";
        }

    }

    /**
     * Fetches full details for a place chosen in autocomplete, which carries only its id and name,
     * then shows the confirmation pin at its coordinates. The address is kept for OK, while the
     * name is taken from the autocomplete place.
     */
    private void loadNearByPlaces(Place location) {
        // Create a new Places client instance.
        PlacesClient placesClient = Places.createClient(getContext());
        // Specify the fields to return.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.OPENING_HOURS, Place.Field.PHONE_NUMBER, Place.Field.TYPES);
        if (location != null) {
            // Construct a request object, passing the place ID and fields array.
            final FetchPlaceRequest request = FetchPlaceRequest.newInstance(location.getId(), placeFields);
            // Without fine location nothing is fetched and no pin appears, although searchedPlace
            // stays set.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            Task<FetchPlaceResponse> placeTask = placesClient.fetchPlace(request);

            placeTask.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                @Override
                public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                    Log.i(TAG, "Robin_getDestPlaceName  tasker: " + fetchPlaceResponse.getPlace());

                    locationName=location.getName();
                    location_address=fetchPlaceResponse.getPlace().getAddress();
                    showIntentMarker(fetchPlaceResponse.getPlace().getLatLng());
                }
            });
            placeTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.i(TAG, "Robin_getDestPlaceName: " + e.getMessage());
                }
            });
        } else {
            Toast.makeText(getContext(), "Place is null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the current time as a 12-hour time string and parses it back. start_time therefore
     * keeps only the time of day, to the second, on the parser's default date. A parse failure is
     * swallowed and leaves the previous value.
     */
    public void getStartTime() {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("hh:mm:ss aa");
            Date cDate = Calendar.getInstance().getTime();
            String now = parser.format(cDate);
            Date startTime = parser.parse(now);
            start_time = startTime.getTime();
        } catch (Exception e) {
        }

    }

    /**
     * Same as getStartTime, but for end_time. Both must use the same pattern for their difference
     * to be the elapsed time of day.
     */
    public void getEndTime() {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("hh:mm:ss aa");
            Date cDate = Calendar.getInstance().getTime();
            String now = parser.format(cDate);
            Date endTime = parser.parse(now);
            end_time = endTime.getTime();
        } catch (Exception e) {
        }
    }

    /**
     * Turns the gap between two times into total_time, in whole minutes. Example: 10:15:00 AM to
     * 10:42:30 AM is 1,650,000 ms, giving 0 hours and 27 minutes, so "27"; the seconds are
     * dropped.
     */
    public void getTotalTime(long time1, long time2) {

        // Math.abs makes the argument order irrelevant.
        long diff = time1 - time2;

        diff = Math.abs(diff);

        long diffHours = diff / (60 * 60 * 1000);
        int diffInMin = (int) (diff / (60 * 1000)) % 60;
        int diffInSec = (int) (diff / (1000)) % 60;

        // total_time is the whole minutes, hours included, as a plain integer string, because the
        // summing loops read every stored route time back with Integer.valueOf.
        total_time = String.valueOf(diffHours * 60 + diffInMin);
    }

    /**
     * Returning true consumes the click, so the map shows no info window and does not recentre.
     * This applies to the position marker, the pending pin, and every marker while a ride is
     * active; other pins get the default behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return marker.getId().equalsIgnoreCase(current_marker_id) || rideStartNodeletion || marker.getId().equalsIgnoreCase(target_marker_id);
    }

    /**
     * Stores the map and registers the click, drag and tap handlers. The built-in location button
     * is off because GPS_BTN recentres instead. If neither location permission is held yet, the
     * method returns before the drag and tap handlers are set. The rebuild after a grant in
     * onRequestPermissionsResult calls onCreateView again, which asks for the map anew.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        mMap.setOnMarkerClickListener(this);
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        mMap.setMyLocationEnabled(true);

        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                Log.e("mapDrag","DragStart : "+marker.getPosition());
            }

            // Only the pending pin is created draggable, so this copies the dropped position back
            // to targetmarker, which OK then reads.
            @Override
            public void onMarkerDragEnd(Marker marker) {
                targetmarker.setPosition(new LatLng(marker.getPosition().latitude,marker.getPosition().longitude));
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                Log.e("mapDrag","Drag : "+marker.getPosition());
            }
        });
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // A map tap starts a pending pin where the user tapped, unless one is already
                // waiting.
                if(!markerActive) {
                    markerActive=true;
                    pointer.hide();
                    is_button_visible = true;
                    start_ride.hide();
                    ok_btn.setVisibility(View.VISIBLE);
                    cancel_btn.setVisibility(View.VISIBLE);
                    message.setVisibility(View.VISIBLE);
                    pointer.hide();
                    targetplace = new MarkerOptions().position(new LatLng(latLng.latitude, latLng.longitude)).draggable(true).icon(bitmapDescriptorFromVector(getContext(), R.drawable.ic_icon34));
                    targetmarker=mMap.addMarker(targetplace);
                    target_marker_id=targetmarker.getId();

                }

            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                Log.i("MAP", "the index of this element is: ");
            }
        });

    }
    /**
     * Loads the banner in R.id.adView. A load failure shows its error code in a toast as well as
     * in the log. Nothing loads if the fragment has no context.
     */
    public void  setupBannerAds(View view){
        if(getContext()!=null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = view.findViewById(R.id.adView);
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d("ADMOB_ERROR_CODE", "ad loaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    Toast.makeText(getContext(), "admob error code: " + errorCode, Toast.LENGTH_SHORT).show();
                    Log.d("ADMOB_ERROR_CODE", "admob error code: " + errorCode);
                }

                @Override
                public void onAdOpened() {
                    Log.d("ADMOB_ERROR_CODE", "admob onAdOpened ");
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                }
            });
        }
    }
    /**
     * Builds a driving Directions API JSON request from a start point to a destination. For origin
     * 12.5,77.6 and destination 12.6,77.7 the query is
     * origin=12.5,77.6&destination=12.6,77.7&sensor=false&mode=driving, followed by the key.
     */
    private String getDirectionsUrl(LatLng latLng, double destLat, double destLong) {

        // Origin of route
        String str_origin = "origin=" + latLng.latitude + "," + latLng.longitude;

        // Destination of route
        String str_dest = "destination=" + destLat + "," + destLong;

        // Sensor flag and travel mode
        String sensor = "sensor=false&mode=driving";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters + "&key=" + getString(R.string.google_maps_key);

        Log.i("URL", url);
        return url;
    }

    /**
     * Reads the whole response body as one string; readLine drops the line breaks, which JSON
     * parsing does not need. Any failure during the request is logged and returns an empty string.
     * The stream and connection are closed in the finally block.
     */
    private String downloadUrl(String strUrl) throws IOException {

        String data = "";
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(strUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }

            data = stringBuffer.toString();

            reader.close();

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {

            if (inputStream != null) {
                inputStream.close();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return data;
    }

    /**
     * Parses the directions JSON off the main thread with DirectionsJSONParser and draws the
     * result as a blue geodesic line. Each route is a list of maps: the first two entries hold the
     * distance and duration text, kept in the fields of those names, and the rest hold lat and
     * lng.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {


        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jsonObject;
            List<List<HashMap<String, String>>> routes = new ArrayList<>();

            // Empty or malformed JSON is caught here and leaves an empty route list.
            try {
                jsonObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser directionsJSONParser = new DirectionsJSONParser();

                routes = directionsJSONParser.parse(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

            ArrayList<LatLng> points;
            PolylineOptions polylineOptions = new PolylineOptions();

            // polylineOptions is rebuilt for each route, so when several routes come back only the
            // last one is drawn. With no routes, a line with no points replaces the current one.
            for (int i = 0; i < result.size(); i++) {

                points = new ArrayList<>();
                polylineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    if (j == 0) {
                        distance = point.get("distance");
                        continue;
                    } else if (j == 1) {
                        duration = point.get("duration");
                        continue;
                    }

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }

                polylineOptions.addAll(points);
                polylineOptions.width(16);
                polylineOptions.color(Color.BLUE);
                polylineOptions.geodesic(true);
            }
            // The previous line is removed before the new one is added, so currentPolyline tracks
            // at most one route line.
            if (currentPolyline != null) {
                currentPolyline.remove();
                currentPolyline = mMap.addPolyline(polylineOptions);

            } else {
                currentPolyline = mMap.addPolyline(polylineOptions);
            }

        }
    }

    /**
     * Fetches the directions JSON on a background thread, then hands it to a new ParserTask. Each
     * fix during routing starts one such pair.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Opens the Places autocomplete overlay, asking only for id and name. The choice comes back
     * through onActivityResult with request_code.
     */
    private void startAutocompleteActivity() {
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).build(getContext());


        startActivityForResult(intent, request_code);
    }

    /**
     * A chosen place is kept in searchedPlace and its details are fetched to show a pin. Errors
     * and cancellation are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == request_code) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                searchedPlace=place;
                Log.i(TAG, "Robin_getDestPlaceName: "+place.toString());
                loadNearByPlaces(place);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, "Robin_getDestPlaceName: "+status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Robin_getDestPlaceName: Cancelled");
            }
        }
    }

    /**
     * Once the client connects, starts fused updates to this fragment with the settings in
     * locationRequest. Without either location permission, it asks the activity for fine location
     * and returns; updates then begin only when onConnected runs again with permission held.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {


        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    //Runtime code for request of permission
    private void checkPermissions() {
        // Asks for fine and coarse location through the fragment, so the answer comes to
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    /**
     * When the first requested permission, fine location, is granted, it checks the device
     * location settings. The first time only, it also detaches and reattaches this fragment so its
     * view and map are rebuilt with the permission held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationChecker(mGoogleApiClient, getActivity());
                    if (checkpermissonFlag) {

                        getFragmentManager()
                                .beginTransaction()
                                .detach(MyTripFragment.this)
                                .attach(MyTripFragment.this)
                                .commit();
                        checkpermissonFlag = false;

                    }

                }
                break;
        }
    }

    /**
     * Shows the failure reason to the user; no retry is made here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(getContext(), "onConnectionFailed: \n" + connectionResult.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Asks Play services whether the device settings satisfy a high-accuracy request at 5 s. If
     * the user can change them, the system dialog opens through the activity with request code
     * 1000; every other status is ignored.
     */
    public static void locationChecker(GoogleApiClient mGoogleApiClient, final Activity activity) {


        // Creating and Configuring Location Settings Request
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5 * 1000);      // 5 seconds, in milliseconds
        locationRequest.setFastestInterval(5 * 1000); // 5 second, in milliseconds

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());

        // Handling callback result from Location Settings request
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                Status status = result.getStatus();
                LocationSettingsStates state = result.getLocationSettingsStates();


                switch (status.getStatusCode()) {

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        //Code to show Dialog Box for Enable Location
                        // Show the dialog by calling startResolutionForResult().
                        try {
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                        }

                        break;
                }

            }
        });
    }

    /**
     * Builds the client for the location API only, with this fragment as connection and failure
     * callback, and starts connecting. The connect in onStart does nothing while the client is
     * already connecting or connected.
     */
    private synchronized void setUpGClient() {

        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    /**
     * Disconnecting stops the fused updates to this fragment. While stopped, fixes arrive only
     * through the broadcast receiver registered in onPause.
     */
    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }


    /**
     * Draws a vector drawable into a bitmap at its intrinsic size, because marker icons are
     * supplied as bitmaps.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Shows a non-cancelable "Cancel Routes..." dialog and keeps it in MyMarkersList.cleaning with
     * cancel_dialog set, so the next fix in onLocationChanged dismisses it.
     */
    public void add_dialog(){
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());
        builder.setMessage("Cancel Routes...");
        builder.setCancelable(false);
        MyMarkersList.cleaning = builder.create();
        MyMarkersList.cancel_dialog=true;
        MyMarkersList.cleaning.show();
    }
    /**
     * Converts degrees to radians: 180 gives π, and 90 gives π/2.
     */
    public double rad(double x) {
        return x * Math.PI / 180;
    }







}
