package com.obmevo.android.dcmetro;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elsarel.transitapis.TransitApiService;
import com.elsarel.transitapis.model.Stop;
import com.elsarel.transitapis.model.openweathermap.Weather;
import com.elsarel.transitapis.transitservice.TransitService;
import com.elsarel.userinterface.base.BaseMainActivity;
import com.elsarel.userinterface.utility.FirebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.obmevo.android.dcmetro.adapters.DrawerMenuWithIconsAdapter;
import com.obmevo.android.dcmetro.fragments.FavoritesRecyclerViewFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher activity: a navigation drawer over one fragment container. It creates the agencies, hands them to
 * the screens as Gson JSON, and moves between the screens through the callbacks they call on their host.
 */
public class MainActivity extends BaseMainActivity implements
        FavoritesRecyclerViewFragment.OnStopSelectedListener,
        TransitApiService.WeatherListener {

    private static final String TAG = "MainActivity";

    // drawer rows, in the order of R.array.drawer_items; row 0 of the list is the weather header
    private static final int DRAWER_FAVORITES = 1;
    private static final int DRAWER_METRORAIL = 2;
    private static final int DRAWER_BUS_ROUTES = 3;
    private static final int DRAWER_TRIP_PLANNER = 4;
    private static final int DRAWER_SYSTEM_MAP = 5;
    private static final int DRAWER_REMOVE_ADS = 6;

    private static final String WMATA_API_KEY = "YOUR_WMATA_API_KEY";
    private static final String WEATHER_API_KEY = "YOUR_API_KEY";

    private final ArrayList<TransitService> transitServices = new ArrayList<>();

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerMenuWithIconsAdapter drawerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        transitServices.add(new TransitService("WMATA", TransitService.ApiType.WMATA, TransitService.TransitType.BUS,
                WMATA_API_KEY, "wmata", 0, "#BF0D3E", "#FFFFFF", true, null));
        transitServices.add(new TransitService("ART", TransitService.ApiType.GTFS, TransitService.TransitType.BUS,
                null, "1", 1, "#00A651", "#FFFFFF", true, null));
        transitServices.add(new TransitService("Metrorail", TransitService.ApiType.WMATA, TransitService.TransitType.RAIL,
                WMATA_API_KEY, "wmata", 2, "#1B3A5C", "#FFFFFF", false, null));

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        drawerAdapter = new DrawerMenuWithIconsAdapter(this,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.drawer_items))),
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.drawer_icons))));
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDrawerItem(position);
            }
        });
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TransitApiService.getCurrentWeather(this, this, getString(R.string.weather_zip), WEATHER_API_KEY);

        if (savedInstanceState == null) {
            selectDrawerItem(DRAWER_FAVORITES);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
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
                showScreen(withTransitServices(new FavoritesRecyclerViewFragment(), FavoritesRecyclerViewFragment.EXTRAS_TRANSITSERVICES));
                break;
            default:
                return;
        }
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Gives a screen the agencies as Gson JSON under the key it reads.
     */
    private Fragment withTransitServices(Fragment fragment, String key) {
        Bundle arguments = new Bundle();
        arguments.putString(key, new Gson().toJson(transitServices));
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A drawer screen: replaces the screen shown and forgets the way back.
     */
    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * A screen opened from another one: back returns to it.
     */
    private void pushScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onStopSelected(TransitService transitService, Stop stop, String routeId) {
        Log.d(TAG, "onStopSelected " + stop);
    }

    @Override
    public void onStationSelected(String stationId, String stationName, double latitude, double longitude,
                                  String routeId, String routeList, String extraStation) {
        Log.d(TAG, "onStationSelected " + stationId);
    }

    @Override
    public void onWeatherLoaded(Weather weather) {
        drawerAdapter.setWeather(weather);
    }

    @Override
    public void onWeatherError(String error) {
        Log.d(TAG, "onWeatherError " + error);
    }
}
