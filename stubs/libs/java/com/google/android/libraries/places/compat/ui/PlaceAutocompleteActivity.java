// Stand-in for the place search screen of Google Places compat (places-compat, not served here): a person types a
// place name and picks a match among the transit stand-in server's stations and stops (GET {transit.standin}/places
// ?query=...), matches inside the bounds bias first. The pick comes back as RESULT_OK with the Place; a failed search
// as PlaceAutocomplete.RESULT_ERROR with its Status; back as RESULT_CANCELED.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlaceAutocompleteActivity extends Activity {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Place> matches = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int searchCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText field = new EditText(this);
        field.setId(android.R.id.edit);
        field.setHint("Search for a station or stop");
        field.setSingleLine(true);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, PlaceAutocomplete.resultFor(matches.get(position)));
            finish();
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                search(text.toString());
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(field);
        layout.addView(list);
        setContentView(layout);
        search("");
    }

    @Override
    protected void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    /** Only the answer to the latest search is shown. */
    private void search(String query) {
        int search = ++searchCount;
        String standIn = System.getProperty("transit.standin");
        double[] bias = getIntent().getDoubleArrayExtra(PlaceAutocomplete.EXTRA_BOUNDS_BIAS);
        executor.execute(() -> {
            try {
                if (standIn == null) {
                    throw new IOException("No place search: the system property transit.standin is not set");
                }
                List<Place> found = fetch(standIn + "/places?query=" + URLEncoder.encode(query, "UTF-8"), bias);
                mainHandler.post(() -> {
                    if (search == searchCount) {
                        show(found);
                    }
                });
            } catch (IOException | JSONException e) {
                mainHandler.post(() -> fail(e.toString()));
            }
        });
    }

    private static List<Place> fetch(String url, double[] bias) throws IOException, JSONException {
        String body;
        try (InputStream in = new URL(url).openStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONArray array = new JSONArray(body);
        List<Place> inside = new ArrayList<>();
        List<Place> outside = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            LatLng latLng = new LatLng(item.getDouble("lat"), item.getDouble("lon"));
            boolean inBias = bias == null || (latLng.latitude >= bias[0] && latLng.longitude >= bias[1]
                    && latLng.latitude <= bias[2] && latLng.longitude <= bias[3]);
            (inBias ? inside : outside).add(new Place(item.getString("id"), item.getString("name"), latLng));
        }
        inside.addAll(outside);
        return inside;
    }

    private void show(List<Place> found) {
        matches.clear();
        matches.addAll(found);
        adapter.clear();
        for (Place place : found) {
            adapter.add(place.getName());
        }
    }

    private void fail(String message) {
        if (!isFinishing()) {
            setResult(PlaceAutocomplete.RESULT_ERROR, new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, message));
            finish();
        }
    }
}
