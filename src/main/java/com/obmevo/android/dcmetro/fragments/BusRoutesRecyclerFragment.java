/*
 * Shows the bus routes of one bus agency in a searchable list, with an agency spinner and an
 * alerts badge in the options menu. onCreate keeps only the bus services from a JSON argument, and
 * onViewCreated builds an empty adapter. onResume restores the saved agency index from shared
 * preferences and asks the active service for routes, which arrive later in onRoutesLoaded. Search
 * text filters the loaded routes by name or route ID and animates the adapter to the result. Row
 * taps and the alerts item are reported to the host activity, which must implement
 * OnRouteSelectedListener, and alert counts started in onAttach are summed onto the menu badge.
 */
package com.obmevo.android.dcmetro.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsarel.transitapis.TransitApiService;
import com.elsarel.transitapis.model.Route;
import com.elsarel.transitapis.model.TransitAlert;
import com.elsarel.transitapis.transitservice.TransitService;
import com.elsarel.userinterface.base.BaseLocationAwareFragment;
import com.obmevo.android.dcmetro.R;
import com.obmevo.android.dcmetro.listeners.RecyclerItemClickListener;
import com.obmevo.android.dcmetro.util.Display;
import com.elsarel.userinterface.utility.FirebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.actionitembadge.library.ActionItemBadge;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BusRoutesRecyclerFragment extends BaseLocationAwareFragment
    implements SearchView.OnQueryTextListener, RecyclerItemClickListener.OnItemClickListener, TransitApiService.BusRoutesListener, TransitApiService.AlertsListener {

    private RecyclerView recyclerView;
    private BusRouteAdapter adapter;
    private SearchView searchView;
    /**
     * Routes currently shown, in adapter order; row taps index into this list, so it must be
     * replaced whenever the adapter's list changes.
     */
    private List<Route> filteredModelList;

    /**
     * Host activity, set in onAttach; it receives route and alert selections.
     */
    OnRouteSelectedListener mCallback;
    private final String TAG = "BusRoutesRecycler";
    /**
     * False until the current spinner's first selection callback has run; that first callback
     * restores the saved agency instead of saving a new one.
     */
    private boolean spinnerInitialized = false;
    private static final String SHARED_PREF_KEY = "DEFAULT_SHARED_PREF_KEY";
    private static final String CURRENT_AGENCY_SELECTION = "CURRENT_AGENCY_SELECTION";
    public static final String EXTRAS_TRANSITSERVICES = "EXTRAS_TRANSITSERVICES";
    /**
     * Bus-only services parsed from the arguments; spinner positions and the saved preference
     * index both index into this list.
     */
    private List<TransitService> transitServices;
    /**
     * Full unfiltered route list for the active agency; search filters from this list, not from
     * filteredModelList.
     */
    private List<Route> routes = new ArrayList();
    private Spinner spinner;
    /**
     * Agency whose routes are loaded and whose colors paint the route badges.
     */
    private TransitService activeTransitService;
    /**
     * Sum of alert counts since the last getBusAlerts; it is null before onAttach, and the badge
     * is drawn only when it is above zero.
     */
    private Integer alertBadgeCount;

    public BusRoutesRecyclerFragment() {

    }

    public interface OnRouteSelectedListener {
        public void onRouteSelected(TransitService activeTransitService, String routeId);
        public void onBusAlertsSelected();
    }

    @Override
    public void onItemClick(View view, int position) {

        if (searchView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }

        // Position is mapped through filteredModelList, so with a query active, position 0 is the
        // first match rather than the first route.
        mCallback.onRouteSelected(activeTransitService, filteredModelList.get(position).getRouteID());
    }

    @Override
    public void onRoutesLoaded(List<Route> routes) {

        Log.d("PerformanceMilestones", getClass().getName() + " onRoutesLoaded");

        Log.d(TAG, "TransitApis");
        Log.d(TAG, String.valueOf(routes));

        // A null or empty result leaves the previous list on screen; otherwise the full and
        // filtered lists are both replaced and the adapter copies them and redraws all rows.
        if (routes != null && !routes.isEmpty()) {

            Log.d("BusRoutes", "Routelist has " + routes.size());
            this.routes = routes;
            filteredModelList = routes;
            adapter.setModels(filteredModelList);
            adapter.notifyDataSetChanged();

            // Prevent auto-open of keyboard when fragment initiates
            if (searchView != null) {
                searchView.clearFocus();
            }
        } else {
            Log.d("BusRoutes", "Routelist is empty");
        }

    }

    @Override
    public void onRoutesError(String message) {
        Log.d(getClass().getSimpleName(), message.toString());
    }

    @Override
    public void onAlertsLoaded(List<TransitAlert> alerts) {
        // Each alert response adds its count rather than setting it; e.g. responses of 2 and 1
        // alerts give a badge of 3.
        alertBadgeCount += alerts.size();

        if (getActivity() != null) {
            // Rebuilds the menu so onCreateOptionsMenu redraws the badge with the new count; this
            // is skipped when the fragment is detached.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onAlertsError(String message) {
        Log.d(TAG, "onAlertsError: " + message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("PerformanceMilestones", getClass().getName() + " onCreate");
        super.onCreate(savedInstanceState);

        // Keep only the bus services from the passed-in transit services
        Bundle args = getArguments();
        if (args != null) {

            // TypeToken keeps the generic element type, so Gson builds TransitService objects for
            // the list.
            Type type = new TypeToken<ArrayList<TransitService>>(){}.getType();
            List<TransitService> allTransitServices = new Gson().fromJson(args.getString(EXTRAS_TRANSITSERVICES), type);
            transitServices = new ArrayList<TransitService>();
            // Non-bus services are dropped and the rest keep their order, which the spinner labels
            // and the saved index rely on.
            for (TransitService transitService: allTransitServices) {
                if (transitService.getTransitType() == TransitService.TransitType.BUS) {
                    transitServices.add(transitService);
                }
            }

            // Defaults to the first bus service; onResume may switch to the saved one. With no bus
            // service in the arguments, get(0) throws here.
            activeTransitService = transitServices.get(0);
        }

        // A missing or empty service list is only logged as a stack trace; creation continues.
        if (transitServices == null || transitServices.isEmpty()) {
            try {
                throw new Exception("BusRoutesRecyclerFragment must be initialized with TransitService(s)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("PerformanceMilestones", getClass().getName() + " onCreateView");
        View rootView = inflater.inflate(R.layout.bus_route_list_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
        searchView = rootView.findViewById(R.id.route_search);
        // Text changes in the search view call onQueryTextChange on this fragment.
        searchView.setOnQueryTextListener(this);

        // Prevent auto-open of keyboard when fragment initiates
        searchView.clearFocus();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        Log.d("PerformanceMilestones", getClass().getName() + " onAttach");
        super.onAttach(context);

        try {
            // The host context must implement OnRouteSelectedListener; otherwise attachment fails
            // with a descriptive ClassCastException.
            mCallback = (OnRouteSelectedListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement OnRouteSelectedListener");
        }

        // Alerts are requested on each attach; getBusAlerts resets the count to zero first, so a
        // reattach does not double the badge.
        getBusAlerts();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Log.i(TAG, "onCreateOptionsMenu");

        inflater.inflate(R.menu.bus_routes_menu, menu);

        // Set up spinner
        MenuItem item = menu.findItem(R.id.bus_agency_spinner);
        // The spinner is the menu item's action view, so a new one is created each time the menu
        // is inflated.
        spinner = (Spinner) MenuItemCompat.getActionView(item);

        List<CharSequence> list = new ArrayList<>();
        // One upper-case agency label per bus service, so a label's index equals its service's
        // index.
        for (TransitService transitService: transitServices) {
            list.add(transitService.getAgency().toUpperCase());
        }

        AgencySpinnerArrayAdapter dataAdapter = new AgencySpinnerArrayAdapter(getContext(), R.layout.app_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.app_spinner_dropdown);
        spinner.setAdapter(dataAdapter);
        // A rebuilt menu has a new spinner: it starts on the active agency and its first callback restores, not saves.
        spinner.setSelection(transitServices.indexOf(activeTransitService));
        spinnerInitialized = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            spinner.setPopupBackgroundResource(R.drawable.spinner_dropdown);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The first selection is the spinner's own initialization: restore the saved agency
                if (!spinnerInitialized) {
                    spinnerInitialized = true;
                    Log.d(TAG, "spinnerInitialized");
                    try {
                        SharedPreferences prefs = getContext().getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
                        // The stored index comes from an earlier pick; if it is outside the list,
                        // get throws and the catch falls back to the first service.
                        activeTransitService = transitServices.get(prefs.getInt(CURRENT_AGENCY_SELECTION, 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                        activeTransitService = transitServices.get(0);
                    }

                    if (spinner != null) {
                        // Posting defers the selection until the current callback has returned;
                        // because spinnerInitialized is now true, a resulting callback for a
                        // changed position takes the save-and-load branch.
                        spinner.post(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setSelection(transitServices.indexOf(activeTransitService));
                            }
                        });
                    }

                } else {
                    // Later selections are user choices: the position is saved so onResume and the
                    // next menu build restore it, and routes are reloaded for the new agency.
                    try {
                        SharedPreferences prefs = getContext().getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
                        prefs.edit().putInt(CURRENT_AGENCY_SELECTION, position).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d("BusRoutes Spinner", "Oncreate: Setting choice to " + position);
                    activeTransitService = transitServices.get(position);
                    // getRoutesFromApi also clears the search query, so the new agency's routes
                    // appear unfiltered.
                    getRoutesFromApi();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        // The badge is drawn only for a positive count; with zero, or before onAttach has set the
        // count, the plain menu icon stays.
        if (alertBadgeCount != null && alertBadgeCount > 0) {
            Drawable alertDrawable = getResources().getDrawable(R.drawable.ic_error_outline_white_36dp);
            ActionItemBadge.update(getActivity(), menu.findItem(R.id.action_show_alerts), alertDrawable, ActionItemBadge.BadgeStyles.GREY, alertBadgeCount);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Only the alerts item is handled here; the super call still runs for every item.
        if (menuItem.getItemId() == R.id.action_show_alerts) {
            mCallback.onBusAlertsSelected();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the search view's default handling; filtering happens
        // on each text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // Filters from the full routes list and animates the adapter to the result instead of
        // resetting it; scrolling to the top keeps the first match in view.
        filteredModelList = filter(routes, query);
        adapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        return true;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Prevent auto-open of keyboard when fragment initiates
        if (searchView != null) {
            searchView.clearFocus();
        }

        try {

            SharedPreferences prefs = getContext().getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
            // A saved index at or beyond the service count falls back to 0; e.g. a saved 3 with
            // two bus services selects the first one.
            int prefSelection = prefs.getInt(CURRENT_AGENCY_SELECTION, 0);
            if (prefSelection >= transitServices.size()) {
                prefSelection = 0;
            } else {
                prefSelection = prefs.getInt(CURRENT_AGENCY_SELECTION, 0);
            }
            activeTransitService = transitServices.get(prefSelection);


            Log.d("BusRoutes Spinner", "Seeing choice set at " + prefs.getInt(CURRENT_AGENCY_SELECTION, -1));
            // The spinner exists only after the menu has been built; when it does, its selection
            // is synced after pending UI work runs.
            if (spinner != null) {
                spinner.post(new Runnable() {
                    @Override
                    public void run() {
                        spinner.setSelection(transitServices.indexOf(activeTransitService));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Routes are fetched on every resume, even when the agency has not changed.
        getRoutesFromApi();

        FirebaseUtil.logScreenView(FirebaseAnalytics.getInstance(getActivity()), getActivity(), "Bus Routes");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The options menu is needed for the agency spinner and the alerts item.
        setHasOptionsMenu(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created with an empty list before any routes arrive, so onRoutesLoaded
        // and onQueryTextChange can use it.
        routes = new ArrayList<>();
        adapter = new BusRouteAdapter(getActivity(), routes);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Clears the search query without submitting, then requests routes for the active agency; the
     * result arrives asynchronously in onRoutesLoaded or onRoutesError.
     */
    private void getRoutesFromApi() {

        if (searchView != null) {
            searchView.setQuery("", false);
        }

        try {

            // Exceptions from the request, including a null active service, are only logged.
            activeTransitService.getBusRoutes(this, getContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Case-insensitive substring match on the route name first, then on the route ID, so each
     * route is added at most once. Routes missing either field are excluded even for an empty
     * query. Example: query "x2" keeps a route with ID "X2" whatever its name.
     */
    private List<Route> filter(List<Route> models, String query) {
        query = query.toLowerCase();

        final List<Route> filteredModelList = new ArrayList<>();
        for (Route model : models) {

            if (model.getRouteID() == null || model.getName() == null) {
                continue;
            }

            final String text = model.getName().toLowerCase();
            final String textToSearch = model.getRouteID().toLowerCase();

            if (text.contains(query)) {

                filteredModelList.add(model);
            } else if (textToSearch.contains(query)) {
                filteredModelList.add(model);
            }
        }

        return filteredModelList;
    }

    /**
     * Renders both the closed spinner and its dropdown rows with one layout, colored by list
     * position.
     */
    private class AgencySpinnerArrayAdapter extends ArrayAdapter<CharSequence> {

        private Context context;
        private List<CharSequence> objects;

        public AgencySpinnerArrayAdapter(Context context, int resource, List<CharSequence> objects) {
            super(context, resource, objects);
            this.context = context;
            this.objects = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on each call; convertView is not reused.
            View row = inflater.inflate(R.layout.app_spinner_dropdown, parent, false);

            TextView tvName = row.findViewById(R.id.ageny_name);
            tvName.setText(objects.get(position));

            GradientDrawable drawable = (GradientDrawable) tvName.getBackground();
            // Background and text colors are looked up from Display by the row's position in the
            // agency list.
            drawable.setColor(getResources().getColor(Display.getColorForBusAgency(getContext(), position)));

            tvName.setTextColor(getResources().getColor(Display.getTextColorForBusAgency(getContext(), position)));

            return row;
        }
    }

    /**
     * Resets the badge count and starts two alert requests that report back to this fragment; the
     * count grows as responses reach onAlertsLoaded.
     */
    private void getBusAlerts() {

        alertBadgeCount = 0;

        Log.d("PerformanceMilestones", getClass().getName() + " getBusAlerts");

        TransitApiService.getAlertsForWmataBus(this, getContext(), "YOUR_WMATA_API_KEY", true);
        TransitApiService.getDMMessages(this, getContext(), "bus");

    }

    /**
     * Orders routes by route ID using plain string comparison, so "10" sorts before "2".
     */
    public class BusRouteComparator implements Comparator<Route> {
        @Override
        public int compare(Route lhs, Route rhs) {
            return lhs.getRouteID().compareTo(rhs.getRouteID());
        }
    }

    /**
     * Keeps its own copy of the route list, so add, remove and move animations change only the
     * adapter's list and not the fragment's lists.
     */
    public class BusRouteAdapter extends RecyclerView.Adapter<BusRouteViewHolder> {

        private final LayoutInflater mInflater;
        private List<Route> routes;

        public BusRouteAdapter(final Context context, List<Route> models) {

            mInflater = LayoutInflater.from(context);
            routes = new ArrayList<>(models);

        }

        @Override
        public BusRouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = mInflater.inflate(R.layout.list_item_route, parent, false);
            return new BusRouteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BusRouteViewHolder holder, int position) {
            final Route model = routes.get(position);
            holder.bind(model);
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }

        public void setModels(List<Route> models) {
            // Copies the list without notifying; callers must notify the adapter afterwards, as
            // onRoutesLoaded does.
            routes = new ArrayList<>(models);
        }

        public Route removeItem(int position) {
            final Route model = routes.remove(position);
            notifyItemRemoved(position);
            return model;
        }

        public void addItem(int position, Route model) {
            routes.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final Route model = routes.remove(fromPosition);
            routes.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Turns the current list into the given models in three passes: removals, then additions
         * at their target indices, then moves that fix any remaining order. Example: current
         * [A,B,C], target [C,A]: B is removed giving [A,C], nothing is added, then A moves from 0
         * to 1 giving [C,A].
         */
        public void animateTo(List<Route> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<Route> newModels) {
            // Walks backwards so removing index i does not shift the items still to be checked.
            for (int i = routes.size() - 1; i >= 0; i--) {
                final Route model = routes.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<Route> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final Route model = newModels.get(i);
                // Presence is tested with Route equality; each missing route is inserted at its
                // index in the target list.
                if (!routes.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<Route> newModels) {
            // Walks from the end of the target list; each route still present is moved to its
            // target index.
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final Route model = newModels.get(toPosition);
                final int fromPosition = routes.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

    }

    public class BusRouteViewHolder extends RecyclerView.ViewHolder {

        TextView textViewRouteId;
        TextView textViewItem;

        public BusRouteViewHolder(View itemView) {
            super(itemView);

            textViewRouteId = itemView.findViewById(R.id.itemRouteId);
            textViewItem = itemView.findViewById(R.id.itemName);
        }

        public void bind(Route record) {

            textViewItem.setText(record.getName());
            // Shows the route's display ID, not the raw route ID used for filtering and selection.
            textViewRouteId.setText(record.getRouteDisplayId());

            // Color the route badge with the active agency's colors
            try {
                // Badge colors are parsed from the active agency's color codes; a bad or missing
                // code is only logged and leaves the badge colors unchanged.
                GradientDrawable drawable = (GradientDrawable) textViewRouteId.getBackground();
                drawable.setColor(Color.parseColor(activeTransitService.getAgencyPrimaryColorCode()));
                textViewRouteId.setTextColor(Color.parseColor(activeTransitService.getAgencySecondaryColorCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
