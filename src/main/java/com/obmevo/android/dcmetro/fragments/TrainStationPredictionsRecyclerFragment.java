/*
 * Shows live train arrival predictions for one rail station, or for two station codes merged into
 * one list, under a header with the station name, a street-level photo and one colored icon per
 * line. makeWebRequest asks TransitApiService for predictions, and onRailPredictionsLoaded
 * receives them. The loaded list is filtered by the line picked in the header and sorted by
 * minutes. Setup then pushes a copy into RecyclerAdapter, which may place one native ad after the
 * second train. The same callback can speak the soonest train of a chosen line and keeps the saved
 * favorite's route list up to date. Remote config fetched in onAttach decides whether ads load,
 * which can happen before or after the predictions arrive.
 */
package com.obmevo.android.dcmetro.fragments;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elsarel.transitapis.TransitApiService;
import com.elsarel.transitapis.database.DatabaseHelper;
import com.elsarel.transitapis.model.Favorite;
import com.elsarel.transitapis.model.RailPrediction;
import com.obmevo.android.dcmetro.R;
import com.obmevo.android.dcmetro.listeners.RecyclerItemClickListener;
import com.obmevo.android.dcmetro.util.CropImageView;
import com.obmevo.android.dcmetro.util.Display;
import com.elsarel.userinterface.utility.FirebaseUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Joiner;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Acts as its own click, speech-engine and prediction listener, so the API service, TextToSpeech
 * and the list all call back into this instance.
 */
public class TrainStationPredictionsRecyclerFragment extends Fragment implements
        RecyclerItemClickListener.OnItemClickListener,
        TextToSpeech.OnInitListener,
        TransitApiService.RailStationPredictionsListener {

    /**
     * Keys of the arguments bundle read in onCreate; EXTRA_STOP_ID and ROUTE_ID may be left out,
     * in which case the matching fields stay null.
     */
    public static final String EXTRA_STOP_ID = "EXTRA_STOP_ID";
    public static final String STOP_ID = "STOP_ID";
    public static final String STOP_NAME = "STOP_NAME";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String ROUTE_LIST = "ROUTE_LIST";
    public static final String ROUTE_ID = "ROUTE_ID"; // optional

    /**
     * Localized strings copied from resources in each onCreate; static, so every instance shares
     * and overwrites them.
     */
    private static CharSequence FAVORITE_MADE_MESSAGE;
    private static CharSequence FAVORITE_REMOVED_MESSAGE;

    private static CharSequence LOADING_MESSAGE;
    private static CharSequence NO_DATA_FOUND;
    private static CharSequence ERROR_MESSAGE;


    /**
     * Station identity from the arguments; stopId keys the favorite lookups, and latitude and
     * longitude place the header photo and are stored with a new favorite.
     */
    public String stopId;
    public String stopName;
    public double latitude;
    public double longitude;
    /**
     * Comma-joined, alphabetically sorted line codes; rebuilt on every successful load, so a
     * favorite made later stores the lines seen so far.
     */
    public String routeList;
    public String extraStopId; // optional, can be null, used for combined stops

    /**
     * When set, the soonest train of this line is spoken after a load.
     */
    private String routeId; // optional, we may not set this, will be null

    private RecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private Favorite favorite;
    private DatabaseHelper db;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw predictions from the latest load; replaced by a fresh list in onViewCreated, and may end
     * up as the same object as filteredRailPredictions.
     */
    private List<Object> railPredictions = new ArrayList<>();

    /**
     * What the list shows: predictions of selectedRoute only, or all of them, sorted by minutes,
     * possibly with a NativeAd object at index 2.
     */
    private List<Object> filteredRailPredictions = new ArrayList<>();

    /**
     * Width of the display in pixels, used as the width of the requested header photo.
     */
    private int screenWidth;
    /**
     * Line code chosen by tapping a header icon; null means no filter.
     */
    private String selectedRoute;

    /**
     * Created lazily the first time there is something to say, and released in onDestroy.
     */
    private TextToSpeech tts;
    private boolean prefTTSEnabled = false;

    private NativeAd nativeAd;

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * True only when remote config allows native ads and the ad-free purchase flag is not set.
     */
    private boolean nativeAdsEnabled = false;

    private MenuItem menuItemMakeFavorite;
    private MenuItem menuItemRemoveFavorite;

    /**
     * Sentence prepared after a load; while non-null, later loads do not prepare or speak a new
     * one. It is saved across recreation and cleared only by a pull-to-refresh.
     */
    private String queuedSpeech;

    private String TAG = "RailStopPredictions";

    /**
     * Reads the required arguments; getArguments() must not be null, and a missing LATITUDE or
     * LONGITUDE reads as 0.0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FAVORITE_MADE_MESSAGE       = getResources().getString(R.string.stop_saved_to_favorites);
        FAVORITE_REMOVED_MESSAGE    = getResources().getString(R.string.stop_removed_from_favorites);

        LOADING_MESSAGE             = getResources().getString(R.string.loading);
        NO_DATA_FOUND               = getResources().getString(R.string.no_data_found);
        ERROR_MESSAGE               = getResources().getString(R.string.error_retrieving_data);

        Bundle args = getArguments();
        stopId =  args.getString(STOP_ID);
        stopName =  args.getString(STOP_NAME);
        latitude = args.getDouble(LATITUDE);
        longitude = args.getDouble(LONGITUDE);
        routeList = args.getString(ROUTE_LIST);

        // A missing optional key returns null rather than throwing, so these blocks only guard
        // against unexpected failures.
        try {
            extraStopId = args.getString(EXTRA_STOP_ID);
            Log.i("TrainPrediction", "extraStopId: " + extraStopId);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            routeId = args.getString(ROUTE_ID);
        }catch (Exception ex){
            ex.printStackTrace();
        }


        // Database helper used for favorite lookup, creation, update and deletion.
        db = new DatabaseHelper(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());


    }


    /**
     * Decides whether ads are allowed, then asks loadNativeAd to load or re-insert an ad. Runs
     * from the remote config completion callback, whether the fetch succeeded or not.
     */
    private void refreshNativeAdSetting(){

        // If the preferences cannot be read, the code treats the user as ad-free and shows no ads.
        boolean disableAds = false;

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Has the ad-free option been purchased?
            disableAds = sharedPref.getBoolean("AD_FREE_PURCHASED", false);
        }catch (Exception ex){
            ex.printStackTrace();
            disableAds = true;
        }

        // Both conditions must hold: for example, a remote flag of true with a purchased ad-free
        // option still turns ads off.
        if (mFirebaseRemoteConfig.getBoolean("native_ads_enabled") && disableAds==false) {
            nativeAdsEnabled = true;
        }else{
            nativeAdsEnabled = false;
        }

        loadNativeAd();

    }

    /**
     * Starts an asynchronous remote config fetch from onAttach; defaults come from the XML
     * resource, so refreshNativeAdSetting has a value to read even when the fetch fails.
     */
    private void checkNativeAdSettings(){

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default values
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        long cacheExpiration = 3600; // 1 hour in seconds.

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Fetched values are activated only on success; on failure getBoolean
                        // reads previously active or default values.
                        if (task.isSuccessful()) {
                            Log.i("BusStopPredictions", "Remote Configure Fetch Successful " );
                            mFirebaseRemoteConfig.activate();
                        } else {
                            Log.i("BusStopPredictions", "Remote Configure Fetch Failed: " + task.getException().toString());
                        }
                        // Runs on both branches, so the ad decision always happens once the fetch
                        // settles.
                        refreshNativeAdSetting();
                    }
                });
    }



    /**
     * Inflates the list layout, adds the touch listener and a divider between rows, and records
     * the screen width. Pull-to-refresh is routed through initiateRefresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bus_predictions_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_line));
        recyclerView.addItemDecoration(mDividerItemDecoration);

        // Pixel width of the default display, later used to size the header photo request.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        setHasOptionsMenu(true);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // A pull gesture goes through initiateRefresh rather than makeWebRequest directly, so the
        // spoken arrival is prepared again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        initiateRefresh();
                                                    }
                                                }
        );

        return view;

    }

    /**
     * Sets the layout manager and creates the adapter once the view exists; predictions that
     * arrive later reach the adapter through setFilteredRailPredictions.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // A vertical linear layout manager is needed before the list can lay out any row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        railPredictions = new ArrayList<>();

        // setModels copies the list, so later changes to filteredRailPredictions show only after
        // another setModels call.
        adapter = new RecyclerAdapter(getActivity(), filteredRailPredictions);
        recyclerView.setAdapter(adapter);

    }



    @Override
    public void onItemClick(View view, final int position) {

    }

    /**
     * Clearing queuedSpeech lets the next load prepare and speak a fresh arrival; onResume skips
     * this step, so returning to the screen stays silent.
     */
    private void initiateRefresh() {

        queuedSpeech = null;

        makeWebRequest();

    }


    /**
     * Rereads the audio preference, which defaults to on, then requests fresh predictions each
     * time the screen becomes visible.
     */
    @Override
    public void onResume(){
        super.onResume();

        prefTTSEnabled =  PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("audio_cues", true);
        makeWebRequest();

        FirebaseUtil.logScreenView(FirebaseAnalytics.getInstance(getActivity()), getActivity(), "Rail Station Predictions");

    }

    /**
     * Stops and releases the speech engine, and destroys the native ad, so neither keeps talking or
     * holds resources after the screen is gone.
     */
    @Override
    public void onDestroy(){
        if(tts != null){
            tts.stop();
            tts.shutdown();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Saves the prepared sentence so a recreated fragment finds it set and does not speak the same
     * arrival again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
       outState.putString("queuedSpeech", queuedSpeech);
    }

    /**
     * Restores the prepared sentence saved in onSaveInstanceState; savedInstanceState is null on a
     * first creation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null){
            queuedSpeech = savedInstanceState.getString("queuedSpeech");
        }
    }

    /**
     * Starts the remote config fetch as soon as the fragment has a context, ahead of onCreate and
     * the first prediction request.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        checkNativeAdSettings();
    }

    /**
     * Shows exactly one of the two favorite actions, based on whether the database holds a
     * favorite for stopId. invalidateOptionsMenu in onOptionsItemSelected calls this again, so the
     * pair flips after each action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

        Log.i("Predictions", "onCreateOptionsMenu");
        inflater.inflate(R.menu.stop_menu, menu);

        // Relies on the menu resource listing the make-favorite action first and the remove action
        // second.
        menuItemMakeFavorite = menu.getItem(0);
        menuItemRemoveFavorite = menu.getItem(1);

        //check if this is a favorite stop
        favorite = db.getFavoriteByStopId(stopId);

        // Caches the lookup in favorite, which onRailPredictionsLoaded also refreshes before
        // updating the stored route list.
        if (favorite !=null){
            Log.i("Predictions", "onCreateOptionsMenu:is favorite");
            menuItemMakeFavorite.setVisible(false);
            menuItemRemoveFavorite.setVisible(true);
        }else{
            Log.i("Predictions", "onCreateOptionsMenu:is not favorite");
            menuItemMakeFavorite.setVisible(true);
            menuItemRemoveFavorite.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);

    }


    /**
     * Creates or deletes the favorite for this station, shows a short toast and logs the event,
     * then rebuilds the menu so the other action appears.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        Favorite f;

        switch (item.getItemId()){
            case R.id.action_make_favorite:

                // New favorites are typed RAIL and store the station position and the current
                // routeList.
                f = new Favorite();
                f.setLatitude(latitude);
                f.setLongitude(longitude);
                f.setProviderId(stopId);
                f.setProviderName(stopName);
                f.setRouteList(routeList);
                f.setType("RAIL");
                db.createFavorite(f); //save favorite

                try {
                    Toast.makeText(getActivity(), FAVORITE_MADE_MESSAGE, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                FirebaseUtil.logFavoriteRailStopCreated(mFirebaseAnalytics, stopId, stopName);

                // The route of the first loaded prediction is read here but not assigned.
                try {
                    if (routeId == null && railPredictions != null && railPredictions.size() > 0) {
                        ((RailPrediction)railPredictions.get(0)).getRouteId();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                break;

            // Deletes by the database id of the current favorite; when none exists, nothing is
            // deleted and nothing is logged.
            case R.id.action_remove_favorite:

                //get the favorite, delete
                f = db.getFavoriteByStopId(stopId);
                favorite = f;
                if (f != null){
                    db.deleteFavorite(f.getId());

                    try {
                        Toast.makeText(getActivity(), FAVORITE_REMOVED_MESSAGE, Toast.LENGTH_SHORT).show();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    FirebaseUtil.logFavoriteRailStopDeleted(mFirebaseAnalytics, stopId, stopName);
                }
                break;
        }

        // Makes the framework call onCreateOptionsMenu again, which re-queries the database and
        // swaps the visible action.
        getActivity().invalidateOptionsMenu();

        return super.onOptionsItemSelected(item);
    }



    /**
     * Builds the station code string and starts the asynchronous request, whose result arrives in
     * onRailPredictionsLoaded or onRailPredictionsError.
     */
    private void makeWebRequest(){

        String bothStops = "";
        // Combined stations are requested in one call as a comma-joined list; for example stopId
        // "S1" and extraStopId "S2" give "S1,S2", and a null or empty extra code sends "S1" alone.
        if (extraStopId!=null && !extraStopId.isEmpty()){
            bothStops = "," + extraStopId;
        }

        TransitApiService.getDMArrivalsForRail(this, getContext(), "MET", stopId + bothStops);

    }

    /**
     * Replaces the stored predictions, refreshes the shown list, may speak the soonest train of
     * routeId, stops the refresh spinner, and rebuilds routeList as the union of the favorite's
     * saved lines and the lines just seen.
     */
    @Override
    public void onRailPredictionsLoaded(List<RailPrediction> predictions) {

        Log.d(TAG, "onRailPredictionsLoaded: " + predictions.toString());

        // Clearing and refilling, rather than reassigning, keeps the same list object, which may
        // also be filteredRailPredictions.
        railPredictions.clear();
        railPredictions.addAll(predictions);

        // Holds every line code seen, so lines saved on the favorite earlier are kept even if no
        // train of that line appears in this load.
        Set<String> set = new HashSet<>();

        //check if this is a favorite stop
        favorite = db.getFavoriteByStopId(stopId);

        // Splits on commas with any spaces around them; for example "RD , GR" gives "RD" and "GR".
        if (favorite != null && favorite.getRouteList() != null){
            set = new HashSet<>(Arrays.asList(favorite.getRouteList().split("\\s*,\\s*")));
        }

        for (RailPrediction prediction : predictions){
            set.add(prediction.getRouteId());
        }

        // Must run after railPredictions is refilled, since it filters and sorts that list and
        // then hands the result to the adapter.
        setFilteredRailPredictions();

        // The soonest train of the given line is spoken once per load or refresh, as on the bus screen.
        if (routeId != null && queuedSpeech == null && prefTTSEnabled && isAdded()) {
            // Picks the smallest minutes among predictions of routeId, ignoring case; for example
            // with RD 5, GR 2 and RD 3 it picks RD 3. On a tie the first one found is kept.
            RailPrediction next = null;
            for (RailPrediction prediction : predictions) {
                if (routeId.equalsIgnoreCase(prediction.getRouteId()) && (next == null || prediction.getPredictionMins() < next.getPredictionMins())) {
                    next = prediction;
                }
            }
            if (next != null) {
                // Three phrasings: 0 minutes uses the immediate string, 1 the singular one, and
                // any other value is passed as a number, for example 3.
                if (next.getPredictionMins() == 0) {
                    queuedSpeech = getString(R.string.spoken_rail_arrival_immediate, next.getHeadSign());
                } else if (next.getPredictionMins() == 1) {
                    queuedSpeech = getString(R.string.spoken_rail_arrival_one_minute, next.getHeadSign());
                } else {
                    queuedSpeech = getString(R.string.spoken_rail_arrival_multiple_minutes, next.getHeadSign(), next.getPredictionMins());
                }
                // Speaking waits for onInit the first time; a ready engine speaks at once.
                if (tts == null) {
                    // The engine calls onInit once it is ready, and onInit speaks queuedSpeech.
                    tts = new TextToSpeech(getActivity(), this);
                } else {
                    speakPrediction();
                }
            }
        }

        // Stops the spinner started either by a pull gesture or by nothing, in which case the call
        // has no effect.
        swipeRefreshLayout.setRefreshing(false);

        //add sorted list to favorite to db
        List<String> routes = new LinkedList<>();
        // Sorting makes the stored string stable; for example a set of RD, GR and BL becomes
        // "BL,GR,RD".
        routes.addAll(set);
        Collections.sort(routes); //sort alphabetically the set
        routeList = Joiner.on(",").join(routes);

        // Only an existing favorite is rewritten; otherwise the new routeList waits in the field
        // until a favorite is made.
        if (favorite!=null){
            favorite.setRouteList(routeList);
            db.updateFavorite(favorite);
        }

    }


    /**
     * On a failed request the list is emptied, leaving only the header row, and the spinner is
     * stopped; the message is not shown.
     */
    @Override
    public void onRailPredictionsError(String message) {

        railPredictions.clear();
        setFilteredRailPredictions();
        swipeRefreshLayout.setRefreshing(false);


    }


    /**
     * Orders predictions by minutes, soonest first; Collections.sort is stable, so trains with
     * equal minutes keep their API order.
     */
    public class RailPredictionComparator implements Comparator<RailPrediction> {

        @Override
        public int compare(RailPrediction prediction1, RailPrediction prediction2) {

            return prediction1.getPredictionMins().compareTo(prediction2.getPredictionMins());
        }

    }





    /**
     * Called once by the speech engine created in onRailPredictionsLoaded; on success it sets US
     * English and speaks the prepared sentence.
     */
    @Override
    public void onInit(int status) {
        Log.i("TTS", "onInit");

        if (status == TextToSpeech.SUCCESS) {

            int result = tts.setLanguage(Locale.US);

            // Either result means the engine cannot speak US English, so nothing is said.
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


    /**
     * Speaks the prepared sentence, replacing anything still being spoken. The checks repeat
     * because the preference, the prepared text or the fragment's attachment may have changed
     * while the engine was starting.
     */
    private void speakPrediction(){

        Log.i("TTS", "speakPrediction()");

        if (prefTTSEnabled && queuedSpeech!=null && isAdded()){
            tts.speak(queuedSpeech, TextToSpeech.QUEUE_FLUSH, null);
        }

    }

    /**
     * Does nothing when ads are off. A loaded ad is reused and only re-inserted. Otherwise one ad
     * is requested, and its success or failure callback tries the insert.
     */
    private void loadNativeAd(){

        if (nativeAdsEnabled==false){
            return;
        }

        // An ad object is loaded once per fragment and reused for every later list refresh until
        // onDestroy destroys it.
        if (nativeAd != null) {
            insertNativeAdIntoPredictions();
            return;
        }

        // getContext and getString need an attached fragment, so no request is made when detached.
        if (isAdded()) {

            AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.admob_native_unit_id_rail_predictions));

            AdLoader adLoader = builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            Log.d(TAG, "onNativeAdLoaded");

                            // Stored before inserting, because insertNativeAdIntoPredictions
                            // returns early while nativeAd is null.
                            nativeAd = ad;

                            insertNativeAdIntoPredictions();

                        }
                    }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    Log.e(TAG, "The previous native ad failed to load. Attempting to"
                            + " load another.");

                    // With nativeAd still null this insert returns at once; the call is the only
                    // action taken on failure.
                    insertNativeAdIntoPredictions();
                }
            })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                            .build())
                    .build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }



    /**
     * Rebuilds the shown list from railPredictions: keeps all predictions or those of
     * selectedRoute, ignoring case, drops any ad object, sorts by minutes, may re-insert the ad
     * and pushes a copy to the adapter.
     */
    private void setFilteredRailPredictions(){

        //first, set filtered predictions
        if (selectedRoute == null){
            // With no filter both fields point to the same list, so the clear and refill below
            // also reorder railPredictions and an ad inserted later lands in it too.
            filteredRailPredictions = railPredictions;

        }else{

            // A fresh list here, so filtering leaves railPredictions untouched; for example
            // selecting "RD" from RD 4, GR 2 and RD 1 keeps RD 4 and RD 1.
            filteredRailPredictions = new ArrayList<>();

            for (Object prediction : railPredictions) {
                // Filter predictions and only include predictions for the selected route
                if (prediction instanceof  RailPrediction && selectedRoute.equalsIgnoreCase(((RailPrediction)prediction).getRouteId())){
                    filteredRailPredictions.add(prediction);
                }
            }

        }

        // Only RailPrediction objects are copied, which removes an ad placed by an earlier refresh
        // before the list is sorted again.
        List<RailPrediction> sortedRailPredictions = new ArrayList<>();

        for (Object prediction : filteredRailPredictions){
            if (prediction instanceof RailPrediction){
                sortedRailPredictions.add((RailPrediction)prediction);
            }
        }

        Collections.sort(sortedRailPredictions, new RailPredictionComparator());

        //put back into the predictions
        filteredRailPredictions.clear();

        // Refills the same list object in sorted order; for example RD 4 and RD 1 come back as RD
        // 1 then RD 4.
        for (RailPrediction sortedPrediction : sortedRailPredictions){
            filteredRailPredictions.add(sortedPrediction);
        }


        //now that prediction data has been refreshed, re-load the native ad
        loadNativeAd();

        // The adapter keeps its own copy, so this call must come after every change to
        // filteredRailPredictions, including the ad insert done by loadNativeAd.
        adapter.setModels(filteredRailPredictions);
        adapter.notifyDataSetChanged();


    }


    /**
     * Puts the loaded ad at index 2 of the shown list, right after the two soonest trains, when
     * that slot holds a prediction. An index error on a two-item list is caught, so the ad is then
     * left out.
     */
    private void insertNativeAdIntoPredictions() {

        if (nativeAd == null || filteredRailPredictions == null || filteredRailPredictions.size() <= 1) {
            return;
        }

        try {

            // Checking for a prediction at index 2 keeps a second ad from being stacked there; for
            // example [A, B, C] becomes [A, B, ad, C], and the ad is then adapter position 3.
            if (filteredRailPredictions.get(2) instanceof  RailPrediction) {
                // Place the ad in the list of model objects.
                filteredRailPredictions.add(2, nativeAd);

                // Update the model and data set changed.
                adapter.setModels(filteredRailPredictions);
                adapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Shows one header row at position 0 and then one row per model object, so model index i is
     * adapter position i + 1. Each object is shown as a prediction row or a native ad row by its
     * class.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
         * onBindViewHolder.
         */
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_PREDICTION = 1;

        private final static int NATIVE_AD_VIEW_TYPE = 5;

        private final LayoutInflater mInflater;
        /**
         * The adapter's own copy of the models, replaced by each setModels call.
         */
        private List<Object> mRecyclerViewItems;

        public RecyclerAdapter(Context context, List<Object> data) {
            mInflater = LayoutInflater.from(context);
            setModels(data);
        }

        /**
         * Copies the given list into a new one, so later changes to the caller's list are not seen
         * until setModels is called again.
         */
        public void setModels(List<Object> data) {
            mRecyclerViewItems = new ArrayList<>();

            for (Object prediction : data) {

                mRecyclerViewItems.add(prediction);

            }

        }

        /**
         * Inflates the header, prediction or native ad layout for the view type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            switch (viewType){
                case VIEW_TYPE_HEADER:
                    View headerView = mInflater.inflate(R.layout.list_item_image_header_rail, viewGroup, false);
                    return new HeaderViewHolder(headerView);
                case VIEW_TYPE_PREDICTION:
                    View predictionView = mInflater.inflate(R.layout.list_item_rail_prediction_v2, viewGroup, false);
                    return new PredictionsViewHolder(predictionView);
                case NATIVE_AD_VIEW_TYPE:
                    View unifiedNativeLayoutView = LayoutInflater.from(
                            viewGroup.getContext()).inflate(R.layout.unified_native_ad_1,
                            viewGroup, false);
                    return new UnifiedNativeAdViewHolder(unifiedNativeLayoutView);

            }

            return null;


        }

        /**
         * Binds by view type: the header gets the station name and a photo request, and other rows
         * read model index position - 1.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            int viewType = getItemViewType(position);

            switch (viewType) {
                case VIEW_TYPE_HEADER:

                    // Photo height is 120 dp converted to pixels by Display.convertDpToPixel, and
                    // its width is the screen width in pixels.
                    int heightPx = (int)Display.convertDpToPixel(120, getActivity());

                    // Requests a street-level image of the station coordinates sized to the
                    // header, with the camera's field of view and pitch fixed in the query.
                    String streetViewUrl = "http://maps.googleapis.com/maps/api/streetview?size="+ screenWidth + "x" + heightPx + "&location=" + latitude + "," + longitude  + "&fov=110&pitch=20&sensor=false";

                    ((HeaderViewHolder)viewHolder).bind(stopName, stopId, streetViewUrl);
                    break;

                case VIEW_TYPE_PREDICTION:

                    try {
                        // Position 1 reads model index 0; any failure while binding leaves the row
                        // unbound.
                        RailPrediction prediction = (RailPrediction) mRecyclerViewItems.get(position - 1);

                        if (prediction == null){
                            Log.i(TAG, "Position " + (position-1) + " is null");
                        }

                        ((PredictionsViewHolder) viewHolder).bind(prediction);
                    }catch (Exception e){

                    }

                    break;

                case NATIVE_AD_VIEW_TYPE:

                    // The ad row also reads index position - 1; populateUnifiedNativeAdView fills
                    // the registered views from the ad's assets.
                    NativeAd nativeAd = (NativeAd) mRecyclerViewItems.get(position - 1);
                    populateUnifiedNativeAdView(nativeAd, viewHolder.itemView.findViewById(R.id.unified_native_ad_view));


            }
        }

        /**
         * One more than the model count for the header; an empty list still shows the header
         * alone.
         */
        @Override
        public int getItemCount() {
            // For example 3 predictions plus 1 ad give 5 rows.
            return mRecyclerViewItems.size() + 1;
        }


        @Override
        public int getItemViewType(int position){

            // The header always comes first, whatever the models hold.
            if (position == 0){
                return VIEW_TYPE_HEADER;
            }


            // With no models only position 0 can be requested, so this branch is a guard before
            // the get below.
            if (!(mRecyclerViewItems.size() > 0) ) {
                return VIEW_TYPE_PREDICTION;
            }

             // The class of each model object picks the row type, so a NativeAd anywhere in the
             // list is shown as an ad row.
             return (mRecyclerViewItems.get(position - 1) instanceof NativeAd) ? NATIVE_AD_VIEW_TYPE : VIEW_TYPE_PREDICTION;
        }




        /**
         * Populates a {@link NativeAdView} object with data from a given
         * {@link NativeAd}.
         *
         * @param nativeAd the object containing the ad's assets
         * @param adView          the view to be populated
         */
        private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {

            // Hide ad attributes we are not rendering.
            adView.getIconView().setVisibility(View.GONE);
            // Only the headline and call to action are filled here; the other asset views are
            // hidden even when the ad has them.
            adView.getBodyView().setVisibility(View.GONE);
            adView.getPriceView().setVisibility(View.GONE);
            adView.getStoreView().setVisibility(View.GONE);
            adView.getStarRatingView().setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the headline's space in the layout when the ad has
            // no headline.
            if (nativeAd.getHeadline() == null) {
                adView.getHeadlineView().setVisibility(View.INVISIBLE);
            } else {
                adView.getHeadlineView().setVisibility(View.VISIBLE);
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }



            // A missing call to action is handled the same way: hidden but still taking space.
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd);
        }



    }

    /**
     * The {@link NativeAdView} and {@link MediaView} are included in the layout here.
     */
    public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

        /**
         * Registers each asset view of the ad layout with the NativeAdView once per holder, so
         * populateUnifiedNativeAdView can fetch them later through its getters.
         */
        UnifiedNativeAdViewHolder(View view) {
            super(view);

            NativeAdView adView = view.findViewById(R.id.unified_native_ad_view);

            MediaView mediaView = adView.findViewById(R.id.appinstall_media);
            adView.setMediaView(mediaView);

            View headlineView = adView.findViewById(R.id.appinstall_headline);
            adView.setHeadlineView(headlineView);

            View bodyView = adView.findViewById(R.id.appinstall_body);
            adView.setBodyView(bodyView);

            View callToActionView = adView.findViewById(R.id.appinstall_call_to_action);
            adView.setCallToActionView(callToActionView);

            View iconView = adView.findViewById(R.id.appinstall_app_icon);
            adView.setIconView(iconView);

            View priceView = adView.findViewById(R.id.appinstall_price);
            adView.setPriceView(priceView);

            View starRatingView = adView.findViewById(R.id.appinstall_stars);
            adView.setStarRatingView(starRatingView);

            View storeView = adView.findViewById(R.id.appinstall_store);
            adView.setStoreView(storeView);

        }
    }

    /**
     * Holds the station name, the header photo and sixteen line icons. bind shows one icon per
     * distinct line among all loaded predictions, and each icon toggles the line filter.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        TextView stopNameTextView;
        TextView routeIcon0;
        TextView routeIcon1;
        TextView routeIcon2;
        TextView routeIcon3;
        TextView routeIcon4;
        TextView routeIcon5;
        TextView routeIcon6;
        TextView routeIcon7;
        TextView routeIcon8;
        TextView routeIcon9;
        TextView routeIcon10;
        TextView routeIcon11;
        TextView routeIcon12;
        TextView routeIcon13;
        TextView routeIcon14;
        TextView routeIcon15;
        CropImageView streetViewImage;

        /**
         * Same sixteen views as the fields above, indexed so bind can show icons in order; lines
         * beyond the sixteenth are not shown.
         */
        private TextView[] routeIconArray = new TextView[16];

        /**
         * Finds the views in the header layout and fills the icon array in order, 0 to 15.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);

            streetViewImage = itemView.findViewById(R.id.street_view_image);
            stopNameTextView = itemView.findViewById(R.id.stop_name);
            routeIcon0 = itemView.findViewById(R.id.line_icon_0);
            routeIcon1 = itemView.findViewById(R.id.line_icon_1);
            routeIcon2 = itemView.findViewById(R.id.line_icon_2);
            routeIcon3 = itemView.findViewById(R.id.line_icon_3);
            routeIcon4 = itemView.findViewById(R.id.line_icon_4);
            routeIcon5 = itemView.findViewById(R.id.line_icon_5);
            routeIcon6 = itemView.findViewById(R.id.line_icon_6);
            routeIcon7 = itemView.findViewById(R.id.line_icon_7);
            routeIcon8 = itemView.findViewById(R.id.line_icon_8);
            routeIcon9 = itemView.findViewById(R.id.line_icon_9);
            routeIcon10 = itemView.findViewById(R.id.line_icon_10);
            routeIcon11 = itemView.findViewById(R.id.line_icon_11);
            routeIcon12 = itemView.findViewById(R.id.line_icon_12);
            routeIcon13 = itemView.findViewById(R.id.line_icon_13);
            routeIcon14 = itemView.findViewById(R.id.line_icon_14);
            routeIcon15 = itemView.findViewById(R.id.line_icon_15);

            routeIconArray[0] = routeIcon0;
            routeIconArray[1] = routeIcon1;
            routeIconArray[2] = routeIcon2;
            routeIconArray[3] = routeIcon3;
            routeIconArray[4] = routeIcon4;
            routeIconArray[5] = routeIcon5;
            routeIconArray[6] = routeIcon6;
            routeIconArray[7] = routeIcon7;
            routeIconArray[8] = routeIcon8;
            routeIconArray[9] = routeIcon9;
            routeIconArray[10] = routeIcon10;
            routeIconArray[11] = routeIcon11;
            routeIconArray[12] = routeIcon12;
            routeIconArray[13] = routeIcon13;
            routeIconArray[14] = routeIcon14;
            routeIconArray[15] = routeIcon15;


        }

        /**
         * Sets the name and starts the photo load, then hides every icon and shows one per
         * distinct line, in the order lines first appear in railPredictions.
         */
        public void bind(String stopName, String stopId, String streetViewUrl){

            stopNameTextView.setText(stopName);
            // The photo arrives in target, a field of this holder, whose callbacks draw the image
            // and color the name bar.
            Picasso.with(getActivity()).load(streetViewUrl).into(target);

            //hide the route icons (one of the ways to 'erase' them to be ready to set them)
            routeIcon0.setVisibility(View.GONE);
            // Hiding all icons first matters because a bound header may still show icons from an
            // earlier, longer route list.
            routeIcon1.setVisibility(View.GONE);
            routeIcon2.setVisibility(View.GONE);
            routeIcon3.setVisibility(View.GONE);
            routeIcon4.setVisibility(View.GONE);
            routeIcon5.setVisibility(View.GONE);
            routeIcon6.setVisibility(View.GONE);
            routeIcon7.setVisibility(View.GONE);
            routeIcon8.setVisibility(View.GONE);
            routeIcon9.setVisibility(View.GONE);
            routeIcon10.setVisibility(View.GONE);
            routeIcon11.setVisibility(View.GONE);
            routeIcon12.setVisibility(View.GONE);
            routeIcon13.setVisibility(View.GONE);
            routeIcon14.setVisibility(View.GONE);
            routeIcon15.setVisibility(View.GONE);

            // Reads railPredictions rather than the filtered list, so every line stays visible
            // while a filter is active.
            List<String> allRoutes = new ArrayList<>();

            // add all possible route infos ( multiple stops)
            for (Object prediction : railPredictions) {
                if (prediction instanceof RailPrediction)
                {
                    if (!allRoutes.contains(((RailPrediction) prediction).getRouteId())) {
                        allRoutes.add(((RailPrediction) prediction).getRouteId());
                    }
                }
            }


            // Next free icon slot; only incremented when a line gets an icon.
            int count = 0;
            for (final String route : allRoutes){

                // For example with 17 distinct lines, slots 0 to 15 are filled and the seventeenth
                // line is skipped.
                if (routeIconArray.length > count){

                    // mutate gives this icon its own background, so recoloring it does not change
                    // icons sharing the same drawable.
                    GradientDrawable iconDrawable = (GradientDrawable) routeIconArray[count].getBackground().mutate();

                    routeIconArray[count].setVisibility(View.VISIBLE);

                    Integer colorId;

                    // Known two-letter line codes map to line colors, ignoring case; any other
                    // code is drawn white.
                    if (route.equalsIgnoreCase("GR")){
                        colorId = R.color.metrogreen;
                    }else if(route.equalsIgnoreCase("BL")){
                        colorId = R.color.metroblue;
                    }else if(route.equalsIgnoreCase("SV")){
                        colorId = R.color.metrosilver;
                    }else if(route.equalsIgnoreCase("RD")){
                        colorId = R.color.metrored;
                    }else if(route.equalsIgnoreCase("OR")){
                        colorId = R.color.metroorange;
                    }else if(route.equalsIgnoreCase("YL")){
                        colorId = R.color.metroyellow;
                    }else{
                        colorId = R.color.white;
                    }

                    // The resolved color includes an alpha byte in its top bits.
                    int color = getResources().getColor(colorId);
                    // Integer.toHexString gives eight digits when alpha is at least 0x10; dropping
                    // the first two removes the alpha byte, for example "ffff0000" becomes
                    // "ff0000".
                    String hex = Integer.toHexString(color);
                    String hexNoAlpha = hex.substring(2);
                    Log.d("TrainPredictionsColor", route + " " + hexNoAlpha);

                    // selected route is drawn opaque, the others slightly transparent
                    if (selectedRoute != null && selectedRoute.equalsIgnoreCase(route)){
                        iconDrawable.setColor(Color.parseColor("#"+ hexNoAlpha));
                    }else {
                        iconDrawable.setColor(Color.parseColor("#d9" + hexNoAlpha));
                    }

                    // Tapping an icon selects its line, and tapping the selected line again clears
                    // the filter.
                    routeIconArray[count].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (selectedRoute!= null && selectedRoute.equalsIgnoreCase(route)){
                                selectedRoute = null;
                            }else {
                                selectedRoute = route;
                            }

                            // Refiltering notifies the adapter, which rebinds the header, so icon
                            // opacity updates together with the list.
                            setFilteredRailPredictions();

                        }
                    });

                    count++;

                }
            }

        }

        /**
         * Receives the loaded header photo, shows it, then colors the name bar from the image.
         */
        public Target target = new Target()  {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                // Switching to MATRIX scale before setOffset lets CropImageView apply its own
                // placement of the bitmap.
                streetViewImage.setScaleType(ImageView.ScaleType.MATRIX);

                streetViewImage.setOffset(0.0f,1.0f);

                streetViewImage.setImageBitmap(bitmap);

                try {
                    // Palette analyzes the bitmap off the main thread and calls onGenerated with
                    // the result.
                    Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {

                            // The vibrant swatch is preferred, then the light muted one; if
                            // neither exists, the name bar keeps its layout colors.
                            Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();

                            if (vibrantSwatch != null)
                            {
                                // The swatch color is passed through Display.changeAlpha with 0.8,
                                // and the text uses the swatch's matching title color.
                                stopNameTextView.setBackgroundColor(Display.changeAlpha(vibrantSwatch.getRgb(), 0.8f));
                                stopNameTextView.setTextColor(vibrantSwatch.getTitleTextColor());
                            }else{
                                Palette.Swatch mutedSwatch = palette.getLightMutedSwatch();

                                if (mutedSwatch != null) {
                                    stopNameTextView.setBackgroundColor(Display.changeAlpha(mutedSwatch.getRgb(), 0.8f));
                                    stopNameTextView.setTextColor(mutedSwatch.getTitleTextColor());
                                }
                            }
                        }
                    });
                }catch (Exception ex){

                }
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
     * Shows one train: minutes or arrival, clock time of arrival, destination, line color,
     * crowding and car count.
     */
    private class PredictionsViewHolder extends RecyclerView.ViewHolder{

        TextView textViewPrediction;
        View itemColorButton;
        LinearLayout layoutPrediction;
        TextView textHeadSign;
        TextView textViewPredictionLocalTime;
        TextView carCount;
        TextView occupancyStatus;

        public PredictionsViewHolder(View itemView) {
            super(itemView);
            layoutPrediction = itemView.findViewById(R.id.layoutPrediction);
            textViewPrediction = itemView.findViewById(R.id.itemPrediction);
            textViewPredictionLocalTime = itemView.findViewById(R.id.itemPredictionLocalTime);
            itemColorButton = itemView.findViewById(R.id.itemColorButton);
            textHeadSign = itemView.findViewById(R.id.itemHeadSign);
            carCount = itemView.findViewById(R.id.itemCars);
            occupancyStatus = itemView.findViewById(R.id.itemOccupancyStatus);
        }

        /**
         * Fills every view of the row from one prediction; rows are reused, so each optional view
         * is explicitly shown or hidden.
         */
        public void bind(RailPrediction prediction){

            // Zero minutes shows a fixed arrival text instead of the minute string.
            if (prediction.getPredictionMins() == 0) {
                textViewPrediction.setText("ARR / BRD");
            } else {
                textViewPrediction.setText(getResources().getString(R.string.predictions_in_mins, prediction.getPredictionMins()));
            }

            //text view for local time prediction
            LocalDateTime predictionDate = new LocalDateTime().plusMinutes(prediction.getPredictionMins());

            // The arrival clock time is the device's local time plus the predicted minutes; for
            // example 5 minutes at 2:58 PM shows "3:03 PM".
            DateTimeFormatter formatter = DateTimeFormat.forPattern("h:mm a");
            String predictionTimeStr = formatter.print(predictionDate);

            textViewPredictionLocalTime.setText(predictionTimeStr);

            textHeadSign.setText(prediction.getHeadSign());

            // Same line-to-color mapping as the header icons, applied to this row's color marker.
            String routeId = prediction.getRouteId();
            Integer colorId;
            if (routeId.equalsIgnoreCase("GR")){
                colorId = R.color.metrogreen;
            }else if(routeId.equalsIgnoreCase("BL")){
                colorId = R.color.metroblue;
            }else if(routeId.equalsIgnoreCase("SV")){
                colorId = R.color.metrosilver;
            }else if(routeId.equalsIgnoreCase("RD")){
                colorId = R.color.metrored;
            }else if(routeId.equalsIgnoreCase("OR")){
                colorId = R.color.metroorange;
            }else if(routeId.equalsIgnoreCase("YL")){
                colorId = R.color.metroyellow;
            }else{
                colorId = R.color.white;
            }

            // mutate keeps the recolor local to this row's marker.
            GradientDrawable bgShape = (GradientDrawable) itemColorButton.getBackground().mutate();
            bgShape.setColor(getResources().getColor(colorId));

            //occupancy
            if (prediction.getOccupancyStatus() != null){

                // Known occupancy codes map to short phrases, ignoring case; any other non-null
                // code shows an empty text that stays visible.
                String status = "";
                if (prediction.getOccupancyStatus().equalsIgnoreCase("MANY_SEATS_AVAILABLE")) {
                    status = "Fairly Empty";
                }else if (prediction.getOccupancyStatus().equalsIgnoreCase("FEW_SEATS_AVAILABLE")){
                    status = "Some Crowding";
                }else if (prediction.getOccupancyStatus().equalsIgnoreCase("FULL")){
                    status = "Almost Full";
                }
                occupancyStatus.setText(status);

                occupancyStatus.setVisibility(View.VISIBLE);
            }else{

                occupancyStatus.setVisibility(View.GONE);
            }

            //car count
            if (prediction.getCarCount() > 0){

                // Singular for one car, plural otherwise: 1 gives "1 car" and 6 gives "6 cars"; a
                // count of 0 or less hides the view.
                carCount.setText(prediction.getCarCount() + ((prediction.getCarCount()==1) ? " car" : " cars"));
                carCount.setVisibility(View.VISIBLE);
            }else{

                carCount.setVisibility(View.GONE);

            }

        }
    }

}
