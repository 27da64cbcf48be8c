/*
 * Shows the stations of one metro line in a RecyclerView and draws live train markers on two track
 * layouts beside the rows. On resume it subscribes to the line's stations in Firebase and requests
 * the standard circuit routes. The circuit answer splits each track's circuits into station
 * segments and starts a five-second timer that polls train positions on the main thread. Each
 * positions answer clears both tracks and adds a marker for every circuit matching a passenger
 * train, placed by segment index, progress within the segment and scroll offset. Pause cancels the
 * timer and removes the Firebase listener.
 */
package com.obmevo.android.dcmetro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsarel.transitapis.TransitApiService;
import com.elsarel.transitapis.model.Stop;
import com.elsarel.transitapis.model.wmata.WmataStandardRoute;
import com.elsarel.transitapis.model.wmata.WmataStation;
import com.elsarel.transitapis.model.wmata.WmataTrackCircuit;
import com.elsarel.transitapis.model.wmata.WmataTrainPosition;
import com.obmevo.android.dcmetro.R;
import com.obmevo.android.dcmetro.adapters.TrainStationsListAdapter;
import com.obmevo.android.dcmetro.listeners.RecyclerItemClickListener;
import com.obmevo.android.dcmetro.view.TrainOnTrackDownView;
import com.obmevo.android.dcmetro.view.TrainOnTrackUpView;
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
import java.util.Timer;
import java.util.TimerTask;

public class TrainStationListRecyclerFragment extends Fragment
		implements RecyclerItemClickListener.OnItemClickListener, TransitApiService.StandardCircuitRoutesListener, TransitApiService.TrainPositionsListener{

	/**
	 * Set in onAttach from the host context and called by onItemClick when a Stop row is tapped.
	 */
	OnStationSelectedListener mCallback;

	public interface OnStationSelectedListener {
		void onStationSelected( String stopId, String stopName, double latitude, double longitude, String routeId, String routeList, String extraStation);
	}

	public interface OnStopSelectedListener {
		void onStopSelected( Stop station, String routeColor, int currentStopId, String lineCode);
	}

	// the fragment initialization parameters, e.g. ROUTE_ID
	public static final String ROUTE_ID = "ROUTE_ID";
	public static final String AGENCY_ID = "AGENCY_ID";
	/**
	 * Filled from string resources in onCreate; being static, each new instance overwrites them.
	 */
	private static CharSequence LOADING_MESSAGE;
	private static CharSequence NO_DATA_FOUND;
	private static CharSequence ERROR_MESSAGE;

	private RecyclerView mRecyclerView;
	private TrainStationsListAdapter adapter;

	public String routeDisplay;
	/**
	 * Read from the arguments in onCreate; it filters circuit routes by line code, picks the
	 * Firebase path and is passed on when a station is chosen.
	 */
	public String routeId;
	public int agencyId;


	private RelativeLayout track1;
	private RelativeLayout track2;

	/**
	 * Marker offsets assume every row has this height, so it must match the row layout.
	 */
	private final int TRAIN_STATION_ITEM_HEIGHT = 60; // station row height in dp

	/**
	 * One inner list per segment, in descending circuit sequence order. A circuit with a station
	 * code opens a new segment, except the very first circuit, which always opens segment 0.
	 */
	List<List<WmataTrackCircuit>> lineCircuitSegmentsTrack1 = new ArrayList<>();
	List<List<WmataTrackCircuit>> lineCircuitSegmentsTrack2 = new ArrayList<>();

	/**
	 * Markers now on the tracks; the scroll listener shifts each one, and every positions answer
	 * clears the list.
	 */
	private List<View> trainImages = new ArrayList<>();

	// The listener on the line's stations, removed on pause; onResume adds a new one.
	private DatabaseReference stationsRef;
	private ValueEventListener stationsListener;


	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Running sum of the list's vertical scroll in pixels, subtracted when new markers are placed
	 * so they match the scrolled rows.
	 */
	private int scrollOffset = 0;

	/**
	 * Passed to the adapter in onCreate; it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Object> mRecyclerViewItems = new ArrayList<>();

	private final String TAG = "TrainStationList";


	public TrainStationListRecyclerFragment() {
		// Required empty public constructor
	}

	@Override
	public void onStandardCircuitRoutesLoaded(List<WmataStandardRoute> allCircuitRoutes) {

		// Every resume loads the circuits again, so the segments are rebuilt from scratch.
		lineCircuitSegmentsTrack1.clear();
		lineCircuitSegmentsTrack2.clear();

		for(WmataStandardRoute circuitRoute : allCircuitRoutes){

			// Loads all track circuits for track 1 belonging to that circuitRoute
			if(circuitRoute.getLineCode().equalsIgnoreCase(routeId) && circuitRoute.getTrackNum() == 1){

				// Sorts the route's own circuit list in place, highest sequence number first.
				Collections.sort(circuitRoute.getTrackCircuits(), new Comparator<WmataTrackCircuit>() {
					@Override
					public int compare(WmataTrackCircuit o1, WmataTrackCircuit o2) {
						return (o2.getSeqNum() - o1.getSeqNum());
					}
				});

				// Example: circuits A, B(station), C, D, E(station) in that order give segments
				// [A], [B, C, D], [E].
				for(WmataTrackCircuit trackCircuit : circuitRoute.getTrackCircuits()){

					if(lineCircuitSegmentsTrack1.size() == 0){
						lineCircuitSegmentsTrack1.add(new ArrayList<WmataTrackCircuit>());
					}
					else {
						if(trackCircuit.getStationCode() != null){
							lineCircuitSegmentsTrack1.add(new ArrayList<WmataTrackCircuit>());
						}
					}

					lineCircuitSegmentsTrack1.get(lineCircuitSegmentsTrack1.size() -1).add(trackCircuit);
				}
			}

			// Loads all track circuits for track 2 belonging to that circuitRoute
			if(circuitRoute.getLineCode().equalsIgnoreCase(routeId) && circuitRoute.getTrackNum() == 2){

				Collections.sort(circuitRoute.getTrackCircuits(), new Comparator<WmataTrackCircuit>() {
					@Override
					public int compare(WmataTrackCircuit o1, WmataTrackCircuit o2) {
						return (o2.getSeqNum() - o1.getSeqNum());
					}
				});

				for(WmataTrackCircuit trackCircuit : circuitRoute.getTrackCircuits()){

					if(lineCircuitSegmentsTrack2.size() == 0){
						lineCircuitSegmentsTrack2.add(new ArrayList<WmataTrackCircuit>());
					}
					else {
						if(trackCircuit.getStationCode() != null){
							lineCircuitSegmentsTrack2.add(new ArrayList<WmataTrackCircuit>());
						}
					}

					lineCircuitSegmentsTrack2.get(lineCircuitSegmentsTrack2.size() -1).add(trackCircuit);
				}
			}
		}

		// An answer that comes after onPause starts no polling, as onResume loads the circuits
		// again; a later answer replaces the timer of an earlier one.
		if (!isResumed()) {
			return;
		}
		if (timer != null) {
			timer.cancel();
		}

		// TimerTask runs on the Timer's own thread, so the request is posted to the main looper
		// and the callbacks that touch views run on the UI thread.
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// fetch train positions on the main thread
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						Log.d("TrainStationList", "scheduled timer task getWmataTrainPositions");

						TransitApiService.getWmataTrainPositions(TrainStationListRecyclerFragment.this, TrainStationListRecyclerFragment.this.getContext());
					}
				});
			}
		};

		// First run at once, then every 5000 ms until cancelled.
		timer.schedule(timerTask, 0, 5000);
	}

	/**
	 * Errors are ignored, so no new timer starts and the tracks stay empty.
	 */
	@Override
	public void onStandardCircuitRoutesError(String errorMessage) {

	}


	@Override
	public void onTrainPositionsLoaded(List<WmataTrainPosition> trainPositions) {
		Log.d("TrainStationList", trainPositions.toString());

		// Timer answers can arrive after the fragment is detached, when there is no context to
		// size markers.
		if(getContext() == null){
			Log.d("TrainStationList","getContext == null on onTrainPositionsLoaded");
			return;
		}

		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: density 2.0 gives 60 × 2 + 0.5 = 120.5, so 120;
		// density 1.5 gives 90.
		int itemHeight = (int) (TRAIN_STATION_ITEM_HEIGHT * scale + 0.5f); // row height in pixels

		// Both tracks are rebuilt on every answer, so earlier markers are dropped before new ones
		// are added.
		trainImages.clear();
		track1.removeAllViewsInLayout();
		for(WmataTrainPosition trainPosition : trainPositions) {
			if(trainPosition.getServiceType().equalsIgnoreCase("Normal")){ // this filters out all non passenger trains
				Log.d("TrainStationList", "found passenger train");
			}
			else {
				continue;
			}

			// Index of the current segment in lineCircuitSegmentsTrack1, counted up after each
			// segment.
			int segmentCount = 0;
			for(List<WmataTrackCircuit> segments : lineCircuitSegmentsTrack1){

				int circuitNum = 0;
				for(WmataTrackCircuit circuit : segments){
					circuitNum ++;

					if(trainPosition.getCircuitId() == circuit.getCircuitId()){

						// Earlier circuits in a segment give a larger share: size 4 with
						// circuitNum 2 gives (4 − 2) × 100 / 4 = 50, so with a 120 px row
						// segmentProgress is 60; circuitNum 1 gives 75 and 90 px.
						int percentageCompleteSegment = (segments.size() - circuitNum) * 100 / segments.size();
						int segmentProgress = percentageCompleteSegment * itemHeight / 100;

						if(circuit.getStationCode() != null){ //Put the dot exactly on the right station
							segmentProgress = itemHeight;
						}

						Log.d("TrainStationList", "adding train " + trainPosition.getTrainNumber() + " to track with segmentProgress " + segmentProgress);
						Log.d("TrainStationList", "train " + trainPosition.getTrainNumber() + " " + trainPosition.getDestinationStationCode());

						// Offset = row × segment − progress − scroll + half a row. Example, 120 px
						// rows, no scroll: segment 3 at 60 progress gives 360 − 60 + 60 = 360; a
						// station circuit opening segment 3 gives 360 − 120 + 60 = 300, the centre
						// of row 2.
						addTrainToTrack(track1, 1, (itemHeight * segmentCount) - segmentProgress - scrollOffset + (itemHeight / 2), trainPosition, circuit.getStationCode());
					}
				}
				segmentCount ++;
			}
		}

		// Same placement as track 1, using lineCircuitSegmentsTrack2 and down-facing markers.
		track2.removeAllViewsInLayout();
		for(WmataTrainPosition trainPosition : trainPositions) {
			if(trainPosition.getServiceType().equalsIgnoreCase("Normal")){ // this filters out all non passenger trains
				Log.d("TrainStationList", "found passenger train");
			}
			else {
				continue;
			}

			int segmentCount = 0;
			for(List<WmataTrackCircuit> segments : lineCircuitSegmentsTrack2){

				int circuitNum = 0;
				for(WmataTrackCircuit circuit : segments){
					circuitNum ++;

					if(trainPosition.getCircuitId() == circuit.getCircuitId()){

						int percentageCompleteSegment = (segments.size() - circuitNum) * 100 / segments.size();
						int segmentProgress = percentageCompleteSegment * itemHeight / 100;

						if(circuit.getStationCode() != null){
							segmentProgress = itemHeight;
						}

						Log.d("TrainStationList", "adding train " + trainPosition.getTrainNumber() + " to track with segmentProgress " + segmentProgress);
						Log.d("TrainStationList", "train " + trainPosition.getTrainNumber() + " " + trainPosition.getDestinationStationCode());

						addTrainToTrack(track2, 2, (itemHeight * segmentCount) - segmentProgress - scrollOffset + (itemHeight / 2), trainPosition, circuit.getStationCode());
					}
				}
				segmentCount ++;
			}
		}
	}

	/**
	 * Errors are ignored; the markers from the last good answer stay until the next one.
	 */
	@Override
	public void onTrainPositionsError(String errorMessage) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold ROUTE_ID, as later code calls equalsIgnoreCase on routeId.
		routeId = getArguments().getString(ROUTE_ID);

		Log.d(TAG, "routeId = " + (routeId != null ? routeId : "null"));
		LOADING_MESSAGE = getResources().getString(R.string.loading);
		NO_DATA_FOUND = getResources().getString(R.string.no_data_found);
		ERROR_MESSAGE = getResources().getString(R.string.error_retrieving_data);

		// Created before the view exists so the view can attach it in onCreateView.
		this.adapter = new TrainStationsListAdapter(getContext(), mRecyclerViewItems, routeId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.train_stations_recycler_fragment, container, false);

		mRecyclerView = view.findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);

		track1 = view.findViewById(R.id.track1);
		track2 = view.findViewById(R.id.track2);

		// Set the adapter
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(adapter);

		mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));

		// Positive dy means the content moved up, so each marker's translation is reduced by the
		// same amount to keep it beside its row.
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				Log.d("TrainStationList", "onScrolled  " + dy);

				scrollOffset += dy;

				for(View view : trainImages){
					view.setTranslationY(view.getTranslationY() - dy);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume(){
		super.onResume();

		// Both requests are repeated on every resume; the circuit answer starts the position
		// polling.
		getStationsForLineFromFirebase();
		TransitApiService.getWmataStandardCircuitRoutes(this, getContext(), "YOUR_WMATA_API_KEY");

	}

	@Override
	public void onPause() {
		super.onPause();

		Log.d("TrainStationList", "onPause");
		// Stops polling; onStandardCircuitRoutesLoaded also cancels any existing timer before
		// making a new one.
		if(timer != null){
			timer.cancel();
		}
		if(timerTask != null){
			timerTask.cancel();
		}

		timerTask = null;

		// The null check also guards stationsRef, which is set in the same step as the listener.
		if (stationsListener != null) {
			stationsRef.removeEventListener(stationsListener);
			stationsListener = null;
		}
	}

	@Override
	public void onAttach( Context context) {
		super.onAttach(context);

		// The host activity must implement OnStationSelectedListener, or attaching fails with
		// ClassCastException.
		try {
			mCallback = (OnStationSelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnStationSelectedListener");
		}
		Log.d(TAG, "onAttach routeId = " + routeId);
	}

	/**
	 * Replaces all rows with the given stops in their given order; the Firebase listener rewrites
	 * the same list when its data changes.
	 */
	public void setStops(List<Stop> stops) {
		mRecyclerViewItems.clear();

		for( Stop stop : stops) {
			mRecyclerViewItems.add(stop);
		}
		refreshRecyclerView();
	}

	@Override
	public void onItemClick(View view, int position) {
		// Only Stop items trigger the callback.
		if (mRecyclerViewItems.get(position) != null && mRecyclerViewItems.get(position) instanceof Stop) {
			// position indexes mRecyclerViewItems, the list the adapter displays.
			Stop station = (Stop) mRecyclerViewItems.get(position);
			mCallback.onStationSelected(station.getId(), station.getName(), station.getLatitude(), station.getLongitude(), routeId, station.getRouteList(), station.getExtraStation1());
		}
	}

	private void refreshRecyclerView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}



	private void getStationsForLineFromFirebase(){

		String stationListTitle="";

		// Maps the line code to its node name; any other code leaves the title empty, so the path
		// ends at "metroStations/".
		if(routeId.equalsIgnoreCase("OR")){ stationListTitle = "orangeLineStations";	}
		else if(routeId.equalsIgnoreCase("BL")){ stationListTitle = "blueLineStations"; }
		else if(routeId.equalsIgnoreCase("RD")){ stationListTitle = "redLineStations"; }
		else if(routeId.equalsIgnoreCase("YL")){ stationListTitle = "yellowLineStations"; }
		else if(routeId.equalsIgnoreCase("GR")){	stationListTitle = "greenLineStations";	}
		else if(routeId.equalsIgnoreCase("SV")){	stationListTitle = "silverLineStations"; }
		else{ stationListTitle = "";}


		FirebaseDatabase database = FirebaseDatabase.getInstance();
		DatabaseReference myRef = database.getReference("metroStations/" + stationListTitle);
		// Firebase keeps this node cached and synced locally, so the station list can load without
		// a network round trip.
		myRef.keepSynced(true);

		stationsRef = myRef;
		// Both the reference and the returned listener are kept so onPause can remove this exact
		// listener.
		stationsListener = myRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				// An empty answer keeps the rows already shown.
				if (dataSnapshot == null || dataSnapshot.getChildrenCount() == 0){
					Log.d(TAG, "No stations retrieved");
					return;
				}

				mRecyclerViewItems.clear();

				// A HashSet has no order, so the rows are sorted after being copied back into the
				// list.
				Set<Stop> stationSet = new HashSet<>(); // a set prevents duplicate stations
				for (DataSnapshot stationSnapshot: dataSnapshot.getChildren()) {

					WmataStation wmataStation = stationSnapshot.getValue(WmataStation.class);

					Stop stop = new Stop();

					stop.setName(wmataStation.getName());
					stop.setId(wmataStation.getCode());
					stop.setLatitude(wmataStation.getLat());
					stop.setLongitude(wmataStation.getLon());
					stop.setExtraStation1(wmataStation.getStationTogether1());
					stop.setSequenceNum(wmataStation.getSequenceNum());
					// A failure reading the abbreviation is logged and the station is still added.
					try {
						stop.setAbbreviation(wmataStation.getAbbreviation());
					}
					catch(Exception e){
						e.printStackTrace();
					}
					// LinkedHashSet keeps insertion order and ignores repeats, so routeId comes
					// first and a line code equal to it is not added twice.
					stop.setStationLineList(new LinkedHashSet<String>());
					stop.getStationLineList().add(routeId);//this station will always have at least the main routeId

					if(wmataStation.getLineCode1() != null && !wmataStation.getLineCode1().isEmpty()){
						stop.getStationLineList().add(wmataStation.getLineCode1());
					}
					if(wmataStation.getLineCode2() != null && !wmataStation.getLineCode2().isEmpty()){
						stop.getStationLineList().add(wmataStation.getLineCode2());
					}
					if(wmataStation.getLineCode3() != null && !wmataStation.getLineCode3().isEmpty()){
						stop.getStationLineList().add(wmataStation.getLineCode3());
					}
					if(wmataStation.getLineCode4() != null && !wmataStation.getLineCode4().isEmpty()){
						stop.getStationLineList().add(wmataStation.getLineCode4());
					}
					if(wmataStation.getLineCode5() != null && !wmataStation.getLineCode5().isEmpty()){
						stop.getStationLineList().add(wmataStation.getLineCode5());
					}

					stationSet.add(stop);
				}

				mRecyclerViewItems.addAll(stationSet);

				// Highest sequence number first: stations numbered 1, 2, 3 are listed as 3, 2, 1.
				Collections.sort(mRecyclerViewItems, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						return (((Stop)o2).getSequenceNum().compareTo(((Stop)o1).getSequenceNum()));
					}
				});
				// Called on the listener's callback, after the shared list has been rebuilt.
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onCancelled(DatabaseError error) {
				// Failed to read value
				Log.w("TrainLineList", "Failed to read value.", error.toException());
			}

		});
	}

	/**
	 * offsetY is the pixel y offset worked out by the caller. Track 1
	 * draws an up view and track 2 a down view. The flag is true when the train sits on a station
	 * circuit.
	 */
	private void addTrainToTrack(RelativeLayout trackLayout, int trackNum, int offsetY, WmataTrainPosition trainPosition, String stationCode){
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Subtracting half the 14 dp marker height centres the marker's dot on offsetY.
		int pixels = (int) (14 * scale + 0.5f); //adds half the height from the drawable image view to make it easier to align the dot with the lines

		// A trackNum other than 1 or 2 adds no marker.
		if(trackNum == 1){
			TrainOnTrackUpView trainImage = new TrainOnTrackUpView(getContext(), trainPosition, stationCode != null);
			trainImage.setTranslationY(offsetY - pixels);
			trackLayout.addView(trainImage);
			// Registering the marker lets the scroll listener move it with the list.
			trainImages.add(trainImage);
		}
		else if(trackNum == 2){
			TrainOnTrackDownView trainImage = new TrainOnTrackDownView(getContext(), trainPosition, stationCode != null);
			trainImage.setTranslationY(offsetY - pixels);
			trackLayout.addView(trainImage);
			trainImages.add(trainImage);
		}

	}
}
