/*
 * Shows realtime arrival predictions, or one day's schedule, for a single bus stop in a
 * RecyclerView. The list has a header row for the stop, a native ad placed among the rows, an
 * optional spoken arrival for a chosen route, and favorite toggling in the options menu. A fetch
 * starts from onResume, a swipe refresh or the spinner, and goes through the TransitService
 * decoded from the arguments. The listener callbacks then refill the one list shared with
 * BusPredictionsAdapter, sort it, add the ad and notify the adapter. A predictions load also
 * requests vehicle data, whose callback copies occupancy status onto matching rows, and it may
 * queue a phrase that is spoken once the TextToSpeech engine reports onInit.
 */
package com.obmevo.android.dcmetro.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elsarel.transitapis.TransitApiService;
import com.elsarel.transitapis.database.DatabaseHelper;
import com.elsarel.transitapis.model.BusStopPrediction;
import com.elsarel.transitapis.model.Favorite;
import com.elsarel.transitapis.model.Stop;
import com.elsarel.transitapis.model.elsarel.DMVehicleEntity;
import com.elsarel.transitapis.transitservice.TransitService;
import com.obmevo.android.dcmetro.MainActivity;
import com.obmevo.android.dcmetro.R;
import com.obmevo.android.dcmetro.appsettings.AppSettingsFacade;
import com.obmevo.android.dcmetro.data.StopInfoLookup;
import com.obmevo.android.dcmetro.interfaces.AdInterface;
import com.obmevo.android.dcmetro.listeners.RecyclerItemClickListener;
import com.obmevo.android.dcmetro.util.CropImageView;
import com.obmevo.android.dcmetro.util.Display;
import com.elsarel.userinterface.utility.FirebaseUtil;
import com.obmevo.android.dcmetro.util.admob.NativeAdViewHolder;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implements its own listener interfaces, so it is passed as this to TransitService,
 * TransitApiService and TextToSpeech, and each callback works on whatever view and list the
 * fragment holds when it arrives.
 */
public class BusStopPredictionsRecyclerFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener,
        TextToSpeech.OnInitListener,
        TransitApiService.BusStopPredictionsListener,
        TransitApiService.BusStopScheduleListener,
        TransitApiService.VehiclesListener {


    /**
     * Argument keys: EXTRAS_STOP and EXTRAS_TRANSITSERVICE hold JSON strings that onCreate decodes
     * with Gson, while ROUTE_ID holds a plain route string that, when present, drives row
     * highlighting and speech.
     */
    public static final String EXTRAS_STOP = "EXTRAS_STOP";
    public static final String EXTRAS_TRANSITSERVICE = "EXTRAS_TRANSITSERVICE";
    public static final String ROUTE_ID = "ROUTE_ID";
    /**
     * Static, yet refilled from string resources in each onCreate, so the toasts use the resources
     * loaded by the latest instance.
     */
    private static CharSequence FAVORITE_MADE_MESSAGE;
    private static CharSequence FAVORITE_REMOVED_MESSAGE;
    private RecyclerView recyclerView;

    // Adapter to update stop list in RecyclerView.
    private BusPredictionsAdapter adapter;

    // SwipeRefreshLayout allows the user to swipe the screen down to trigger a manual refresh
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds BusStopPrediction entries plus at most one NativeAd after a load; onViewCreated
     * replaces it with a fresh list and hands that same object to the adapter, so clear and addAll
     * here change the rows the adapter shows.
     */
    private List<Object> busStopPredictions = new ArrayList<>();

    // Spinner for schedule_type selector
    private Spinner spinner;

    // Stop Identification object.
    private Stop stop;

    // Track which route is being reported on.
    private String routeId;

    // Track TextToSpeech
    private TextToSpeech tts;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Last ad obtained from MainActivity in loadNativeAd; it goes into the list as a plain Object,
     * and the adapter uses instanceof to tell ad rows from prediction rows.
     */
    private NativeAd nativeAd;

    /**
     * Refreshed from the database each time the menu is built and again before a removal.
     */
    private Favorite favorite;

    /**
     * Local database used to look up, create and delete the favorite entry for this stop.
     */
    private DatabaseHelper db;

    /**
     * Kept so onCreateOptionsMenu can show exactly one of the two items, depending on whether the
     * stop is already a favorite.
     */
    private MenuItem menuItemMakeFavorite;
    private MenuItem menuItemRemoveFavorite;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Read on each onResume from the audio_cues preference, defaulting to true, and checked both
     * before a phrase is queued and before it is spoken.
     */
    private boolean prefTTSEnabled = false;

    // Store queued speech that may need to be rescheduled on config change
    private String queuedSpeech;
    private String TAG = "BusStopPredictions";

    /**
     * Decides which API is called, which spinner options appear, whether route badges show and
     * which colors they use.
     */
    private TransitService activeTransitService;

    /**
     * Set in onAttach from the host activity; initiateRefresh uses it to show an interstitial
     * after each manual refresh.
     */
    private AdInterface adInterface;

    /**
     * Key passed to MainActivity.getNativeAd to pick which held ad this screen receives.
     */
    private String abNativeAdVersion201AdUnit = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Display width in pixels, read in onCreateView.
     */
    private int screenWidth;
    /**
     * Starts false so the spinner's first selection callback is ignored; once set, it stays true
     * for the life of the fragment.
     */
    private boolean spinnerIsInitialized = false;

    /*
    Implement method stubs from RecyclerItemClickListener.OnItemClickListener
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /*
    Use this class to compare predictions when ordering for RecyclerView
     */
    public class BusPredictionComparator implements Comparator<Object> {

        public int compare(Object left, Object right) {

            // Left minus right gives ascending minutes, so 3 sorts before 12. Both arguments are
            // cast to BusStopPrediction, so sorting has to happen before the ad is inserted.
            // Otherwise the cast throws ClassCastException, which is caught and printed.
            return ((BusStopPrediction)left).getPredictionMins()
                    - ((BusStopPrediction)right).getPredictionMins();

        }

    }

    /**
     * Decodes the stop and transit service before any view exists; routeId stays null when the
     * arguments carry no ROUTE_ID, which turns off highlighting and speech in
     * onBusPredictionsLoaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FAVORITE_MADE_MESSAGE = getResources().getString(R.string.stop_saved_to_favorites);
        FAVORITE_REMOVED_MESSAGE = getResources().getString(R.string.stop_removed_from_favorites);

        //Retrieve arguments saved into local variable.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            routeId = arguments.getString(ROUTE_ID);
            activeTransitService = new Gson().fromJson(arguments.getString(EXTRAS_TRANSITSERVICE), TransitService.class);
            stop = new Gson().fromJson(arguments.getString(EXTRAS_STOP), Stop.class);
            Log.d(TAG, activeTransitService.toString());
        }

        // One helper per fragment instance, used when the options menu is built and when a
        // favorite item is chosen.
        db = new DatabaseHelper(getActivity());

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

    }

    /**
     * Inflates the layout and wires the touch listener, divider and pull-to-refresh; the adapter
     * itself is attached later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bus_predictions_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Routes taps on rows to this fragment's onItemClick.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_line));
        recyclerView.addItemDecoration(itemDecoration);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Uses the default display's metrics at the time the view is built, so the value reflects
        // the current orientation.
        screenWidth = metrics.widthPixels;

        // Needed so onCreateOptionsMenu runs for this fragment; onViewCreated repeats the call
        // with the same effect.
        setHasOptionsMenu(true);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                initiateRefresh();
            }

        });

        return view;

    }

    /**
     * Creates the list and adapter here so they share one list object; onResume, which starts the
     * first fetch, runs after this, so the callbacks always find an adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new list on every view creation, so rows from a destroyed view never reach the new
        // adapter.
        busStopPredictions = new ArrayList<>();
        adapter = new BusPredictionsAdapter(getActivity(), busStopPredictions);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Clearing queuedSpeech lets the next predictions load speak the route again. A pull always
     * fetches realtime predictions, so the spinner is moved back to position 0 to match.
     */
    private void initiateRefresh() {
        queuedSpeech = null;
        spinner.setSelection(0);
        getPredictions();
        // The interstitial is requested on every manual refresh, independent of whether the fetch
        // succeeds.
        adInterface.showInterstitialAd();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Read before the fetch starts, so a change made in settings affects the speech decision
        // for the load started here.
        prefTTSEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("audio_cues", true);
        getPredictions();

        FirebaseUtil.logScreenView(FirebaseAnalytics.getInstance(getActivity()), getActivity(), "Bus Stop Predictions");

    }


    /**
     * Stops any current utterance and releases the engine created in onBusPredictionsLoaded; the
     * null check covers screens where no route matched and no engine was created.
     */
    @Override
    public void onDestroy() {

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();

    }

    /**
     * Saving queuedSpeech means a recreated fragment sees a non-null phrase and does not speak the
     * same arrival again after a rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Store TTS queue on config change
        outState.putString("queuedSpeech", queuedSpeech);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // On first creation savedInstanceState is null and queuedSpeech stays null, so the
            // first matching load may speak.
            queuedSpeech = savedInstanceState.getString("queuedSpeech");
        }

    }


    /**
     * Method to ensure hosting activity has implemented the ad interface, and to prompt for
     * data sharing permission when configured for this screen.
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The host must implement AdInterface; initiateRefresh calls it on every pull.
        try {
            // Parent must implement AdInterface.
            adInterface = (AdInterface) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's description so the failure names the activity that lacks
            // AdInterface.
            throw new ClassCastException(context.toString() + " must implement AdInterface");
        }

        try {

            // Defaults to launch, so without this preference set no prompt is shown from this
            // screen.
            String abDataSharingInApp1Lifecycle = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("ab_data_sharing_in_app_1_lifecycle",
                            "launch");

            // Only the value bus_prediction triggers the prompt, and the cast assumes the host is
            // MainActivity.
            if (abDataSharingInApp1Lifecycle.equals("bus_prediction")) {
                Log.d(TAG, "abDataSharingInApp1Lifecycle = bus_prediction");
                ((MainActivity) context)
                        .promptUserForDataSharingPermission("bus_predictions");
            } else {
                Log.d(TAG, "abDataSharingInApp1Lifecycle != bus_prediction");
            }

        } catch (ClassCastException e) {
            // A host that is not MainActivity only produces this log, unlike the AdInterface cast
            // above, which rethrows.
            Log.e(TAG, e.toString());
        }

    }

    /**
     * onCreateOptionsMenu()
     * <p>
     * This method handles the options menu, which is shown by another action menu button at the
     * top right corner of the screen. In this view, letting the user toggle the favorite status
     * of the stop, and pick the schedule type.
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Runs again after each supportInvalidateOptionsMenu call in onOptionsItemSelected, so the
        // favorite items and the spinner are rebuilt from current state each time.
        Log.i("Predictions", "onCreateOptionsMenu");

        inflater.inflate(R.menu.stop_menu, menu);
        // Relies on stop_menu listing make-favorite first and remove-favorite second.
        menuItemMakeFavorite = menu.getItem(0);
        menuItemRemoveFavorite = menu.getItem(1);

        // Get favorite info for this stop and store in favorites instance variable.
        favorite = db.getFavoriteByStopId(stop.getId());
        // Exactly one item is visible: remove when a favorite row exists for this stop id, make
        // otherwise.
        if (favorite != null) {
            Log.i("Predictions", "onCreateOptionsMenu:is favorite");
            menuItemMakeFavorite.setVisible(false);
            menuItemRemoveFavorite.setVisible(true);
        } else {
            Log.i("Predictions", "onCreateOptionsMenu:is not favorite");
            menuItemMakeFavorite.setVisible(true);
            menuItemRemoveFavorite.setVisible(false);
        }

        // The spinner lives in the action bar as the action view of the schedule_type_spinner
        // item.
        spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.schedule_type_spinner));
        ArrayAdapter<CharSequence> adapter = null;
        // WMATA and OBA services get the array whose positions 0, 1 and 2 match realtime, today
        // and tomorrow in the switch below; NEXTBUS and GTFS get the realtime-only array.
        if (activeTransitService.getApiType() == TransitService.ApiType.WMATA
                || activeTransitService.getApiType() == TransitService.ApiType.OBA) {
            adapter = ArrayAdapter.createFromResource(getContext(),
                    R.array.schedule_type_spinner_options,
                    R.layout.app_spinner_item);
        } else if (activeTransitService.getApiType() == TransitService.ApiType.NEXTBUS
                || activeTransitService.getApiType() == TransitService.ApiType.GTFS) {
            // No schedule for this API.
            adapter = ArrayAdapter.createFromResource(getContext(),
                    R.array.schedule_type_spinner_options_realtime_only,
                    R.layout.app_spinner_item);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The first callback after the listener is attached only sets the flag, so
                // building the menu does not start a fetch on top of the one onResume already
                // began.
                if (spinnerIsInitialized) {
                    Log.d(TAG, "onItemSelected");
                    switch (position) {
                        case 0:
                            // Realtime arrivals schedule_type was selected
                            getPredictions();
                            break;
                        // Today is new DateTime() in the device's time zone; getSchedule keeps
                        // only its date part.
                        case 1:
                            // Today's schedule was selected
                            getSchedule(new DateTime());
                            break;
                        // plusDays(1) moves the date forward one day, so the API receives
                        // tomorrow's date.
                        case 2:
                            // Tomorrow's schedule was selected
                            getSchedule(new DateTime().plusDays(1));
                            break;
                        // Reached only if the options array has more than three entries; the
                        // exception is created and caught just to print a stack trace.
                        default:
                            try {
                                throw new Exception("No valid option picked from spinner.");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
                spinnerIsInitialized = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * onOptionsItemSelected()
     * <p>
     * Handle clicks on the options menu items.
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_make_favorite:

                // Store this stop as a favorite
                db.createFavorite(Favorite.createFavoriteFromBusStop(stop));
                // A failed toast is printed and skipped, so the analytics and stop-info steps
                // still run.
                try {
                    Toast.makeText(getActivity(), FAVORITE_MADE_MESSAGE, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FirebaseUtil.logFavoriteBusStopCreated(
                        mFirebaseAnalytics,
                        stop.getId(),
                        stop.getName());

                Log.d(TAG, activeTransitService.toString());

                // Agency code wmata loads route info for all WMATA stops and code 1 loads info for
                // this stop only; any other code skips this step. Both comparisons ignore case.
                if (activeTransitService.getAgencyApiCode().equalsIgnoreCase("wmata")) {
                    StopInfoLookup.getAllWmataStopsRouteInfo(getContext());
                } else if (activeTransitService.getAgencyApiCode().equalsIgnoreCase("1")) {
                    StopInfoLookup.getArtStopInfo(getContext(), stop.getId());
                }

                break;
            case R.id.action_remove_favorite:

                // Looked up again rather than reusing the field, so the id deleted is the one
                // currently stored for this stop.
                favorite = db.getFavoriteByStopId(stop.getId());

                // Remove favorite if it exists
                if (favorite != null) {
                    db.deleteFavorite(favorite.getId());
                    // Called only when a favorite was actually found and deleted.
                    AppSettingsFacade.setUserSettings(getContext());
                    try {
                        Toast.makeText(getActivity(), FAVORITE_REMOVED_MESSAGE, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    FirebaseUtil.logFavoriteBusStopDeleted(
                            mFirebaseAnalytics,
                            stop.getId(),
                            stop.getName());
                }

                break;

        }

        // Rebuilds the menu so onCreateOptionsMenu re-reads the favorite and swaps which item is
        // visible; this runs for every item, including ids neither case handles.
        getActivity().supportInvalidateOptionsMenu();

        return super.onOptionsItemSelected(item);

    }

    /**
     * getPredictions()
     * <p>
     * Method to execute retrieval of predictions data.
     * Called on resume, on manual refresh and when realtime is picked in the spinner.
     */
    private void getPredictions() {

        // Make predictions API call
        try {

            // Results arrive on onBusPredictionsLoaded or onBusPredictionsError. An exception
            // thrown while starting the call is printed and leaves the list and the refresh
            // indicator as they were.
            activeTransitService.getBusStopPredictions(
                    this,
                    getContext(),
                    stop.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * getSchedule()
     * <p>
     * Method to execute retrieval of bus schedule_type data.
     *
     * @param day
     */
    private void getSchedule(DateTime day) {

        // Format date to yyyy-MM-dd
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd");

        // Make schedule API call
        try {
            // The day goes out as a four-digit year, two-digit month and two-digit day joined by
            // hyphens; results come back on onBusScheduleLoaded or onBusScheduleError.
            activeTransitService.getBusStopSchedule(
                    this,
                    getContext(),
                    stop.getId(),
                    dtfOut.print(day));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the shared list in this order: clear, mark the highlight and speech, add, sort,
     * request vehicles, insert the ad, notify. Sorting must come before loadNativeAd because the
     * comparator casts every entry to BusStopPrediction.
     */
    @Override
    public void onBusPredictionsLoaded(List<BusStopPrediction> response) {

        String speech = null;

        Log.d(TAG, "onBusPredictionsLoaded: " + response.size());

        // Clear the data; the adapter is notified once the new data is in place.
        busStopPredictions.clear();

        // Only the first prediction for routeId in response order is highlighted, even if a later
        // one sorts above it.
        boolean alreadyHighLighted = false;
        for (BusStopPrediction stopPrediction : response) {
            if (routeId != null && routeId.contentEquals(stopPrediction.getRouteId()) && !alreadyHighLighted) {
                stopPrediction.setUIHighlighted(true);
                alreadyHighLighted = true;
            }
            // If a route was specified and no TTS queued yet...
            if (routeId != null && queuedSpeech == null && prefTTSEnabled && isAdded()) {
                // if this is the specified route...
                if (routeId.contentEquals(stopPrediction.getRouteId()) && speech == null) {
                    // Example: with 1 minute the one-minute phrase is used, and with 7 the
                    // multiple-minutes phrase; with 0 the multiple phrase is built first and then
                    // replaced by the immediate phrase below.
                    if (stopPrediction.getPredictionMins() == 1) {
                        speech = String.format(getString(R.string.spoken_arrival_time_one_minute),
                                routeId,
                                stopPrediction.getPredictionMins());
                    } else {
                        speech = String.format(getString(R.string.spoken_arrival_time_multiple_minutes),
                                routeId,
                                stopPrediction.getPredictionMins());
                    }
                    // If arriving currently, adjust spoken phrase.
                    if (stopPrediction.getPredictionMins() == 0) {
                        speech = String.format(getString(R.string.spoken_arrival_time_immediate),
                                routeId);
                    }
                    // A non-null queuedSpeech blocks speech on later loads until initiateRefresh
                    // clears it, so automatic reloads announce the route only once.
                    queuedSpeech = speech;
                    // Speaking waits for onInit, because the engine cannot speak until its
                    // initialization callback reports success. An earlier load's engine is
                    // released first.
                    if (tts != null) {
                        tts.shutdown();
                    }
                    // Speaking happens in onInit, which the engine calls back with this fragment
                    // as listener.
                    tts = new TextToSpeech(getActivity(), BusStopPredictionsRecyclerFragment.this);
                }
            }
        }

        // Add local list of objects to memberfield
        busStopPredictions.addAll(response);

        // Order the list by predictionMins, ascending
        try {
            Collections.sort(busStopPredictions, new BusPredictionComparator());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Make API call to get vehicle data
        TransitApiService.getDMVehicles(this, getContext());

        // Vehicle data requested above arrives later on onVehiclesLoaded and patches occupancy
        // into the rows already in this list.
        adapter.setModels(busStopPredictions);
        // Inserts the ad after the sort. The notify below also covers the case where no ad was
        // available and insertNativeAdIntoPredictions never ran.
        loadNativeAd();
        adapter.notifyDataSetChanged();

        // Ends the pull-to-refresh animation whether the load came from a swipe, onResume or the
        // spinner.
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * After the clear, the adapter shows only the header row, since getItemCount is the list size
     * plus one.
     */
    @Override
    public void onBusPredictionsError(String errorMessage) {
        // Log error message
        Log.d(this.getClass().getSimpleName(), errorMessage);
        // Clear the data and notify the adapter that the data has been invalidated.
        busStopPredictions.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Same refill as the predictions path, but without highlighting, speech or a vehicle lookup;
     * the sort on predictionMins is what orders the schedule rows.
     */
    @Override
    public void onBusScheduleLoaded(List<BusStopPrediction> response) {

        Log.d(TAG, "onBusScheduleLoaded: " + response.size());

        // Clear the data; the adapter is notified once the new data is in place.
        busStopPredictions.clear();

        // Add local list of objects to memberfield
        busStopPredictions.addAll(response);

        // Order the list by predictionMins, ascending
        try {
            Collections.sort(busStopPredictions, new BusPredictionComparator());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        adapter.setModels(busStopPredictions);
        loadNativeAd();
        adapter.notifyDataSetChanged();

        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * As with a predictions error, the screen falls back to the header row alone and the refresh
     * indicator stops.
     */
    @Override
    public void onBusScheduleError(String errorMessage) {
        // Log error message
        Log.d(TAG, errorMessage);
        // Clear the data and notify the adapter that the data has been invalidated.
        busStopPredictions.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Speaks only if the engine started and US English is usable; on either failure the phrase
     * stays queued and nothing is spoken.
     */
    @Override
    public void onInit(int status) {
        Log.i("TTS", "onInit");

        if (status == TextToSpeech.SUCCESS) {
            // Set on the engine created in onBusPredictionsLoaded, since each load that queues
            // speech replaces tts before this callback fires.
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                speakPrediction();
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    private void speakPrediction() {

        Log.i("TTS", "speakPrediction()");
        // Checked again because the engine can finish starting after the fragment was detached or
        // audio cues were turned off.
        if (prefTTSEnabled && isAdded()) {
            // QUEUE_FLUSH drops anything still being spoken, so only the latest phrase plays.
            tts.speak(queuedSpeech, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * loadNativeAd()
     *
     * Grab the native ad object held by MainActivity and, if present,
     * insert it into the predictions list.
     */
    private void loadNativeAd() {

        // Checked first because a load callback can arrive after the fragment has left its
        // activity.
        if (getActivity() == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        try {
            // MainActivity supplies the ad held for this ad unit key; if the cast or call throws,
            // the exception is printed and nativeAd keeps its previous value.
            nativeAd =
                    ((MainActivity)getActivity()).getNativeAd(abNativeAdVersion201AdUnit);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (nativeAd != null) {
            Log.d(TAG, "nativeAd pulled successfully from MainActivity");
            insertNativeAdIntoPredictions();
        } else {
            Log.d(TAG, "nativeAd is null");
        }

    }

    /**
     * insertNativeAdIntoPredictions()
     * <p>
     * Insert the ad from the member field into the predictions list.
     */
    private void insertNativeAdIntoPredictions() {

        if (nativeAd != null
                || busStopPredictions != null) {

            Log.d(TAG, "busStopPrections size = " + busStopPredictions.size());

            Log.d(TAG, "busStopPrections contents = " + busStopPredictions.toString());

            try {

                // Example: with five predictions the ad goes to index 2, adapter position 3, after
                // the first two rows. With two or fewer entries it is appended, so with two it
                // also lands at index 2, and with none it is the only entry.
                if (busStopPredictions.size() > 2) {
                    busStopPredictions.add(2, nativeAd);
                } else {
                    Log.d(TAG, "Adding native ad to end of small list");
                    busStopPredictions.add(nativeAd);
                }

                Log.d(TAG, "busStopPrections contents after adding ad = " + busStopPredictions.toString());
                adapter.setModels(busStopPredictions);
                adapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, ex.getMessage());
            }

        }
    }

    /**
     * For each prediction row, the first vehicle whose id matches the row's vehicle id, ignoring
     * case, supplies the occupancy status, and the break stops the search there. NativeAd entries
     * and rows without a vehicle id are left unchanged.
     */
    @Override
    public void onVehiclesLoaded(List<DMVehicleEntity> entities) {

        if (busStopPredictions != null) {

            // Loop thru all predictions in list
            for (Object item : busStopPredictions) {
                // Loop thru all vehicle API responses to find the matching vehicle
                for (DMVehicleEntity entity : entities) {
                    if (item instanceof BusStopPrediction) {
                        BusStopPrediction busStopPrediction = (BusStopPrediction) item;
                        // Check if vehicle ID matches
                        if (busStopPrediction.getVehicleId() != null && busStopPrediction.getVehicleId().equalsIgnoreCase(entity.getId())) {
                            // Add occupancy status from vehicle API response.
                            busStopPrediction.setOccupancyStatus(entity.getVehicle().getOccupancyStatus());
                            break;
                        }
                    }
                }
            }

            // One full notify after all rows are patched, so PredictionsViewHolder.bind shows the
            // new occupancy labels.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A failed vehicle lookup leaves the rows without occupancy, and bind hides the label for
     * them.
     */
    @Override
    public void onVehiclesError(String errorMessage) {

    }

    /**
     * Puts a header at adapter position 0 and maps every later position p to list index p - 1. For
     * example, three predictions plus one ad give a count of five, and position 3 shows index 2.
     */
    public class BusPredictionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View types: the ad type is 5, distinct from header 0 and prediction 1.
         */
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_PREDICTION = 1;
        private static final int NATIVE_AD_VIEW_TYPE = 5;
        private List<Object> mRecyclerViewItems;
        private final LayoutInflater mInflater;

        public BusPredictionsAdapter(Context context, List<Object> recyclerViewItems) {
            mInflater = LayoutInflater.from(context);
            setModels(recyclerViewItems);
        }

        /**
         * Stores the reference itself, so the fragment's later edits to that list show up at the
         * next notify.
         */
        public void setModels(List<Object> recyclerViewItems) {
            mRecyclerViewItems = recyclerViewItems;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The null return cannot be reached, since getItemViewType only yields these three
            // constants.
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    View view = mInflater.inflate(R.layout.list_item_image_header, parent, false);
                    return new HeaderViewHolder(view);
                case VIEW_TYPE_PREDICTION:
                    view = mInflater.inflate(R.layout.list_item_prediction_v2, parent, false);
                    return new PredictionsViewHolder(view);
                case NATIVE_AD_VIEW_TYPE:
                    // Display native ad
                    View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.unified_native_ad_1, parent, false);
                    return new NativeAdViewHolder(v);

            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    // Bind stop name and number for header
                    ((HeaderViewHolder) holder).bind(stop.getName(), stop.getStopNumber());
                    break;
                case VIEW_TYPE_PREDICTION:
                    try {
                        // position - 1 skips the header. A failed cast or lookup is only logged,
                        // and the recycled holder keeps whatever it showed before.
                        BusStopPrediction stopPrediction = (BusStopPrediction) mRecyclerViewItems.get(position - 1);
                        ((PredictionsViewHolder) holder).bind(stopPrediction);
                    } catch (Exception ex) {
                        Log.i("BusPredictionsRecycler", ex.getMessage());
                    }
                    break;
                case NATIVE_AD_VIEW_TYPE:
                    // The item at position - 1 is a NativeAd here because getItemViewType chose
                    // this type by the same instanceof test.
                    populateUnifiedNativeAdView((NativeAd) mRecyclerViewItems.get(position - 1),
                            holder.itemView.findViewById(R.id.unified_native_ad_view));
                    break;
                default:
                    break;
            }

        }

        @Override
        public int getItemCount() {

            return mRecyclerViewItems.size() + 1;

        }

        @Override
        public int getItemViewType(int position) {

            if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else {
                // The size check keeps an empty list from reaching get; an empty list gives a
                // count of 1, so only position 0 is requested anyway.
                if (mRecyclerViewItems.size() > 0 && mRecyclerViewItems.get(position - 1) instanceof NativeAd) {
                    return NATIVE_AD_VIEW_TYPE;
                } else {
                    return VIEW_TYPE_PREDICTION;
                }
            }

        }

        /**
         * Populates a {@link NativeAdView} object with data from a given
         * {@link NativeAd}.
         *
         * @param nativeAd the object containing the ad's assets
         * @param adView          the view to be populated
         */
        private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
            // Hide the optional assets; headline and call to action are shown only when present.
            adView.getIconView().setVisibility(View.GONE);
            adView.getBodyView().setVisibility(View.GONE);
            adView.getPriceView().setVisibility(View.GONE);
            adView.getStoreView().setVisibility(View.GONE);
            adView.getStarRatingView().setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the headline's space in the layout when the ad has
            // none; the call to action below is handled the same way.
            if (nativeAd.getHeadline() == null) {
                adView.getHeadlineView().setVisibility(View.INVISIBLE);
            } else {
                adView.getHeadlineView().setVisibility(View.VISIBLE);
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            // Tell the Google Mobile Ads SDK that the native ad view is populated.
            adView.setNativeAd(nativeAd);
        }

    }

    /**
     * Shows the stop-name row and holds a Picasso Target that, once a bitmap loads, sets it on the
     * street view image and colors the name from the image's palette.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView stopNameTextView;

        CropImageView streetViewImage;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            streetViewImage = itemView.findViewById(R.id.street_view_image);
            stopNameTextView = itemView.findViewById(R.id.stop_name);
        }

        /**
         * Formats the name and number into one string resource, with the name in the first slot
         * and the number in the second.
         */
        public void bind(String stopName, String stopNumber) {

            Log.d(TAG, stop.toString());
            Log.d(TAG, "Stop ID: " + stopNumber);

            stopNameTextView.setText(getResources().getString(R.string.bus_stop_name_with_number_in_paren,
                    stopName,
                    stopNumber));
        }

        /**
         * A field, so the Target object stays referenced by this holder; its callbacks write
         * straight into this holder's views.
         */
        public Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                streetViewImage.setScaleType(ImageView.ScaleType.MATRIX);
                streetViewImage.setOffset(0, 1);
                streetViewImage.setImageBitmap(bitmap);
                try {
                    // The palette is generated asynchronously. The vibrant swatch is preferred and
                    // the light muted swatch is the fallback; if neither exists, the text keeps
                    // its layout colors. Errors are swallowed so the image still shows.
                    Palette.generateAsync(bitmap,
                            new Palette.PaletteAsyncListener() {
                                public void onGenerated(Palette p) {
                                    // Use generated instance
                                    Palette.Swatch swatch = p.getVibrantSwatch();
                                    if (swatch != null) {
                                        // The background is the swatch color passed through
                                        // Display.changeAlpha with 0.8f, with the swatch's title
                                        // text color drawn on top.
                                        stopNameTextView.setBackgroundColor(Display.changeAlpha(swatch.getRgb(), 0.8f));
                                        stopNameTextView.setTextColor(swatch.getTitleTextColor());
                                    } else {
                                        swatch = p.getLightMutedSwatch();
                                        if (swatch != null) {
                                            stopNameTextView.setBackgroundColor(Display.changeAlpha(swatch.getRgb(), 0.8f));
                                            stopNameTextView.setTextColor(swatch.getTitleTextColor());
                                        }
                                    }
                                }
                            });
                } catch (Exception ex) { /*Ignored*/ }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    /**
     * Binds one prediction or schedule entry: time text, route badge, head sign, occupancy label
     * and highlight background.
     */
    private class PredictionsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutPrediction;
        TextView textViewPrediction;
        TextView textViewPredictionLocalTime;
        LinearLayout layoutRouteBadge;
        TextView textViewRouteId;
        TextView textHeadSign;
        TextView textViewOccupancyStatus;


        public PredictionsViewHolder(View itemView) {
            super(itemView);
            layoutPrediction = itemView.findViewById(R.id.layoutPrediction);
            textViewPrediction = itemView.findViewById(R.id.itemPrediction);
            textViewPredictionLocalTime = itemView.findViewById(R.id.itemPredictionLocalTime);
            layoutRouteBadge = itemView.findViewById(R.id.route_badge_layout);
            textViewRouteId = itemView.findViewById(R.id.itemRouteId);
            textHeadSign = itemView.findViewById(R.id.itemHeadSign);
            textViewOccupancyStatus = itemView.findViewById(R.id.itemOccupancyStatus);

        }

        public void bind(BusStopPrediction stopPrediction) {

            // Realtime rows show minutes plus a clock time, so at 9:05 AM with 12 minutes the
            // second line reads 9:17 AM. Scheduled rows show the arrival time and, below it, the
            // day of month and short month name.
            if (stopPrediction.isRealtime()) {
                textViewPrediction.setText(getResources().getString(R.string.predictions_in_mins, stopPrediction.getPredictionMins()));
                LocalDateTime localDateTime = new LocalDateTime()
                        .plusMinutes(stopPrediction.getPredictionMins());
                DateTimeFormatter dtf = DateTimeFormat.forPattern("h:mm a");
                textViewPredictionLocalTime.setText(dtf.print(localDateTime));
            } else {
                DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h:mm a");
                DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd MMM");

                DateTime dateTime = stopPrediction.getArrivalTime();

                textViewPrediction.setText(timeFormatter.print(dateTime));
                textViewPredictionLocalTime.setText(dateFormatter.print(dateTime));
            }

            Log.d(TAG, stopPrediction.toString());

            // When the service turns the route tag off, the badge is hidden and only the head sign
            // shows.
            if (!activeTransitService.isDisplayRouteIdTag()) {
                layoutRouteBadge.setVisibility(View.GONE);
                textHeadSign.setText(stopPrediction.getHeadSign());
            } else {
                layoutRouteBadge.setVisibility(View.VISIBLE);
                textViewRouteId.setText(stopPrediction.getRouteId());
                textHeadSign.setText(stopPrediction.getHeadSign());
            }

            // Three status values map to labels; any other non-null status shows an empty but
            // visible label.
            if (stopPrediction.getOccupancyStatus() != null) {
                String occupancyStatus = "";
                if (stopPrediction.getOccupancyStatus().equalsIgnoreCase("MANY_SEATS_AVAILABLE")) {
                    occupancyStatus = "Fairly Empty";
                } else if (stopPrediction.getOccupancyStatus().equalsIgnoreCase("FEW_SEATS_AVAILABLE")) {
                    occupancyStatus = "Some Crowding";
                } else if (stopPrediction.getOccupancyStatus().equalsIgnoreCase("FULL")) {
                    occupancyStatus = "Almost Full";
                }
                textViewOccupancyStatus.setText(occupancyStatus);
                textViewOccupancyStatus.setVisibility(View.VISIBLE);
            } else {
                textViewOccupancyStatus.setVisibility(View.GONE);
            }

            // Color.parseColor throws IllegalArgumentException on a string it cannot read, so both
            // agency color codes must be in a form it accepts, such as #RRGGBB.
            GradientDrawable drawable = (GradientDrawable) textViewRouteId.getBackground();
            drawable.setColor(Color.parseColor(activeTransitService.getAgencyPrimaryColorCode()));
            textViewRouteId.setTextColor(Color.parseColor(activeTransitService.getAgencySecondaryColorCode()));

            // Both branches set a color because holders are reused; without the white branch, a
            // recycled row would keep the gray of a highlighted one.
            if (stopPrediction.isUIHighlighted()) {
                layoutPrediction.setBackgroundColor(getResources().getColor(R.color.gray));
            } else {
                layoutPrediction.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

}
