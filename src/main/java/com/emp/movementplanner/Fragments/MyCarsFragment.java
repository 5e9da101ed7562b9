/*
 * Lists the cars stored under "Car Details"/<U_ID> in the Firebase Realtime Database and lets the
 * user add, edit or delete them. onCreateView attaches a value listener whose callback rebuilds
 * the shared list and refreshes the adapter on every change, and onDestroyView detaches it. The
 * adapter calls back into OnUpdate and OnDelete with a row position that indexes that same list,
 * so the list and the adapter must stay in step. U_ID comes from the fragment arguments and has to
 * be present before onCreateView builds the database path.
 */
package com.emp.movementplanner.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.emp.movementplanner.Adapter.CarListAdapter;
import com.emp.movementplanner.R;
import com.emp.movementplanner.UserClass.CarData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.List;

public class MyCarsFragment extends Fragment implements CarListAdapter.OnItemClickListener {

    FirebaseDatabase database;
    CarData carData;
    ImageButton Add_Car_Layout;
    String U_ID;
    RecyclerView recyclerView;
    /**
     * Placeholder instance; onCreateView replaces it with an adapter bound to list.
     */
    CarListAdapter carListAdapter = new CarListAdapter();
    /**
     * Shared by the adapter, the database listener and the delete handler; the positions passed to
     * OnUpdate and OnDelete index into it.
     */
    List<CarData> list = new ArrayList<>();
    DatabaseReference databaseReference;
    /**
     * Kept so that onDestroyView can detach the same listener it registered.
     */
    ValueEventListener carsListener;
    FirebaseStorage firebaseStorage;


    public MyCarsFragment() {
        database= FirebaseDatabase.getInstance();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_mycars, container, false);

        firebaseStorage=FirebaseStorage.getInstance();

        // receving whatever is passng here
        Bundle bundle = getArguments();
        if (bundle != null) {
            U_ID=bundle.getString("U_ID");
        }

        //initialization
        Add_Car_Layout= root.findViewById(R.id.open_add_car);
        recyclerView= root.findViewById(R.id.recycler_view);


        //setting Recyclerview
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));

        carListAdapter=new CarListAdapter(getContext(),list);
        recyclerView.setAdapter(carListAdapter);

        //Item Click Update and Delete
        carListAdapter.setOnItemClickListener(this);

        // One node per user; each child under it is read as a CarData.
        databaseReference =database.getReference("Car Details").child(U_ID);
        carsListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Clearing before refilling makes each snapshot a full replacement, so server-side
                // edits and removals appear without duplicate rows.
                list.clear();
                for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                    carData=dataSnapshot.getValue(CarData.class);
                    list.add(carData);
                }
                // A full refresh is used because any part of the list may have changed.
                carListAdapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On a read error the list keeps whatever it last held.
                Toast.makeText(getContext(), "Cars not loaded....", Toast.LENGTH_SHORT).show();
            }
        });
        //setup banner Ads
        setupBannerAds(root);

        Add_Car_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString("U_ID",U_ID);

                // Only U_ID is passed here; OnUpdate passes the same U_ID plus the car's "key",
                // which is the only difference between the two calls.
                Fragment fragment=new AddCarFragment();
               fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout,fragment);
                // Adding the transaction to the back stack lets Back return to this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
      return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Builds a fresh reference to the same path instead of using databaseReference, which
        // OnDelete overwrites with a child reference; the listener is removed from the path it was
        // added on, so it does not outlive the view.
        database.getReference("Car Details").child(U_ID).removeEventListener(carsListener);
    }

    /**
     * Row taps do nothing; only the update and delete actions are handled.
     */
    @Override
    public void OnClick(int position) {

    }

    @Override
    public void OnUpdate(int position) {

        // The car's key is read from the list entry at the tapped position and handed on under
        // "key".
        String CarId=list.get(position).CarID();


        Bundle bundle=new Bundle();
        bundle.putString("key",CarId);
        bundle.putString("U_ID",U_ID);


        Fragment fragment=new AddCarFragment();
        fragment.setArguments(bundle);
        // Unlike the add button, this replace is not added to the back stack.
        FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout,fragment);
        fragmentTransaction.commit();

    }

    @Override
    public void OnDelete(int position) {

        // Key and Link are read now and captured as finals for the confirm handler.
        carData=list.get(position);
        final String Key=carData.CarID();
        final String Link=carData.ImageLink();

        //Alert Dialog for Confirmation
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                //set title
                .setTitle("Delete Car")
                //set message
                .setMessage("Do you want to Delete ?")
                //set positive button
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //set what would happen when positive button is clicked
                      firebaseStorage.getReferenceFromUrl(Link).delete();

                      // Overwrites the field with a reference to this car's own node, Car
                      // Details/<U_ID>/<Key>.
                      databaseReference= database.getReference("Car Details").child(U_ID).child(Key);
                        databaseReference.removeValue();


                        // The row is removed locally at once; the live listener then delivers the
                        // new snapshot and rebuilds the list anyway.
                        list.remove(position);
                        carListAdapter.notifyItemRemoved(position);
                        dialog.dismiss();
                    }
                })
                //set negative button
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //set what should happen when negative button is clicked
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();

    }

    //function for initialization and loading the ads
    public void setupBannerAds(View root) {
        // Nothing is set up when the fragment has no context.
        if (getContext() != null) {

            // Initializes the ads SDK with the app ID, then loads a banner into the AdView
            // declared in the layout.
            MobileAds.initialize(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = root.findViewById(R.id.adView);
            adView.loadAd(adRequest);

            AdView adView2=new AdView(getContext());
            adView2.setAdSize(AdSize.BANNER);
            adView2.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        }
    }

}
