/*
 * Lists the stops of one bus route and places a native ad among them when one is available.
 * onCreate reads the route ID and a JSON-encoded transit service from the arguments. onAttach
 * builds the adapter over the shared item list and tries to take an ad from MainActivity. Stops
 * arrive from outside through setStops, which refills that list and reinserts the ad. Taps on stop
 * rows are passed to the host, which must implement OnStopSelectedListener.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elsarel.transitapis.model.Stop;
import com.elsarel.transitapis.transitservice.TransitService;
import com.obmevo.android.dcmetro.MainActivity;
import com.obmevo.android.dcmetro.R;
import com.obmevo.android.dcmetro.adapters.BusStopsNativeAdsAdapter;
import com.obmevo.android.dcmetro.listeners.RecyclerItemClickListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BusStopsRecyclerFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener {

    public static final String EXTRAS_TRANSITSERVICE = "EXTRAS_TRANSITSERVICE";
    public static final String AGENCY_ID = "AGENCY_ID";
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String ROUTE_DISPLAY = "ROUTE_DISPLAY";
    public int agencyId;
    public String routeId;
    public String routeDisplay;
    public final String NATIVE_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private NativeAd nativeAd;
    private RecyclerView mRecyclerView;
    private BusStopsNativeAdsAdapter adapter;
    /**
     * Mixed list of Stop and NativeAd items shared with the adapter; tap positions index into it.
     */
    private List<Object>  mRecyclerViewItems = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    public static final int ITEMS_PER_AD = 200;
    private TransitService activeTransitService;

    private final String TAG = "BusStopsRecycler";
    OnStopSelectedListener mCallback;

    public BusStopsRecyclerFragment() {

    }

    public interface OnStopSelectedListener {
        public void onStopSelected(TransitService activeTransitService, Stop stop, String routeId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            routeId = args.getString(ROUTE_ID);

            // The service is rebuilt from JSON and passed back with each stop selection.
            activeTransitService = new Gson().fromJson(args.getString(EXTRAS_TRANSITSERVICE), TransitService.class);
            Log.d(TAG, activeTransitService.toString());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bus_stop_recycler_fragment, container, false);

        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        // The adapter already exists here because onAttach runs before onCreateView.
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is disabled; refreshRecyclerView only turns off the refresh indicator.
        swipeRefreshLayout.setEnabled(false);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnStopSelectedListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement OnStopSelectedListener");
        }

        // A new adapter is made on each attach over the same item list, and the ad is requested
        // right away.
        adapter = new BusStopsNativeAdsAdapter(context, mRecyclerViewItems);
        loadNativeAd();
    }

    public void setStops(List<Stop> stops) {
        // Clearing also drops any inserted ad; an ad already fetched is put back among the new stops.
        mRecyclerViewItems.clear();

        for (Stop stop : stops) {
            mRecyclerViewItems.add(stop);
        }

        // With an ad, insertNativeAdIntoPredictions both inserts the ad and refreshes; without
        // one, only a refresh runs.
        if (nativeAd != null) {
            insertNativeAdIntoPredictions();
        } else {
            refreshRecyclerView();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only Stop rows report a selection; the ad row and null entries are ignored.
        if (mRecyclerViewItems.get(position) != null && mRecyclerViewItems.get(position) instanceof Stop) {
            Stop stop = (Stop) mRecyclerViewItems.get(position);
            mCallback.onStopSelected(activeTransitService, stop, routeId);
        }

    }

    private void loadNativeAd() {

        // An ad already held is kept, and nothing is requested again.
        if(nativeAd != null) {
            Log.d(TAG, "nativeAd is already set.");
            return;
        }

        if (getActivity() == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        try {
            // Taking an ad requires the host to be MainActivity; any other host or failure is
            // caught and leaves nativeAd null.
            nativeAd = ((MainActivity)getActivity()).getNativeAd(NATIVE_AD_UNIT_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (nativeAd != null) {
            Log.d(TAG, "nativeAd pulled successfully from MainActivity");
            insertNativeAdIntoPredictions();
        } else {
            Log.d(TAG, "nativeAd is null");
        }
    }

    private void insertNativeAdIntoPredictions() {

        if (nativeAd != null && mRecyclerViewItems != null && mRecyclerViewItems.size() > 1) {

            try {
                // Insert the native ad at position 2 when a stop is there
                if (mRecyclerViewItems.size() > 2 && mRecyclerViewItems.get(2) instanceof Stop) {
                    mRecyclerViewItems.add(2, nativeAd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The adapter is handed the list again before refreshing, even when no ad was inserted.
        adapter.setModels(mRecyclerViewItems);
        refreshRecyclerView();
    }

    private void refreshRecyclerView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
