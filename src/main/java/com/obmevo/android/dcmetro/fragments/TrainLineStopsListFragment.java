/*
 * Shows the stations of one rail line as a list, read from Firebase Realtime Database and redrawn
 * each time the data at the line's path changes. onCreate takes the line code from the arguments
 * and loads the status messages, and onResume attaches a value listener at the path for that code.
 * onPause removes that listener. Each snapshot is turned into Stop objects, which are
 * deduplicated, sorted by name or by sequence number, and drawn by the inner adapter with a
 * colored badge per serving line and connectors in the selected line's color. Tapping a row hands
 * the station's details to the host activity, and the options menu switches sort mode by reading
 * the data again.
 */
package com.obmevo.android.dcmetro.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.elsarel.transitapis.model.Stop;
import com.elsarel.transitapis.model.nextbus.messages.Message;
import com.elsarel.transitapis.model.wmata.WmataStation;
import com.obmevo.android.dcmetro.R;
import com.elsarel.userinterface.utility.FirebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Displays the Stations for the selected Train Line
 */
public class TrainLineStopsListFragment extends ListFragment {

    /**
     * Argument key for the line code. onCreate requires it, and the code is then compared
     * case-insensitively against GR, BL, SV, RD, OR and YL.
     */
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String RUN_ID = "RUN_ID";
    /**
     * Static text set in onCreate from resources, so it must run before any load calls
     * setEmptyText with these values.
     */
    private static CharSequence LOADING_MESSAGE;
    private static CharSequence NO_DATA_FOUND;
    private static CharSequence ERROR_MESSAGE;
    public String routeId;
    /**
     * The host activity, cast in onAttach. It receives every station tap.
     */
    OnStationSelectedListener mCallback;
    private VolleyAdapter adapter;
    /**
     * Read by StationComparator at compare time, so one comparator serves both modes. It starts
     * true, so the first load sorts by name.
     */
    private boolean shouldSortAlphabetically = true;
    /**
     * List positions put alerts first, then stops, so a stop's index is its position minus
     * alerts.size().
     */
    private List<Stop> stops = new ArrayList<>();
    private List<Message> alerts = new ArrayList<>();

    /**
     * Kept from the last onCreateOptionsMenu. Only the toggle for the mode not in use is shown.
     */
    private MenuItem menuItemSortAlpha;
    private MenuItem menuItemSortNatural;

    // The listener on the line's stations, removed on pause and before each new read.
    private DatabaseReference stationsRef;
    private ValueEventListener stationsListener;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // Throws if the fragment was created without an arguments bundle.
        routeId = extras.getString(ROUTE_ID);
        setHasOptionsMenu(true);
        Resources resources = getResources();
        LOADING_MESSAGE = resources.getString(R.string.loading);
        NO_DATA_FOUND = resources.getString(R.string.no_data_found);
        ERROR_MESSAGE = resources.getString(R.string.error_retrieving_data);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnStationSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnStationSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero divider lets rows sit flush, so each row's up and down connector can meet its
        // neighbor's.
        getListView().setDividerHeight(0);
        getStationsForLineFromFirebase();
        // Makes onCreateOptionsMenu run again so the sort toggle matches shouldSortAlphabetically.
        getActivity().invalidateOptionsMenu();
        // get the singleton of analytics and log this view
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
        // log this screen with the analytics manager
        FirebaseUtil.logScreenView(mFirebaseAnalytics, this.getActivity(),
                "Rail Stations For Line");
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume reads the stations again.
        if (stationsListener != null) {
            stationsRef.removeEventListener(stationsListener);
            // Clearing the field keeps getStationsForLineFromFirebase from removing the same
            // listener a second time.
            stationsListener = null;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("Predictions", "onCreateOptionsMenu");
        inflater.inflate(R.menu.rail_station_list_menu, menu);
        // Assumes the first two items of the inflated menu are the alphabetical and natural sort
        // actions, in that order.
        menuItemSortAlpha = menu.getItem(0);
        menuItemSortNatural = menu.getItem(1);
        // In alphabetical mode only the natural-order action is offered, and the reverse in
        // natural mode, so the visible item always switches to the other mode.
        if (shouldSortAlphabetically) {
            menuItemSortAlpha.setVisible(false);
            menuItemSortNatural.setVisible(true);
        } else {
            menuItemSortAlpha.setVisible(true);
            menuItemSortNatural.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown item ids change nothing here and pass straight to the superclass.
        switch (item.getItemId()) {
            case R.id.action_sort_alpha:
                sortStationsAlphabetically();
                break;
            case R.id.action_sort_natural:
                sortStationsNaturally();
                break;
        }
        // Shows the toggle for the new sort mode.
        getActivity().invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }


    /**
     * The list is not re-sorted in place. The new listener's first onDataChange rebuilds the stops
     * and sorts them with the flag just set.
     */
    private void sortStationsNaturally() {
        shouldSortAlphabetically = false;
        getStationsForLineFromFirebase();
    }

    private void sortStationsAlphabetically() {
        shouldSortAlphabetically = true;
        getStationsForLineFromFirebase();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Taps on alert rows are ignored. For example, with 2 alerts, position 5 selects
        // stops.get(3).
        if (position >= alerts.size()) {
            int stopPosition = position - alerts.size();
            mCallback.onStationSelected(stops.get(stopPosition).getId(), stops.get(stopPosition).getName(),
                    stops.get(stopPosition).getLatitude(), stops.get(stopPosition).getLongitude(),
                    routeId, stops.get(stopPosition).getRouteList(), stops.get(stopPosition).getExtraStation1());
        }
    }

    /**
     * Callback that's fired when an item is selected from the list
     */
    public interface OnStationSelectedListener {
        void onStationSelected(String stopId, String stopName, double latitude, double longitude, String routeId, String routeList, String extraStation);
    }


    /**
     * Serves alerts and stops from the fragment's shared lists, so it must be told through
     * notifyDataSetChanged after onDataChange refills stops.
     */
    private class VolleyAdapter extends BaseAdapter {

        private final int ITEM_TYPE_ALERT = 0;
        private final int ITEM_TYPE_STOP = 1;



        @Override
        public int getCount() {
            // The total row count. getView also uses it to find the last row, which has no down
            // connector.
            return stops.size() + alerts.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= alerts.size()) {
                return stops.get(position - alerts.size());
            } else {
                return alerts.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            if (position >= alerts.size()) {
                // The row id is the item's hashCode, so two items with equal hashes share an id.
                return stops.get(position - alerts.size()).hashCode();
            } else {
                return alerts.get(position).hashCode();
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports the stop type, and getView casts every item to Stop.
            return ITEM_TYPE_STOP;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View rowView = convertView;

            // A fresh row is inflated and its child views are cached in a ViewHolder tag. A
            // recycled convertView reuses the cached views without calling findViewById again.
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.list_item_train_station, parent, false);

                holder = new ViewHolder();
                holder.textViewItem = rowView.findViewById(R.id.itemName);
                holder.lineColor0 = rowView.findViewById(R.id.line_color_0);
                holder.lineColor1 = rowView.findViewById(R.id.line_color_1);
                holder.lineColor2 = rowView.findViewById(R.id.line_color_2);
                holder.lineColor3 = rowView.findViewById(R.id.line_color_3);
                holder.lineColor4 = rowView.findViewById(R.id.line_color_4);
                holder.lineConnectorUp = rowView.findViewById(R.id.line_connector_up);
                holder.lineConnectorDown = rowView.findViewById(R.id.line_connector_down);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows keep the badges and connectors of the station they showed before, so
            // everything is hidden first and then shown again only as this station needs.
            holder.lineColor0.setVisibility(View.GONE);
            holder.lineColor1.setVisibility(View.GONE);
            holder.lineColor2.setVisibility(View.GONE);
            holder.lineColor3.setVisibility(View.GONE);
            holder.lineColor4.setVisibility(View.GONE);
            holder.lineConnectorUp.setVisibility(View.INVISIBLE);
            holder.lineConnectorDown.setVisibility(View.INVISIBLE);
            Stop item = (Stop) getItem(position);
            holder.textViewItem.setText(item.getName());
            // Passing NORMAL with the current typeface resets any style left on a recycled row
            // while keeping the font family.
            holder.textViewItem.setTypeface(holder.textViewItem.getTypeface(), Typeface.NORMAL);

            // Loop through the train lines serving the station
            int lineCounter = 0;
            View[] lines = new View[]{holder.lineColor0, holder.lineColor1, holder.lineColor2,
                    holder.lineColor3, holder.lineColor4};
            // The station's line codes come in insertion order, so the selected line fills badge
            // 0. For example, with codes [OR, BL, SV], badges 0 to 2 show orange, blue and silver,
            // and badges 3 and 4 stay hidden.
            for (String stationLine: item.getStationLineList()) {

                lines[lineCounter].setVisibility(View.VISIBLE);
                Integer colorId = null;

                if (stationLine.equalsIgnoreCase("GR")) {
                    colorId = R.color.metrogreen;
                } else if (stationLine.equalsIgnoreCase("BL")) {
                    colorId = R.color.metroblue;
                } else if (stationLine.equalsIgnoreCase("SV")) {
                    colorId = R.color.metrosilver;
                } else if (stationLine.equalsIgnoreCase("RD")) {
                    colorId = R.color.metrored;
                } else if (stationLine.equalsIgnoreCase("OR")) {
                    colorId = R.color.metroorange;
                } else if (stationLine.equalsIgnoreCase("YL")) {
                    colorId = R.color.metroyellow;
                }

                // mutate() gives this row its own drawable state. Without it, drawables from the
                // same resource share state, and coloring one badge could recolor the badges in
                // other rows.
                GradientDrawable drawable = (GradientDrawable) lines[lineCounter].getBackground().mutate();
                drawable.setColor(getResources().getColor(colorId));
                lineCounter++;
            }

            // Set the background color on the line connectors
            Integer colorId = null;
            if (routeId.equalsIgnoreCase("GR")) {
                colorId = R.color.metrogreen;
            } else if (routeId.equalsIgnoreCase("BL")) {
                colorId = R.color.metroblue;
            } else if (routeId.equalsIgnoreCase("SV")) {
                colorId = R.color.metrosilver;
            } else if (routeId.equalsIgnoreCase("RD")) {
                colorId = R.color.metrored;
            } else if (routeId.equalsIgnoreCase("OR")) {
                colorId = R.color.metroorange;
            } else if (routeId.equalsIgnoreCase("YL")) {
                colorId = R.color.metroyellow;
            }

            // The first row has no up connector and the last has no down connector. With 3 rows,
            // row 0 shows only down, row 1 shows both, and row 2 shows only up.
            if (position != 0) {
                holder.lineConnectorUp.setVisibility(View.VISIBLE);
                holder.lineConnectorUp.setBackgroundColor(getResources().getColor(colorId));
            }
            if (position != getCount()-1) {
                holder.lineConnectorDown.setVisibility(View.VISIBLE);
                holder.lineConnectorDown.setBackgroundColor(getResources().getColor(colorId));
            }
            return rowView;
        }


    }

    /**
     * ViewHolder class for list item views.
     */
    static class ViewHolder {
        TextView textViewItem;
        View lineColor0;
        View lineColor1;
        View lineColor2;
        View lineColor3;
        View lineColor4;
        View lineConnectorUp;
        View lineConnectorDown;

    }

    private void getStationsForLineFromFirebase() {

        // The loading text shows while the list is empty. A new adapter replaces the old one on
        // every load, and the listener below notifies this adapter.
        setEmptyText(LOADING_MESSAGE);
        adapter = new VolleyAdapter();
        setListAdapter(adapter);


        // Build the database path for the selected line
        String dataUri = "metroStations/";
        // Maps the line code to its child path. For example, "RD" gives
        // "metroStations/redLineStations". A code outside the six leaves the path at
        // "metroStations/".
        if (routeId.equalsIgnoreCase("OR")) {
            dataUri = dataUri + "orangeLineStations";
        } else if (routeId.equalsIgnoreCase("BL")) {
            dataUri = dataUri + "blueLineStations";
        } else if (routeId.equalsIgnoreCase("RD")) {
            dataUri = dataUri + "redLineStations";
        } else if (routeId.equalsIgnoreCase("YL")) {
            dataUri = dataUri + "yellowLineStations";
        } else if (routeId.equalsIgnoreCase("GR")) {
            dataUri = dataUri + "greenLineStations";
        } else if (routeId.equalsIgnoreCase("SV")) {
            dataUri = dataUri + "silverLineStations";
        }
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(dataUri);

        // keep the data at this reference synced locally
        myRef.keepSynced(true);




        // Read from the database
        if (stationsListener != null) {
            // Only one listener may feed stops. Two listeners would both clear and refill the
            // shared list.
            stationsRef.removeEventListener(stationsListener);
        }
        stationsRef = myRef;
        // A value listener fires once with the current data and again on every change until it is
        // removed in onPause or by the next load.
        stationsListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.

                // check to see if we have any data to work with
                if (dataSnapshot == null || dataSnapshot.getChildrenCount() == 0){
                    // Only the empty text changes in this branch. Stops from an earlier snapshot
                    // stay in the list.
                    setEmptyText(NO_DATA_FOUND);
                } else {
                    stops.clear();

                    // The set drops stations that Stop's equals and hashCode judge to be the same.
                    // Its iteration order is arbitrary, which is why the list is sorted
                    // afterwards.
                    Set<Stop> stopSet = new HashSet<>();
                    for (DataSnapshot stationDataSnapshot: dataSnapshot.getChildren()) {
                        // Firebase maps the child's fields onto WmataStation.
                        WmataStation station = stationDataSnapshot.getValue(WmataStation.class);
                        Stop stop = new Stop();
                        stop.setName(station.getName());
                        stop.setId(station.getCode());
                        stop.setLatitude(station.getLat());
                        stop.setLongitude(station.getLon());
                        stop.setExtraStation1(station.getStationTogether1());
                        stop.setSequenceNum(station.getSequenceNum());

                        // the lines that run through the station
                        Set<String> routeSet = new LinkedHashSet<>();
                        // A LinkedHashSet keeps the order in which codes are added and drops
                        // repeats. The selected line goes first, so a station listing "RD" on the
                        // red line gets a single RD entry.
                        stop.setStationLineList(routeSet);
                        // add the selected line to this station
                        stop.getStationLineList().add(routeId);

                        // Null or empty line codes are skipped, so only real codes become badges.
                        if (station.getLineCode1() != null && !station.getLineCode1().isEmpty())
                        stop.getStationLineList().add(station.getLineCode1());
                        if (station.getLineCode2() != null && !station.getLineCode2().isEmpty())
                        stop.getStationLineList().add(station.getLineCode2());
                        if (station.getLineCode3() != null && !station.getLineCode3().isEmpty())
                        stop.getStationLineList().add(station.getLineCode3());
                        if (station.getLineCode4() != null && !station.getLineCode4().isEmpty())
                        stop.getStationLineList().add(station.getLineCode4());
                        if (station.getLineCode5() != null && !station.getLineCode5().isEmpty())
                        stop.getStationLineList().add(station.getLineCode5());

                        stopSet.add(stop);

                    }
                    stops.addAll(stopSet);
                    // By name when this flag is set, else in line order (sequence number).
                    Collections.sort(stops, new StationComparator());
                    // The adapter then redraws from the refilled, sorted stops.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w("TrainLineList", "Failed to read value.", error.toException());
                // The error text only appears while the list has no rows. A failure after a
                // successful load leaves the old stations showing.
                setEmptyText(ERROR_MESSAGE);
            }
        });

    }

    /**
     * Orders stops by name or by sequence number, depending on the fragment's flag at the moment
     * each comparison runs.
     */
    public class StationComparator implements Comparator<Stop> {
        @Override
        public int compare(Stop o1, Stop o2) {
            if (shouldSortAlphabetically) {
                // String compareTo is case-sensitive, so an uppercase first letter sorts before
                // any lowercase one.
                return o1.getName().compareTo(o2.getName());
            }
            // Natural mode compares sequence numbers, which keeps the stations in their order
            // along the line.
            return o1.getSequenceNum().compareTo(o2.getSequenceNum());
        }
    }

}
