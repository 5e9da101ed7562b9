/*
 * Shows past trips in order_list rows. Each row has start and end points, a date, and three
 * circular indicators for distance, time and fuel whose numbers appear in separate TextViews. The
 * car name, mileage and image on every row come from HomeActivity's static fields rather than from
 * the trip, so all rows show the same car. The TripData list is held by reference and read on
 * every bind and count.
 */
package com.emp.movementplanner.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.emp.movementplanner.HomeActivity;
import com.emp.movementplanner.R;
import com.emp.movementplanner.UserClass.TripData;

import java.util.List;

public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.ImageViewHolder> {

    private Context context;
    private List<TripData> routesData;

    /**
     * Leaves context and the list null, and onCreateViewHolder and getItemCount need both, so only
     * the two-argument form suits a RecyclerView.
     */
    public MyOrdersAdapter() {
    }

    public MyOrdersAdapter(Context context,List<TripData> routesData) {
        this.context = context;
        this.routesData = routesData;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.order_list,parent,false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder imageViewHolder, final int position) {
        final TripData tripData = routesData.get(position);

        imageViewHolder.start_point.setText(tripData.getTrip_startpoint());
        imageViewHolder.end_point.setText(tripData.getTrip_endpoint());
        imageViewHolder.date.setText(tripData.getTrip_date());

        // Each indicator uses a fixed maximum of 10000 in the trip's units, e.g. a distance of
        // 2500 fills a quarter of the ring. The strings are parsed on every bind, so a non-numeric
        // value throws NumberFormatException.
        imageViewHolder.dist.setMaxProgress(10000);
        imageViewHolder.dist.setCurrentProgress(Double.parseDouble(tripData.getTrip_totaldistance()));
        // The indicator's own label is made transparent, leaving distance_text to show the raw
        // string.
        imageViewHolder.dist.setTextColor(Color.TRANSPARENT);
        imageViewHolder.distance_text.setText(tripData.getTrip_totaldistance());

        imageViewHolder.min.setMaxProgress(10000);
        // Time is parsed as an int, so a value with a decimal part such as 12.5 throws, unlike
        // distance and fuel, which accept decimals.
        imageViewHolder.min.setCurrentProgress(Integer.valueOf(tripData.getTrip_totlatime()));
        imageViewHolder.min.setTextColor(Color.TRANSPARENT);
        imageViewHolder.time_text.setText(tripData.getTrip_totlatime());

        imageViewHolder.fuel.setMaxProgress(10000);
        imageViewHolder.fuel.setCurrentProgress(Double.parseDouble(tripData.getTrip_totalfuel()));
        imageViewHolder.fuel.setTextColor(Color.TRANSPARENT);
        imageViewHolder.fuel_text.setText(tripData.getTrip_totalfuel());

        imageViewHolder.car_name.setText(HomeActivity.carName);
        // Mileage is labelled Km here, e.g. 15 shows as 15 Km.
        imageViewHolder.car_average.setText(HomeActivity.CarMileage+" Km");

        // The same image is loaded again for each bound row. A failed load shows a toast for every
        // such row and leaves image_progress visible, since only onResourceReady hides it.
        Glide.with(context)
                .load(HomeActivity.CarImageLink)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Toast.makeText(context, "Please check your internet....", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        imageViewHolder.image_progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageViewHolder.car_image);

    }

    @Override
    public int getItemCount() {
        return routesData.size();
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder {

        TextView start_point, end_point,date,car_average,car_name,distance_text,time_text,fuel_text;
        CircularProgressIndicator dist,min,fuel;
        ImageView car_image;
        ProgressBar image_progress;

        public ImageViewHolder(@NonNull View itemView)
        {
            super(itemView);
            start_point = itemView.findViewById(R.id.txt_route_start);
            end_point = itemView.findViewById(R.id.txt_route_end);
            date = itemView.findViewById(R.id.txt_date);

            car_name = itemView.findViewById(R.id.txt_car_name);
            car_average = itemView.findViewById(R.id.txt_car_average);
            car_image = itemView.findViewById(R.id.img_car);
            distance_text = itemView.findViewById(R.id.txt_distance);
            time_text = itemView.findViewById(R.id.txt_time);
            fuel_text = itemView.findViewById(R.id.txt_fuel);

            dist= itemView.findViewById(R.id.progress_distance);
            min= itemView.findViewById(R.id.progress_time);
            fuel= itemView.findViewById(R.id.progress_fuel);


            image_progress = itemView.findViewById(R.id.progress_img);
            // Shown only when the holder is created, so a recycled row that already hid it does
            // not show it again while the next image loads.
            image_progress.setVisibility(View.VISIBLE);



        }

    }
}
