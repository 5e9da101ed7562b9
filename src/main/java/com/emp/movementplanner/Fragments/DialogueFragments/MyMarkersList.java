/*
 * Shows a full-screen dialog that lists the trip's markers from MyTripFragment.markerDetails
 * through MarkersAdapter, each with a check state and a delete action. It reports its outcome to
 * the rest of the app through public static flags and dialogs rather than through callbacks. The
 * select-route button goes ahead only when every item in MarkersAdapter.markerList is checked; it
 * then shows a non-cancelable wait dialog stored in directionAlert, sets selected_route_counter
 * and closes. Clearing the list or deleting one marker shows the non-cancelable cleaning dialog,
 * removes any current polyline, sets the flags and closes. This class never dismisses cleaning or
 * directionAlert itself.
 */
package com.emp.movementplanner.Fragments.DialogueFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.emp.movementplanner.Adapter.MarkersAdapter;
import com.emp.movementplanner.Fragments.MyTripFragment;
import com.emp.movementplanner.Models.MarkerDetailsDatum;
import com.emp.movementplanner.R;

import java.util.ArrayList;
import java.util.List;

public class MyMarkersList extends DialogFragment implements MarkersAdapter.OnItemClickListner {

    private RecyclerView mRecyclerView;
    private Button selectedroute;
    private Button clear_list;
    public static MarkersAdapter adapter;
    private MarkerDetailsDatum mMarkerData;
    private boolean everythingischecked;
    private int marker_img = R.drawable.marker;
    public static List<MarkerDetailsDatum> markerlist= new ArrayList<>();
    /**
     * These static fields outlive the dialog instance. In this class, complete_clear,
     * hide_button_check and cancel_dialog are only ever set to true; selected_route_counter is
     * also reset to false.
     */
    public static AlertDialog cleaning,directionAlert;
    public static boolean complete_clear=false;
    public static boolean hide_button_check=false;
    public static boolean cancel_dialog=false;
    public static boolean selected_route_counter=false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogue_markers_list, container);

        mRecyclerView =view.findViewById(R.id.mRecyerID);
        selectedroute=view.findViewById(R.id.selectroute);
        clear_list=view.findViewById(R.id.clear_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        // The static list is emptied first so that showing the dialog again does not duplicate
        // entries. Each marker is then wrapped one-to-one and in order, with the same icon and
        // unchecked.
        markerlist.clear();

        for (int i=0; i<MyTripFragment.markerDetails.size(); i++)
        {
            mMarkerData = new MarkerDetailsDatum(marker_img, MyTripFragment.markerDetails.get(i),false);//markers are taken from MyTripFragment
            markerlist.add(mMarkerData);
        }

        adapter = new MarkersAdapter(getContext(), markerlist);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListner(MyMarkersList.this);

        getDialog().setTitle("Routes Details");

        selectedroute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                everythingischecked=true;
                // The check reads MarkersAdapter.markerList, not markerlist, so the check states
                // must be recorded in the adapter's list. With an empty list the loop does not
                // run, everythingischecked stays true, and the route step still proceeds. The
                // break means the toast is shown at most once per click.
                for(int i=0;i<MarkersAdapter.markerList.size();i++)
                {
                    if(MarkersAdapter.markerList.get(i).getCheckselection()==false)
                    {
                        everythingischecked=false;
                        Toast.makeText(getContext(),"Please check all routes!",Toast.LENGTH_LONG).show();
                        break;
                    }
                }

                if(everythingischecked)
                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("Making route for your destination! Please wait...");
                    builder.setCancelable(false);
                    directionAlert = builder.create();
                    directionAlert.show();
                    selected_route_counter=true;
                    // directionAlert is a separate dialog, so it stays on screen after this dialog
                    // is dismissed.
                    getDialog().dismiss();
                }

            }
        });
        clear_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches clear the same lists and flags. Only the polyline branch also
                // removes the polyline, nulls the shared reference and sets hide_button_check.
                // add_dialog runs first, so the cleaning dialog is up before the lists are
                // emptied.
                if (MyTripFragment.currentPolyline != null) {
                    add_dialog();
                    if (MyTripFragment.markerDetails != null) {
                        MyTripFragment.markerDetails.clear();
                    }
                    if (MarkersAdapter.markerList != null) {
                        MarkersAdapter.markerList.clear();
                    }
                    MyTripFragment.currentPolyline.remove();
                    MyTripFragment.currentPolyline = null;
                    hide_button_check = true;
                    selected_route_counter=false;
                    // The adapter is notified after its list is cleared, so the list redraws as
                    // empty before the dialog closes.
                    adapter.notifyDataSetChanged();
                    complete_clear=true;
                    getDialog().dismiss();
                } else {
                    add_dialog();
                    if (MyTripFragment.markerDetails != null) {
                        MyTripFragment.markerDetails.clear();
                    }
                    if (MarkersAdapter.markerList != null) {
                        MarkersAdapter.markerList.clear();
                    }
                    selected_route_counter=false;
                    adapter.notifyDataSetChanged();
                    complete_clear=true;
                    getDialog().dismiss();
                }
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This uses the same full-screen, 0.85-alpha window setup as the route details dialog.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.alpha = 0.85F;
        getDialog().getWindow().setAttributes(params);
    }
    /**
     * The same position is removed from both lists. This relies on the two lists staying
     * index-aligned, as they are when onCreateView builds them; an out-of-range position throws
     * IndexOutOfBoundsException. Deleting any single marker drops the whole current polyline, so
     * the route has to be built again.
     */
    @Override
    public void onDeleteClick(int position) {
        add_dialog();
        if(MyTripFragment.markerDetails!=null) {
            MyTripFragment.markerDetails.remove(position);
        }
        if(MarkersAdapter.markerList!=null) {
            MarkersAdapter.markerList.remove(position);
        }
        if(MyTripFragment.currentPolyline!=null) {
            MyTripFragment.currentPolyline.remove();
            MyTripFragment.currentPolyline = null;
        }
        hide_button_check=true;
        selected_route_counter=false;
        complete_clear=true;
        adapter.notifyDataSetChanged();
        getDialog().dismiss();
    }
    /**
     * Each call builds a new dialog and overwrites the static cleaning reference, so an earlier
     * dialog that is still showing loses its reference. cancel_dialog is set before the dialog is
     * shown.
     */
    public void add_dialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Cancel Routes...");
        builder.setCancelable(false);
        cleaning = builder.create();

        cancel_dialog=true;
        cleaning.show();
    }
}
