/*
 * Shows the legs of the current trip in single_route_detail rows, with start and end points and
 * three circular indicators for distance, time and fuel. It holds no list of its own: binding and
 * the item count both read the static MyTripFragment.routesDataList, so the adapter must be
 * notified whenever that list changes.
 */
package com.emp.movementplanner.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.emp.movementplanner.Fragments.MyTripFragment;
import com.emp.movementplanner.R;
import com.emp.movementplanner.UserClass.RoutesData;

public class RouteDetailsAdapter extends RecyclerView.Adapter<RouteDetailsAdapter.ImageViewHolder> {

    private Context context;



    /**
     * The context is used only to inflate rows.
     */
    public RouteDetailsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_route_detail,parent,false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder imageViewHolder, final int position) {
       final RoutesData routesData = MyTripFragment.routesDataList.get(position);

       imageViewHolder.start.setText(routesData.getStartpoint());
       imageViewHolder.end.setText(routesData.getEndpoint());

        // The maximum is fixed at 10000, so a distance of 500 fills 5% of the ring. The strings
        // are parsed on every bind, and getTime must hold a whole number for parseInt.
        imageViewHolder.dist.setMaxProgress(10000);
        imageViewHolder.dist.setCurrentProgress(Double.parseDouble(routesData.getDistance()));
        // A transparent label hides the indicator's own number, leaving d_text to show the raw
        // string.
        imageViewHolder.dist.setTextColor(Color.TRANSPARENT);
        imageViewHolder.d_text.setText(routesData.getDistance());

        imageViewHolder.min.setMaxProgress(10000);
        imageViewHolder.min.setCurrentProgress(Integer.parseInt(routesData.getTime()));
        imageViewHolder.min.setTextColor(Color.TRANSPARENT);
        imageViewHolder.m_text.setText(routesData.getTime());

        imageViewHolder.fuel.setMaxProgress(10000);
        imageViewHolder.fuel.setCurrentProgress(Double.parseDouble(routesData.getFuel()));
        imageViewHolder.fuel.setTextColor(Color.TRANSPARENT);
        imageViewHolder.f_text.setText(routesData.getFuel());


    }

    @Override
    public int getItemCount() {
        // Read live from the fragment's static list, so the count follows that list as soon as it
        // changes, before any notify call.
        return MyTripFragment.routesDataList.size();
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder{

        TextView start,end,d_text,f_text,m_text;
        CircularProgressIndicator min,dist,fuel;

        public ImageViewHolder(@NonNull View itemView)
        {
            super(itemView);
            start = itemView.findViewById(R.id.startpoint);
            end = itemView.findViewById(R.id.endpoint);
            min= itemView.findViewById(R.id.m_progress);
            dist= itemView.findViewById(R.id.d_progress);
            fuel= itemView.findViewById(R.id.f_progress);
            d_text = itemView.findViewById(R.id.d_text);
            m_text = itemView.findViewById(R.id.m_text);
            f_text = itemView.findViewById(R.id.f_text);
        }
    }
}
