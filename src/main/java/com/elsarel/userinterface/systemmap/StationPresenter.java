/*
 * Offers station suggestions for an autocomplete popup. The list constructor keeps one stop per
 * case-insensitive name, onQuery filters that list by substring and hands the result to the inner
 * adapter, and the adapter draws either the matches or a single placeholder row. The adapter field
 * is set only in instantiateAdapter, so onQuery relies on that having run first. A tapped row
 * passes its Stop to dispatchClick.
 */
package com.elsarel.userinterface.systemmap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elsarel.transitapis.model.Stop;
import com.elsarel.userinterface.R;
import com.otaliastudios.autocomplete.RecyclerViewPresenter;

import java.util.ArrayList;
import java.util.List;

public class StationPresenter extends RecyclerViewPresenter<Stop> {

    /**
     * Filled only by the list constructor, with duplicate names already removed.
     */
    protected List<Stop> stations;
    protected Adapter adapter;

    public StationPresenter(Context context) {
        super(context);
    }

    public StationPresenter(Context context, List<Stop> stations) {
        super(context);
        // Keeps the first stop seen for each name regardless of case, checking each input against
        // every stop kept so far. For example "Union Station" followed by "UNION STATION" keeps
        // only the first, and input order is otherwise preserved.
        this.stations = new ArrayList<>();
        for (Stop station : stations) {
            boolean found = false;
            for (Stop stopStation: this.stations) {
                if (stopStation.getName().equalsIgnoreCase(station.getName())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                this.stations.add(station);
            }
        }
        Log.d(getClass().getSimpleName(), this.stations.toString());
    }

    @Override
    protected void onQuery(CharSequence query) {
        // An empty query shows every station, and the list itself is handed over rather than a
        // copy.
        if (TextUtils.isEmpty(query)) {
            adapter.setData(stations);
        } else {
            List<Stop> newData = new ArrayList<>();
            String lowerCaseQuery = query.toString().toLowerCase();
            for (Stop station : stations) {
                Log.d(getClass().getSimpleName(), station.toString());
                // Both sides are lower-cased, so this is a case-insensitive substring test: the
                // query "gal" matches "Gallery Pl".
                if (station.getName().toLowerCase().contains(lowerCaseQuery)) {
                    newData.add(station);
                }
            }
            adapter.setData(newData);
            Log.d("StationPresenter", "found " + newData.size() + " users for query " + lowerCaseQuery);
        }
        // Needed on both branches because setData only swaps the list reference and does not tell
        // the RecyclerView anything changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.Adapter instantiateAdapter() {
        adapter = new Adapter();
        return adapter;
    }

    class Adapter extends RecyclerView.Adapter<Adapter.Holder> {

        private List<Stop> data;

        public void setData(List<Stop> data) {
            this.data = data;
        }

        @Override
        public int getItemCount() {
            // With no data the count is 1, not 0, so the popup shows one placeholder row instead
            // of being blank.
            return isEmpty() ? 1 : data.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getContext())
                    .inflate(R.layout.station_search_result_item, parent, false));
        }

        private boolean isEmpty() {
            return data == null || data.isEmpty();
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            if (isEmpty()) {
                holder.stationName.setText("No station found");
                // Holders are recycled, so a holder that once showed a station would still
                // dispatch that old stop when the placeholder is tapped if its listener were not
                // cleared.
                holder.root.setOnClickListener(null);
            } else {
                // The stop is captured as final so the click callback reports the stop bound at
                // this position.
                final Stop station = data.get(position);
                holder.stationName.setText(station.getName());
                holder.root.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dispatchClick(station);
                    }
                });
            }
        }

        public class Holder extends RecyclerView.ViewHolder {

            private View root;
            private TextView stationName;

            public Holder(View itemView) {
                super(itemView);
                root = itemView;
                stationName = itemView.findViewById(R.id.station_name);
            }
        }
    }
}
