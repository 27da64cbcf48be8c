/*
 * The launcher screen: it builds three agency descriptions (two bus, one rail), fills a navigation
 * drawer and swaps fragments in one content frame as the drawer rows or the screens' callbacks
 * ask. Drawer choices clear the back stack, while choices made inside a screen push onto it, so
 * back walks up from stop predictions to directions to routes. Alerts merge two separate requests
 * by counting answers, the search box drives a view-less search fragment, and the trip form calls
 * a directions service. Ad state, billing and the shared preferences come from fields inherited
 * from BaseMainActivity.
 */
package com.obmevo.android.dcmetro;

import android.content.Intent;
import android.content.res.Configuration;
import android.dixonmobility.com.tripplanner.GoogleDirectionsInterface;
import android.dixonmobility.com.tripplanner.fragment.TripPlannerFormFragment;
import android.dixonmobility.com.tripplanner.fragment.TripPlannerRouteDetailFragment;
import android.dixonmobility.com.tripplanner.models.CustomPlace;
import android.dixonmobility.com.tripplanner.models.googleDirections.DirectionsResponse;
import android.dixonmobility.com.tripplanner.models.googleDirections.Route;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elsarel.retrofitservicegenerator.ServiceGenerator;
import com.elsarel.transitapis.TransitApiService;
import com.elsarel.transitapis.model.RouteDirection;
import com.elsarel.transitapis.model.Stop;
import com.elsarel.transitapis.model.TransitAlert;
import com.elsarel.transitapis.model.openweathermap.Weather;
import com.elsarel.transitapis.transitservice.TransitService;
import com.elsarel.userinterface.base.BaseMainActivity;
import com.elsarel.userinterface.systemmap.RailMapFragment;
import com.elsarel.userinterface.utility.FirebaseUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.obmevo.android.dcmetro.adapters.DrawerMenuWithIconsAdapter;
import com.obmevo.android.dcmetro.ads.AdmobNativeAdManager;
import com.obmevo.android.dcmetro.fragments.BusRouteDirectionsFragment;
import com.obmevo.android.dcmetro.fragments.BusRoutesRecyclerFragment;
import com.obmevo.android.dcmetro.fragments.BusStopPredictionsRecyclerFragment;
import com.obmevo.android.dcmetro.fragments.BusStopsRecyclerFragment;
import com.obmevo.android.dcmetro.fragments.FavoritesRecyclerViewFragment;
import com.obmevo.android.dcmetro.fragments.SearchProcessingFragment;
import com.obmevo.android.dcmetro.interfaces.AdInterface;
import com.obmevo.android.dcmetro.fragments.SystemMapFragment;
import com.obmevo.android.dcmetro.fragments.TrainLineListFragment;
import com.obmevo.android.dcmetro.fragments.TrainLineRecyclerFragment;
import com.obmevo.android.dcmetro.fragments.TrainLineStopsListFragment;
import com.obmevo.android.dcmetro.fragments.TrainStationListRecyclerFragment;
import com.obmevo.android.dcmetro.fragments.TrainStationPredictionsRecyclerFragment;
import com.obmevo.android.dcmetro.onboarding.OnboardingFull;
import com.obmevo.android.dcmetro.onboarding.OnboardingWhatsNew;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The launcher activity: a navigation drawer over one fragment container. It creates the agencies, hands them to
 * the screens as Gson JSON, and moves between the screens through the callbacks they call on their host.
 */
public class MainActivity extends BaseMainActivity implements
        FavoritesRecyclerViewFragment.OnStopSelectedListener,
        BusRoutesRecyclerFragment.OnRouteSelectedListener,
        BusRouteDirectionsFragment.OnDirectionSelectedListener,
        BusStopsRecyclerFragment.OnStopSelectedListener,
        SearchProcessingFragment.OnStopSelectedListener,
        AdInterface,
        TrainLineRecyclerFragment.OnTrainLineSelectedListener,
        TrainLineListFragment.OnTrainLineSelectedListener,
        TrainStationListRecyclerFragment.OnStationSelectedListener,
        TrainLineStopsListFragment.OnStationSelectedListener,
        RailMapFragment.OnStationSelectedListener,
        TripPlannerFormFragment.OnFormSubmittedListener,
        TransitApiService.WeatherListener {

    private static final String TAG = "MainActivity";

    // drawer rows, in the order of R.array.drawer_items; row 0 of the list is the weather header
    private static final int DRAWER_FAVORITES = 1;
    private static final int DRAWER_METRORAIL = 2;
    private static final int DRAWER_METRORAIL_LIST = 3;
    private static final int DRAWER_BUS_ROUTES = 4;
    private static final int DRAWER_TRIP_PLANNER = 5;
    private static final int DRAWER_SYSTEM_MAP = 6;
    /**
     * Remove ads starts a purchase instead of opening a screen, so selectDrawerItem returns before
     * marking that row checked.
     */
    private static final int DRAWER_REMOVE_ADS = 7;

    private static final String WMATA_API_KEY = "YOUR_WMATA_API_KEY";
    private static final String WEATHER_API_KEY = "YOUR_API_KEY";
    private static final String DIRECTIONS_API_KEY = "YOUR_API_KEY";
    private static final String NATIVE_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    /**
     * Tag under which the view-less search fragment is found again, so a new search can remove the
     * old one first.
     */
    private static final String SEARCH_FRAGMENT_TAG = "SEARCH";

    // written by OnboardingFull when the tour opens
    private static final String FULL_TUTORIAL_SEEN = "full_tutorial_seen";
    // the BuildConfig.onboardingForVersionCode whose what's-new slide was shown (or made needless by the tour)
    private static final String WHATS_NEW_SEEN_VERSION_CODE = "whats_new_seen_version_code";

    /**
     * Filled once in onCreate; each screen gets it serialised to JSON, so the screens work on
     * copies and changes they make do not flow back here.
     */
    private final ArrayList<TransitService> transitServices = new ArrayList<>();

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerMenuWithIconsAdapter drawerAdapter;
    private AdmobNativeAdManager nativeAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each activity instance starts with an empty list, so recreation after a rotation
        // rebuilds the three entries without duplicating them.
        transitServices.add(new TransitService("WMATA", TransitService.ApiType.WMATA, TransitService.TransitType.BUS,
                WMATA_API_KEY, "wmata", 0, "#BF0D3E", "#FFFFFF", true, null));
        transitServices.add(new TransitService("ART", TransitService.ApiType.GTFS, TransitService.TransitType.BUS,
                null, "1", 1, "#00A651", "#FFFFFF", true, null));
        // The only RAIL entry, which searchStopCode filters out because its search covers bus
        // stops only.
        transitServices.add(new TransitService("Metrorail", TransitService.ApiType.WMATA, TransitService.TransitType.RAIL,
                WMATA_API_KEY, "wmata", 2, "#1B3A5C", "#FFFFFF", false, null));

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        // Labels and icons come from two parallel string arrays; the DRAWER_ constants must keep
        // matching their order, or rows open the wrong screen.
        drawerAdapter = new DrawerMenuWithIconsAdapter(this,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.drawer_items))),
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.drawer_icons))));
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the weather header arrives as position 0 and falls to the default case,
                // doing nothing.
                selectDrawerItem(position);
            }
        });
        // The toggle draws the home button and opens the drawer; it also needs onPostCreate,
        // configuration changes and menu taps, which the overrides below pass to it.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nativeAdManager = new AdmobNativeAdManager(this);
        // Native ads are requested only when not ad-free; the manager is created either way so
        // getNativeAd never meets a null manager.
        if (!isAdFreeVersion) {
            nativeAdManager.addAdUnit(NATIVE_AD_UNIT_ID);
        }

        // The weather arrives later through onWeatherLoaded, which puts it in the drawer header; a
        // failure only reaches onWeatherError.
        TransitApiService.getCurrentWeather(this, this, getString(R.string.weather_zip), WEATHER_API_KEY);

        // Billing is set up here; the remove-ads row only buys once readyToPurchase is true.
        initBillingProcessor(getString(R.string.iab_license_key));
        setSkuAdFreeUpgrade(getString(R.string.sku_ad_free_upgrade));

        // Only on a fresh start: after recreation the fragment manager restores the shown screen
        // itself, and the onboarding must not open again.
        if (savedInstanceState == null) {
            selectDrawerItem(DRAWER_FAVORITES);
            showOnboarding();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the application's current activity, over which the app-open ad is shown, at this
        // instance after each resume.
        baseApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer icon to the drawer's restored open or closed state, which is only
        // settled after onCreate.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle claims the home button tap to open or close the drawer; every other item goes
        // to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it pops pushed screens, and with none left
        // it leaves the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void selectDrawerItem(int position) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        switch (position) {
            case DRAWER_FAVORITES:
                FirebaseUtil.logSelectedMenuItem(firebaseAnalytics, FirebaseUtil.MENU_ITEM_FAVORITES);
                // Favourites and bus routes need the agency list; the rail screens, trip planner
                // and map are created without arguments.
                showScreen(withTransitServices(new FavoritesRecyclerViewFragment(), FavoritesRecyclerViewFragment.EXTRAS_TRANSITSERVICES));
                break;
            case DRAWER_BUS_ROUTES:
                FirebaseUtil.logSelectedMenuItem(firebaseAnalytics, FirebaseUtil.MENU_ITEM_BUSROUTES);
                showScreen(withTransitServices(new BusRoutesRecyclerFragment(), BusRoutesRecyclerFragment.EXTRAS_TRANSITSERVICES));
                break;
            // Both rail rows log the same menu item, so analytics cannot tell the line cards from
            // the plain line list.
            case DRAWER_METRORAIL:
                FirebaseUtil.logSelectedMenuItem(firebaseAnalytics, FirebaseUtil.MENU_ITEM_METRORAIL);
                showScreen(new TrainLineRecyclerFragment());
                break;
            case DRAWER_METRORAIL_LIST:
                FirebaseUtil.logSelectedMenuItem(firebaseAnalytics, FirebaseUtil.MENU_ITEM_METRORAIL);
                showScreen(new TrainLineListFragment());
                break;
            case DRAWER_TRIP_PLANNER:
                FirebaseUtil.logSelectedMenuItem(firebaseAnalytics, FirebaseUtil.MENU_ITEM_TRIPPLANNER);
                showScreen(new TripPlannerFormFragment());
                break;
            case DRAWER_SYSTEM_MAP:
                FirebaseUtil.logSelectedMenuItem(firebaseAnalytics, FirebaseUtil.MENU_ITEM_GOMETROMAP);
                showScreen(new SystemMapFragment());
                break;
            case DRAWER_REMOVE_ADS:
                FirebaseUtil.logSelectedMenuItem(firebaseAnalytics, FirebaseUtil.MENU_ITEM_UPGRADE);
                // Without a ready billing processor the tap only closes the drawer; nothing is
                // queued to buy later.
                if (readyToPurchase) {
                    bp.purchase(this, getString(R.string.sku_ad_free_upgrade));
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                // Returns early so the upgrade row is never left checked and the previous screen
                // stays.
                return;
            default:
                // Header row 0 and any unknown position change nothing, not even the drawer's open
                // state.
                return;
        }
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The full tour on first launch; else the what's-new slide once, when this version is at or past the one it was
     * made for.
     */
    private void showOnboarding() {
        // Until the tour flag is set the what's-new check is skipped entirely, so a new user never
        // sees both screens.
        if (!sharedPref.getBoolean(FULL_TUTORIAL_SEEN, false)) {
            startActivity(new Intent(this, OnboardingFull.class));
        } else if (BuildConfig.VERSION_CODE >= BuildConfig.onboardingForVersionCode
                && sharedPref.getInt(WHATS_NEW_SEEN_VERSION_CODE, 0) < BuildConfig.onboardingForVersionCode) {
            // For example, onboardingForVersionCode 40 with VERSION_CODE 42 and a stored 35 shows
            // the slide; a stored 40, or VERSION_CODE 39, does not.
            startActivity(new Intent(this, OnboardingWhatsNew.class));
        } else {
            // Nothing shown, so nothing is written.
            return;
        }
        // Written after either screen, so a user who just saw the full tour does not also get this
        // version's what's-new slide later.
        sharedPref.edit().putInt(WHATS_NEW_SEEN_VERSION_CODE, BuildConfig.onboardingForVersionCode).apply();
    }

    /**
     * Gives a screen the agencies as Gson JSON under the key it reads.
     */
    private Fragment withTransitServices(Fragment fragment, String key) {
        Bundle arguments = new Bundle();
        // Serialised anew on each call, so the screen receives a JSON snapshot of the agencies at
        // that moment.
        arguments.putString(key, new Gson().toJson(transitServices));
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A drawer screen: replaces the screen shown and forgets the way back.
     */
    private void showScreen(Fragment fragment) {
        // Pops every pushed screen first, so back from a drawer screen leaves the activity instead
        // of returning to an older screen.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The pop runs at once while this commit is queued, so the replace lands on an empty back
        // stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * A screen opened from another one: back returns to it.
     */
    private void pushScreen(Fragment fragment) {
        // addToBackStack records the replace, so back restores the screen that opened this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * One handler serves favourites, bus stop lists and search, since their three listener
     * interfaces share this signature.
     */
    @Override
    public void onStopSelected(TransitService transitService, Stop stop, String routeId) {
        Bundle arguments = new Bundle();
        // The stop and agency travel as JSON strings; the predictions screen must read them back
        // as the same types.
        arguments.putString(BusStopPredictionsRecyclerFragment.EXTRAS_STOP, new Gson().toJson(stop));
        arguments.putString(BusStopPredictionsRecyclerFragment.EXTRAS_TRANSITSERVICE, new Gson().toJson(transitService));
        arguments.putString(BusStopPredictionsRecyclerFragment.ROUTE_ID, routeId);
        Fragment fragment = new BusStopPredictionsRecyclerFragment();
        fragment.setArguments(arguments);
        pushScreen(fragment);
    }

    @Override
    public void onRouteSelected(TransitService activeTransitService, String routeId) {
        Bundle arguments = new Bundle();
        arguments.putString(BusRouteDirectionsFragment.EXTRAS_TRANSITSERVICE, new Gson().toJson(activeTransitService));
        arguments.putString(BusRouteDirectionsFragment.ROUTE_ID, routeId);
        Fragment fragment = new BusRouteDirectionsFragment();
        fragment.setArguments(arguments);
        pushScreen(fragment);
    }

    @Override
    public void onDirectionSelected(TransitService activeTransitService, String routeId, RouteDirection routeDirection) {
        Bundle arguments = new Bundle();
        arguments.putString(BusStopsRecyclerFragment.EXTRAS_TRANSITSERVICE, new Gson().toJson(activeTransitService));
        arguments.putString(BusStopsRecyclerFragment.ROUTE_ID, routeId);
        BusStopsRecyclerFragment fragment = new BusStopsRecyclerFragment();
        fragment.setArguments(arguments);
        // A null stop list becomes an empty one, so the stops screen never receives null.
        fragment.setStops(routeDirection.getStops() != null ? routeDirection.getStops() : new ArrayList<Stop>());
        pushScreen(fragment);
    }

    /**
     * WMATA bus incidents and the feeds server's bus messages, in one list once both have answered.
     */
    @Override
    public void onBusAlertsSelected() {
        // Shared by both requests; each successful answer appends its descriptions here.
        final List<String> alerts = new ArrayList<>();
        TransitApiService.AlertsListener listener = new TransitApiService.AlertsListener() {
            // Counts answers, errors included; the dialog waits for the second.
            private int answers = 0;

            @Override
            public void onAlertsLoaded(List<TransitAlert> loaded) {
                for (TransitAlert alert : loaded) {
                    alerts.add(alert.getDescription());
                }
                answered();
            }

            @Override
            public void onAlertsError(String error) {
                Log.d(TAG, "onAlertsError " + error);
                answered();
            }

            private void answered() {
                // Shows on the second answer of either kind, so one failed source still lets the
                // other's alerts appear; a finishing activity gets no dialog.
                if (++answers == 2 && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle(R.string.bus_alerts)
                            .setPositiveButton(android.R.string.ok, null);
                    // A list with no rows would show an empty dialog, so a message takes its
                    // place.
                    if (alerts.isEmpty()) {
                        builder.setMessage(R.string.no_alerts);
                    } else {
                        builder.setItems(alerts.toArray(new String[0]), null);
                    }
                    builder.show();
                }
            }
        };
        // Exactly two requests, matching the count of 2 in answered; adding a source means raising
        // that number.
        TransitApiService.getAlertsForWmataBus(listener, this, WMATA_API_KEY, true);
        TransitApiService.getDMMessages(listener, this, "bus");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        ((SearchView) searchItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapses the search box before searching, so it closes whatever the lookup
                // finds.
                searchItem.collapseActionView();
                // Trimmed so spaces around a typed code do not make the lookup miss.
                searchStopCode(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; only submitting searches.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Looks the stop code up among the bus stops: a found stop opens its predictions, else a dialog says so.
     */
    private void searchStopCode(String stopCode) {
        // Only BUS agencies are searched; Metrorail is left out by its type.
        List<TransitService> busServices = new ArrayList<>();
        for (TransitService transitService : transitServices) {
            if (transitService.getTransitType() == TransitService.TransitType.BUS) {
                busServices.add(transitService);
            }
        }
        SearchProcessingFragment search = new SearchProcessingFragment(busServices);
        // Any earlier search fragment is removed first, so only one is ever attached under the
        // tag.
        Fragment previous = getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_TAG);
        if (previous != null) {
            // commitNow finishes the removal before the new fragment is added under the same tag.
            getSupportFragmentManager().beginTransaction().remove(previous).commitNow();
        }
        // Added with no view, by tag only; commitNow attaches it before setQuery is called on it.
        getSupportFragmentManager().beginTransaction().add(search, SEARCH_FRAGMENT_TAG).commitNow();
        // This activity is the listener, so a found stop comes back through onStopSelected and
        // opens its predictions.
        search.setQuery(stopCode, this);
    }

    /**
     * A loaded native ad for the unit, or null when none has arrived yet or the app is ad-free.
     */
    public NativeAd getNativeAd(String adUnitId) {
        return isAdFreeVersion ? null : nativeAdManager.getNativeAdForAdUnitId(adUnitId);
    }

    @Override
    public void showInterstitialAd() {
        // Ad-free users skip even the load request.
        if (isAdFreeVersion) {
            return;
        }
        // Loads a new interstitial on each call and shows it as soon as it arrives; nothing is
        // kept between calls.
        InterstitialAd.load(this, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The load can finish after the user has left; showing over a finishing activity
                // is skipped.
                if (!isFinishing()) {
                    interstitialAd.show(MainActivity.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "interstitial: " + loadAdError);
            }
        });
    }

    /**
     * Asks to share usage data, unless already allowed, and saves the answer with the time it was given.
     */
    public void promptUserForDataSharingPermission(final String lifecycle) {
        // Only a stored allow stops the prompt; a stored refusal is also false, so a user who
        // declined is asked again on the next call.
        if (sharedPref.getBoolean("DATA_SHARING_PERMISSION", false)) {
            return;
        }
        View prompt = getLayoutInflater().inflate(R.layout.data_sharing_request_prompt, null, false);
        ((TextView) prompt.findViewById(R.id.data_sharing_request_verbiage)).setText(Html.fromHtml(getString(R.string.data_sharing_onboarding_190503)));
        new AlertDialog.Builder(this)
                .setTitle("Help Support Development")
                .setView(prompt)
                .setPositiveButton("Allow", (dialog, which) -> saveDataSharingPermission(true, lifecycle))
                .setNegativeButton("Don't Allow", (dialog, which) -> saveDataSharingPermission(false, lifecycle))
                .show();
    }

    private void saveDataSharingPermission(boolean permission, String lifecycle) {
        // Stores the answer with the current UTC time in milliseconds, both in one apply.
        sharedPref.edit().putBoolean("DATA_SHARING_PERMISSION", permission)
                .putLong("DATA_SHARING_PERMISSION_LAST_REQUEST_DATETIME", new DateTime(DateTimeZone.UTC).getMillis()).apply();
        Bundle bundle = new Bundle();
        bundle.putString("lifecycle", lifecycle);
        // The event name records the choice, and the caller's lifecycle text is its only
        // parameter.
        FirebaseAnalytics.getInstance(this).logEvent(permission ? "user_data_sharing_allowed" : "user_data_sharing_declined", bundle);
    }

    /**
     * Shared by the station list, the line stops list and the rail map, whose three listener
     * interfaces use this signature.
     */
    @Override
    public void onStationSelected(String stationId, String stationName, double latitude, double longitude,
                                  String routeId, String routeList, String extraStation) {
        Bundle arguments = new Bundle();
        arguments.putString(TrainStationPredictionsRecyclerFragment.STOP_ID, stationId);
        arguments.putString(TrainStationPredictionsRecyclerFragment.STOP_NAME, stationName);
        arguments.putDouble(TrainStationPredictionsRecyclerFragment.LATITUDE, latitude);
        arguments.putDouble(TrainStationPredictionsRecyclerFragment.LONGITUDE, longitude);
        arguments.putString(TrainStationPredictionsRecyclerFragment.ROUTE_LIST, routeList);
        arguments.putString(TrainStationPredictionsRecyclerFragment.EXTRA_STOP_ID, extraStation);
        arguments.putString(TrainStationPredictionsRecyclerFragment.ROUTE_ID, routeId);
        Fragment fragment = new TrainStationPredictionsRecyclerFragment();
        fragment.setArguments(arguments);
        pushScreen(fragment);
    }

    /**
     * A line chosen on the line cards opens its stations with the live trains; one chosen on the plain line list
     * opens the plain, sortable station list.
     */
    @Override
    public void onTrainLineSelected(String lineCode) {
        Bundle arguments = new Bundle();
        Fragment fragment;
        // Both line screens call this method, so the fragment now shown decides; a line picked
        // anywhere else takes the recycler branch.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TrainLineListFragment) {
            arguments.putString(TrainLineStopsListFragment.ROUTE_ID, lineCode);
            fragment = new TrainLineStopsListFragment();
        } else {
            arguments.putString(TrainStationListRecyclerFragment.ROUTE_ID, lineCode);
            fragment = new TrainStationListRecyclerFragment();
        }
        fragment.setArguments(arguments);
        pushScreen(fragment);
    }

    /**
     * Shows the rail alerts (WMATA rail incidents and the "rail" messages) in one plain list once both have answered.
     */
    @Override
    public void onTrainAlertsSelected() {
        // Unlike the bus alerts, the collected lines live inside the listener and errors are not
        // logged.
        TransitApiService.AlertsListener listener = new TransitApiService.AlertsListener() {
            private final List<String> lines = new ArrayList<>();
            private int answers = 0;

            @Override
            public void onAlertsLoaded(List<TransitAlert> alerts) {
                for (TransitAlert alert : alerts) {
                    lines.add(alert.getDescription());
                }
                answered();
            }

            @Override
            public void onAlertsError(String errorMessage) {
                answered();
            }

            private void answered() {
                // Waits for the second answer; success and error both count.
                if (++answers < 2 || isFinishing()) {
                    return;
                }
                if (lines.isEmpty()) {
                    // An empty list gets one placeholder row, so this dialog always shows rows
                    // rather than a message.
                    lines.add(getString(R.string.no_rail_alerts));
                }
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.rail_alerts)
                        .setItems(lines.toArray(new String[0]), null)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        };
        // Order does not matter, since the listener only counts answers.
        TransitApiService.getDMMessages(listener, this, "rail");
        TransitApiService.getAlertsForWmataRail(listener, this, WMATA_API_KEY, true);
    }

    /**
     * Asks for transit directions between the two places, leaving or arriving at the time given, and shows the first
     * route's steps; no route gives a message.
     */
    @Override
    public void onFormSubmitted(CustomPlace origin, CustomPlace destination, boolean isDepartureTime, DateTime dateTime) {
        // Whole seconds since the epoch; for example 1,700,000,000,999 ms becomes 1,700,000,000,
        // the division dropping the milliseconds.
        Long seconds = dateTime.getMillis() / 1000;
        // Places go as "lat,lng" text built from the doubles; exactly one of departure or arrival
        // time is sent, the other being null.
        Call<DirectionsResponse> call = ServiceGenerator.createService(GoogleDirectionsInterface.class, this).getDirections(
                origin.getLatLng().latitude + "," + origin.getLatLng().longitude,
                destination.getLatLng().latitude + "," + destination.getLatLng().longitude,
                "transit", isDepartureTime ? seconds : null, isDepartureTime ? null : seconds, DIRECTIONS_API_KEY);
        Log.d(TAG, "onFormSubmitted " + call.request().url());
        call.enqueue(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                // A reply arriving after the activity began finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                // A non-success reply has no body, so it is handled like a reply with no routes.
                List<Route> routes = response.body() != null ? response.body().getRoutes() : null;
                if (routes == null || routes.isEmpty()) {
                    Toast.makeText(MainActivity.this, R.string.trip_planner_no_route, Toast.LENGTH_LONG).show();
                    return;
                }
                TripPlannerRouteDetailFragment fragment = new TripPlannerRouteDetailFragment();
                // Only the first route is shown; any others in the reply are ignored.
                fragment.setRouteOption(routes.get(0));
                // Pushed, so back returns to the filled-in form.
                pushScreen(fragment);
            }

            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable t) {
                Log.d(TAG, "onFormSubmitted " + t);
                // Network and parsing failures both give the same generic message.
                Toast.makeText(MainActivity.this, R.string.error_retrieving_data, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onWeatherLoaded(Weather weather) {
        // Reached once, from the request in onCreate; the adapter shows the weather in its header
        // row.
        drawerAdapter.setWeather(weather);
    }

    @Override
    public void onWeatherError(String error) {
        // A failed load leaves the header without weather; nothing here retries.
        Log.d(TAG, "onWeatherError " + error);
    }
}
