// Stand-in for the Places SDK's autocomplete screen: a search field (android.R.id.edit) and the
// places of places.json matching it (android.R.id.list); the picked one returns with RESULT_OK.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.libraries.places.api.model.Place;
import com.google.maps.stub.PlaceData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutocompleteActivity extends Activity {
    /**
     * This activity never returns RESULT_ERROR here.
     */
    public static final int RESULT_ERROR = 2;

    private final List<Place> matches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText search = new EditText(this);
        search.setId(android.R.id.edit);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        setContentView(layout);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A place matches when its name or address contains the typed text.
                String query = s.toString().trim().toLowerCase(Locale.ROOT);
                matches.clear();
                adapter.clear();
                for (Place place : PlaceData.all()) {
                    String text = place.getName() + "\n" + place.getAddress();
                    if (!query.isEmpty() && text.toLowerCase(Locale.ROOT).contains(query)) {
                        matches.add(place);
                        adapter.add(text);
                    }
                }
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, matches.get(position)));
            finish();
        });
    }
}
