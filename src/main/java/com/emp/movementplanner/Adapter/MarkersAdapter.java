/*
 * Lists markers in single_marker rows showing name, date, time, title, an image resource and an
 * editable note, with a checkbox on each row. The data list is a static field, so each new adapter
 * replaces the list that every instance, and any class reading MarkersAdapter.markerList, works
 * on. Checkbox changes and saved notes are written straight into those MarkerDetailsDatum objects.
 * A long press opens a context menu whose Delete item passes the row position to the
 * OnItemClickListner the host registered.
 */
package com.emp.movementplanner.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.emp.movementplanner.Models.MarkerDetailsDatum;
import com.emp.movementplanner.R;
import com.emp.movementplanner.SharedPrefs.SharedPreference;

import java.util.List;

public class MarkersAdapter extends RecyclerView.Adapter<MarkersAdapter.MyViewHolder> {

    /**
     * Static and assigned in the constructor, so the list of the most recently built adapter is
     * the one that all bindings, counts and holders read.
     */
    public static List<MarkerDetailsDatum> markerList;
    private OnItemClickListner mlistner;
    private Context mContext;

    public interface OnItemClickListner {
        void onDeleteClick(int position);
    }

    public void setOnItemClickListner(OnItemClickListner listener) {
        mlistner = listener;
    }


    public MarkersAdapter(Context context, List<MarkerDetailsDatum> markerlist){
        markerList = markerlist;
        mContext=context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the parent's context rather than mContext. attachToRoot is false because
        // RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_marker,viewGroup,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int i) {
        MarkerDetailsDatum MarkerDetailsDatum = markerList.get(i);
        // Stored so the note button can find its item. It is the bind-time index and is not
        // refreshed if items move without a rebind.
        holder.position= i;
        holder.textview_markername.setText(MarkerDetailsDatum.getMarkername());
        holder.textview_date.setText(MarkerDetailsDatum.getTimedate());
        holder.textview_time.setText(MarkerDetailsDatum.getTime());
        holder.textview_title.setText(MarkerDetailsDatum.getTitle());
        // getImg is used as a drawable resource id, not as a URL.
        holder.imageview_image.setImageResource(MarkerDetailsDatum.getImg());
        holder.note1.setText(MarkerDetailsDatum.getNote());


        // for check box selection
        holder.checkBox.setOnCheckedChangeListener(null);

        // The old listener was removed first, so this call does not write the state into whichever
        // item the holder showed before it was recycled.
        holder.checkBox.setChecked(markerList.get(i).getCheckselection());

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Looks up the row's position when the box is clicked, not the i captured at bind
                // time, and skips a holder that has none, e.g. during a pending layout.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    markerList.get(position).setCheckselection(isChecked);
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return markerList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
        private TextView textview_markername ,textview_title ,textview_date ,textview_time;
        private ImageView imageview_image,btn_ok;
        private EditText note1;
        private CheckBox checkBox;
        public int position;
        /**
         * Created along with the holder, reading mContext from the enclosing adapter at that
         * moment.
         */
        SharedPreference mSharedPreference = new SharedPreference(mContext);

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            textview_markername = itemView.findViewById(R.id.markername_id);
            textview_title = itemView.findViewById(R.id.markerTitle_id);
            textview_date = itemView.findViewById(R.id.date_id);
            textview_time = itemView.findViewById(R.id.time_id);
            imageview_image = itemView.findViewById(R.id.image_id);
            note1  = itemView.findViewById(R.id.note);
            btn_ok = itemView.findViewById(R.id.btn_ok);
            checkBox = itemView.findViewById(R.id.checkbox_id);
            itemView.setOnCreateContextMenuListener(this);


            // Copies the EditText text into the item at the bound position. Until this button is
            // pressed, edits in the field are not stored, and a rebind replaces them with getNote.
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.i("marker_note","marker_note: saved");
                    final String note = note1.getText().toString();
                    markerList.get(position).setNote(note);
                }
            });
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            contextMenu.setHeaderTitle("Select Action");
            // Group NONE, item id 1 and order 1; the id is what onMenuItemClick switches on.
            MenuItem mDelete = contextMenu.add(Menu.NONE, 1, 1, "Delete");
            mDelete.setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if ( mlistner != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    switch (menuItem.getItemId()) {
                        case 1:
                            mlistner.onDeleteClick(position);
                            break;
                    }
                }
            }



            // Returning false leaves the click unconsumed, so Android may also pass it on to the
            // host's own context item handling.
            return false;
        }
    }
}
