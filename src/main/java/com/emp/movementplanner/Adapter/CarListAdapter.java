/*
 * Shows the user's cars in a RecyclerView, one single_car row each, with name, mileage, an image
 * loaded by Glide and a star marking the car whose name matches HomeActivity.carName. The holder
 * turns taps and long presses into callbacks on the OnItemClickListener that the host registers. A
 * tap reports the row position through OnClick. A long press reveals update, delete and close
 * buttons, and the first two report OnUpdate or OnDelete. Positions are read with
 * getAdapterPosition at click time, so callbacks use the row's current place even after items
 * shift, and nothing is reported until setOnItemClickListener has been called.
 */
package com.emp.movementplanner.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.emp.movementplanner.HomeActivity;
import com.emp.movementplanner.R;
import com.emp.movementplanner.UserClass.CarData;

import java.util.List;

public class CarListAdapter extends RecyclerView.Adapter<CarListAdapter.ImageViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so the host's changes to this list show up here once it
     * notifies the adapter.
     */
    private List<CarData> carDataList;
    private CarListAdapter.OnItemClickListener listener;

    /**
     * Each callback receives the adapter position at the moment of the click, and the host maps it
     * back into its own list.
     */
    public interface OnItemClickListener {
        void OnClick(int position);

        void OnDelete(int position);

        void OnUpdate(int position);
    }

    public void setOnItemClickListener(CarListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves context and the list null, and onCreateViewHolder, onBindViewHolder and getItemCount
     * all use them, so only the two-argument form suits an attached RecyclerView.
     */
    public CarListAdapter() {
    }

    public CarListAdapter(Context context, List<CarData> carDataList) {
        this.context = context;
        this.carDataList = carDataList;

    }

    @Override
    public CarListAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params resolve.
        View v = LayoutInflater.from(context).inflate(R.layout.single_car, parent, false);

        return new CarListAdapter.ImageViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final CarListAdapter.ImageViewHolder imageViewHolder, final int position) {
        final CarData carData = carDataList.get(position);

        imageViewHolder.car_name.setText(carData.Car_Name());
        // The unit is appended with no space, e.g. a mileage of 15 shows as 15KM/L.
        imageViewHolder.average.setText(carData.Mileage() + "KM/L");

        // Both listener methods return false so Glide still applies the result or error itself.
        // The spinner is hidden only in onResourceReady, so a failed load leaves it visible.
        Glide.with(context)
                .load(carData.ImageLink())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        imageViewHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageViewHolder.car_image);

        // Only the row whose name equals HomeActivity.carName gets the green star; a recycled
        // holder gets its grey star back. equals is called on Car_Name(), so that value must not
        // be null.
        if (carData.Car_Name().equals(HomeActivity.carName)) {
            imageViewHolder.star_icon.setImageResource(R.drawable.star_green);
        } else {
            imageViewHolder.star_icon.setImageResource(R.drawable.star_grey);
        }

    }

    @Override
    public int getItemCount() {
        return carDataList.size();
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

        TextView car_name, average;
        ImageView car_image, star_icon;
        ProgressBar progressBar;
        ImageButton Del, Update, Close;

        public ImageViewHolder(@NonNull final View itemView) {
            super(itemView);
            car_name = itemView.findViewById(R.id.car_name_text);
            average = itemView.findViewById(R.id.average);

            car_image = itemView.findViewById(R.id.car_image);
            progressBar = itemView.findViewById(R.id.image_load_id);

            Del = itemView.findViewById(R.id.del_button);
            Update = itemView.findViewById(R.id.update_button);
            Close = itemView.findViewById(R.id.close_button);
            star_icon = itemView.findViewById(R.id.star_icon);

            // Visibility is set only when the holder is created, so a recycled holder whose bar
            // was hidden by an earlier load starts its next load without a visible spinner.
            progressBar.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);

        }

        /**
         * Ignores taps made before a listener is set or while the row has no adapter position. Any
         * exception from the callback is logged rather than thrown.
         */
        @Override
        public void onClick(View v) {
            try {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.OnClick(position);

                    }
                }
            } catch (Exception e) {
                Log.d("Error", e.getMessage());
            }
        }

        /**
         * No menu items are added, so the long press serves only to show the inline buttons, grey
         * the row and set a green star. The three click handlers are replaced on every long press.
         * Each of them hides the buttons, greys the star and turns the background white again.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
            Update.setVisibility(View.VISIBLE);
            Del.setVisibility(View.VISIBLE);
            Close.setVisibility(View.VISIBLE);
            star_icon.setImageResource(R.drawable.star_green);
            v.setBackgroundResource(R.color.grey);

            // v is the row view passed to this callback; the handlers capture it so they can reset
            // its background later.
            Update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs only when a listener is set and the row has a valid position; otherwise
                    // the buttons stay shown and the highlight remains.
                    if (listener != null) {

                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            Update.setVisibility(View.GONE);
                            Del.setVisibility(View.GONE);
                            Close.setVisibility(View.GONE);
                            listener.OnUpdate(position);
                            star_icon.setImageResource(R.drawable.star_grey);
                            v.setBackgroundColor(Color.WHITE);


                        }
                    }


                }
            });

            Del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            Update.setVisibility(View.GONE);
                            Del.setVisibility(View.GONE);
                            Close.setVisibility(View.GONE);
                            listener.OnDelete(position);
                            star_icon.setImageResource(R.drawable.star_grey);
                            v.setBackgroundColor(Color.WHITE);
                        }
                    }

                }
            });
            // Close needs no listener or position, so it dismisses the buttons even when the host
            // has registered no callbacks.
            Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Update.setVisibility(View.GONE);
                    Del.setVisibility(View.GONE);
                    Close.setVisibility(View.GONE);
                    star_icon.setImageResource(R.drawable.star_grey);
                    v.setBackgroundColor(Color.WHITE);
                }
            });


        }
    }
}
