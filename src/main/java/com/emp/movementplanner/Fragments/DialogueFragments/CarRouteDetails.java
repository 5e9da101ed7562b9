/*
 * Shows a full-screen, slightly see-through dialog that totals the distance, fuel and time of
 * every entry in the shared MyTripFragment.routesDataList and lists the routes through
 * RouteDetailsAdapter. It also reads the current car's name, mileage and image once from Firebase,
 * under "Car Details", then the user ID, then the car ID. The totals are read only in
 * onCreateView, so the shared route list has to be filled before the dialog is shown. When the
 * dialog pauses and no markers remain, the shared route list is emptied.
 */
package com.emp.movementplanner.Fragments.DialogueFragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.emp.movementplanner.Adapter.RouteDetailsAdapter;
import com.emp.movementplanner.Fragments.MyTripFragment;
import com.emp.movementplanner.HomeActivity;
import com.emp.movementplanner.R;
import com.emp.movementplanner.UserClass.CarData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class CarRouteDetails extends DialogFragment {

    RecyclerView recyclerView;
    RouteDetailsAdapter routeDetailsAdapter;
    TextView carname, car_average;
    ImageView carimage;
    ProgressBar imageprogress;

    CircularProgressIndicator dist, min, fuel;
    TextView dist_text, min_text, fuel_text;


    /**
     * The totals are fields that start at zero only when the instance is created, so a second
     * onCreateView on the same instance adds onto the earlier sums.
     */
    double total_fuel = 0, total_distance = 0;
    int total_time = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogue_car_route_detail, container);
        recyclerView = view.findViewById(R.id.routes_details);

        carname = view.findViewById(R.id.carname);
        car_average = view.findViewById(R.id.caraverage);
        carimage = view.findViewById(R.id.carimage);
        imageprogress = view.findViewById(R.id.loadimage_progress);

        dist = view.findViewById(R.id.dist_progress);
        min = view.findViewById(R.id.time_progress);
        fuel = view.findViewById(R.id.petrol_progress);

        dist_text = view.findViewById(R.id.dist_text);
        min_text = view.findViewById(R.id.time_text);
        fuel_text = view.findViewById(R.id.fuel_text);


        // The sums run over every route in the shared list; an empty list leaves all three totals
        // at zero.
        for (int i = 0; i < MyTripFragment.routesDataList.size(); i++) {
            total_distance = total_distance + Double.valueOf(MyTripFragment.routesDataList.get(i).getDistance());
            total_fuel = total_fuel + Double.valueOf(MyTripFragment.routesDataList.get(i).getFuel());
            total_time = total_time + Integer.valueOf(MyTripFragment.routesDataList.get(i).getTime());
        }

        // Every indicator uses a fixed maximum of 10000, so a total above that shows as a full
        // ring. The distance is cast to int, which drops the fraction: a total of 4.75 gives
        // progress 4. The indicator's own text is made transparent so that only the separate label
        // shows, formatted to four decimals as "4.7500".
        dist.setMaxProgress(10000);
        dist.setCurrentProgress((int) total_distance);
        dist.setTextColor(Color.TRANSPARENT);
        dist_text.setText(String.format("%.4f", total_distance));


        min.setMaxProgress(10000);
        min.setCurrentProgress(total_time);
        min.setTextColor(Color.TRANSPARENT);
        min_text.setText(total_time+"");

        fuel.setMaxProgress(10000);
        fuel.setCurrentProgress(total_fuel);
        fuel.setTextColor(Color.TRANSPARENT);
        fuel_text.setText(String.format("%.4f", total_fuel));

        // The spinner stays visible until Glide reports either success or failure; each of the two
        // listener callbacks hides it.
        imageprogress.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        routeDetailsAdapter = new RouteDetailsAdapter(getContext());
        recyclerView.setAdapter(routeDetailsAdapter);

        getDialog().setTitle("Routes Details");
        carimage.setBackgroundResource(android.R.color.transparent);
        // This is a one-shot read, so no listener is left attached afterwards. The node has to
        // exist, because getValue returns null for missing data and the next lines call methods on
        // the result.
        FirebaseDatabase.getInstance().getReference("Car Details").
                child(HomeActivity.User_ID).
                child(HomeActivity.CarID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        CarData carData = snapshot.getValue(CarData.class);
                        carname.setText(carData.Car_Name());
                        car_average.setText(carData.Mileage() + " Liter/Km");

                        // requireNonNull throws if the fragment is no longer attached when the
                        // data arrives. Both callbacks return false, which lets Glide go on with
                        // its normal handling, either placing the image or applying its failure
                        // handling.
                        Glide.with(Objects.requireNonNull(getContext())).load(carData.ImageLink()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                imageprogress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                imageprogress.setVisibility(View.GONE);
                                return false;
                            }

                        }).into(carimage);
                    }

                    // A failed read is ignored, so the spinner stays visible and the car fields
                    // are never set.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The route list is cleared only when the marker list is already empty, so routes survive
        // a pause while markers still exist.
        if (MyTripFragment.markerDetails.size() == 0)
            MyTripFragment.routesDataList.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is set in onResume because the dialog's window exists by then.
        // MATCH_PARENT on both axes fills the screen, and alpha 0.85 keeps the content behind
        // faintly visible.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.alpha = 0.85F;
        getDialog().getWindow().setAttributes(params);
    }
}
