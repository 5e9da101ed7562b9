/*
 * Shows the trips stored under "Routes/<U_ID>/<car id>" as a list, and shows rl_noTrip when there
 * are none. The car comes from the static HomeActivity.CarID, and the user from the "U_ID"
 * argument. A value listener keeps the list in step with the database while the view exists, and
 * onDestroyView detaches it.
 */
package com.emp.movementplanner.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.emp.movementplanner.Adapter.MyOrdersAdapter;
import com.emp.movementplanner.HomeActivity;
import com.emp.movementplanner.R;
import com.emp.movementplanner.UserClass.TripData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

    public class CarDetailsFragment extends Fragment {

    String U_ID;
    MyOrdersAdapter myOrdersAdapter;
    RecyclerView recyclerView;
    RelativeLayout rl_noTrip;
    /**
     * A single list instance is shared with the adapter, so clearing and refilling it here is what
     * the adapter shows after notifyDataSetChanged.
     */
    List<TripData> list = new ArrayList<>();
    DatabaseReference databaseReference;
    ValueEventListener tripsListener;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    TripData tripData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cardetails,container,false);
        Bundle bundle = getArguments();
        if (bundle!=null) {
            U_ID = bundle.getString("U_ID");
        }

        recyclerView = view.findViewById(R.id.show_reocrds);
        rl_noTrip = view.findViewById(R.id.rl_noTrip);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        myOrdersAdapter = new MyOrdersAdapter(getContext(),list);
        recyclerView.setAdapter(myOrdersAdapter);

            // When HomeActivity.CarID is null, no listener is attached, the list stays empty, and
            // rl_noTrip keeps the visibility set in its layout.
            if (HomeActivity.CarID!=null) {

                databaseReference = database.getReference("Routes").child(U_ID).child(HomeActivity.CarID);
                // A persistent listener. It fires once with the current data and again on every
                // later change until onDestroyView removes it.
                tripsListener = databaseReference.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // An empty or missing node empties the list and shows rl_noTrip.
                        list.clear();

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                            // Each child node maps to one TripData.
                            tripData = snapshot.getValue(TripData.class);
                            list.add(tripData);
                        }

                        if (list.isEmpty()) {
                            rl_noTrip.setVisibility(View.VISIBLE);
                        } else {
                            rl_noTrip.setVisibility(View.GONE);
                        }
                        myOrdersAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(getContext(), "Trips not loaded....", Toast.LENGTH_SHORT).show();
                    }
                });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tripsListener != null) {
            // Without this, the listener would keep firing into views that no longer exist.
            databaseReference.removeEventListener(tripsListener);
        }
    }
}
