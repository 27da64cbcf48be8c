/*
 * Shows the directions of one bus route and passes a tapped one to the host activity. onCreate
 * reads the route id and a Gson-encoded TransitService from the arguments. onCreateView builds the
 * list, then asks that service for the route's directions with this fragment as the listener.
 * onRouteDetailsLoaded refills the shared list and redraws it. onItemClick, reached through
 * RecyclerItemClickListener, hands the service, route id and chosen direction to mCallback, which
 * onAttach must have set first.
 */
package com.obmevo.android.dcmetro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsarel.transitapis.TransitApiService;
import com.elsarel.transitapis.model.RouteDirection;
import com.elsarel.transitapis.transitservice.TransitService;
import com.obmevo.android.dcmetro.R;
import com.obmevo.android.dcmetro.adapters.BusRouteDetailsAdapter;
import com.obmevo.android.dcmetro.listeners.RecyclerItemClickListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the directions of one bus route. A tapped direction goes to the host, which shows its stops.
 */
public class BusRouteDirectionsFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener,
        TransitApiService.BusRouteDetailsListener {

    public static final String EXTRAS_TRANSITSERVICE = "EXTRAS_TRANSITSERVICE";
    public static final String ROUTE_ID = "ROUTE_ID";

    private final String TAG = "BusRouteDirections";
    private TransitService activeTransitService;
    private String routeId;
    /**
     * Typed as Object, but only onRouteDetailsLoaded fills it, and only with RouteDirection items,
     * which is what lets onItemClick cast its entries.
     */
    private List<Object> routeDirections = new ArrayList<>();
    private BusRouteDetailsAdapter adapter;
    OnDirectionSelectedListener mCallback;

    public interface OnDirectionSelectedListener {
        void onDirectionSelected(TransitService activeTransitService, String routeId, RouteDirection routeDirection);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnDirectionSelectedListener; any other host makes this
        // cast throw ClassCastException when the fragment attaches.
        mCallback = (OnDirectionSelectedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle carrying ROUTE_ID and EXTRAS_TRANSITSERVICE; with no bundle,
        // getArguments returns null and this line throws.
        routeId = getArguments().getString(ROUTE_ID);
        // The service arrives as a JSON string, and Gson rebuilds it as a new TransitService
        // object.
        activeTransitService = new Gson().fromJson(getArguments().getString(EXTRAS_TRANSITSERVICE), TransitService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bus_stop_recycler_fragment, container, false);
        // Pull-to-refresh is turned off, since this screen asks for the directions only once, here
        // in onCreateView.
        rootView.findViewById(R.id.swipeRefreshLayout).setEnabled(false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BusRouteDetailsAdapter(getActivity(), routeDirections, activeTransitService);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));

        // Any exception from starting the request is only printed, and the list stays empty.
        try {
            activeTransitService.getBusRouteDirections(this, getContext(), routeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onRouteDetailsLoaded(List<RouteDirection> routeDirections) {
        // The list is cleared and refilled rather than replaced, so the list object given to the
        // adapter in onCreateView is the one that holds the new rows.
        this.routeDirections.clear();
        this.routeDirections.addAll(routeDirections);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRouteDetailsError(String error) {
        Log.d(TAG, "onRouteDetailsError " + error);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is the tapped row's adapter position, which indexes routeDirections in the
        // order the service returned them.
        mCallback.onDirectionSelected(activeTransitService, routeId, (RouteDirection) routeDirections.get(position));
    }
}
