/*
 * Mirrors the user's alert preferences and favorite routes to a remote settings record, and ties
 * Firebase topic subscription to that record. setUserSettings builds an AppSettings from default
 * shared preferences and the favorites database. It then either creates a record with a POST or,
 * when an id is already stored, checks that record with a HEAD request and updates it with a PUT.
 * The server's record id is kept under one preference key that every method reads or writes, and
 * it doubles as the messaging topic: subscribed while any alert type is on, unsubscribed
 * otherwise.
 */
package com.obmevo.android.dcmetro.appsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elsarel.retrofitservicegenerator.ServiceGenerator;
import com.elsarel.transitapis.TransitApiInterface;
import com.elsarel.transitapis.database.DatabaseHelper;
import com.elsarel.transitapis.model.AppSettings.AppSettings;
import com.elsarel.transitapis.model.Favorite;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppSettingsFacade {

    private final static String TAG = "AppSettingsFacade";
    /**
     * Placeholder stored under the id key while the first create request is outstanding; the
     * create's failure path removes it only if it is still the stored value.
     */
    private static final String PENDING = "PENDING";

    /**
     * Does nothing unless a Firebase user is signed in, and sends that user's uid as the device
     * token. All requests are asynchronous, so this returns before the server record or the stored
     * id has changed.
     */
    public static void setUserSettings(final Context context) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {

            Log.d(TAG, "setUserSettings: token:" + firebaseUser.getUid());
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Both alert switches default to on and night mode to off when the user has never set
            // them.
            final boolean receiveRailAlerts = sharedPref.getBoolean("alerts_receive_rail", true);
            final boolean receiveBusAlerts = sharedPref.getBoolean("alerts_receive_bus", true);
            final boolean nightModeEnabled = sharedPref.getBoolean("alerts_nightmode", false);
            final String appSettingsApiId = getAppSettingsApiIdFromDisk(context);


            final AppSettings appSettings = new AppSettings();
            appSettings.setBusAlerts(receiveBusAlerts);
            appSettings.setRailAlerts(receiveRailAlerts);
            appSettings.setNightMode(nightModeEnabled);
            appSettings.setDeviceToken(firebaseUser.getUid());

            // A disabled alert type gets empty sets instead of unset fields, so the record always
            // carries explicit subscriptions for both bus agencies and for rail.
            if (receiveBusAlerts) {
                appSettings.setWmatabusSubscriptions(getWmataBusSubscriptionsFromFavorites(context));
                appSettings.setArtbusSubscriptions(getArtBusSubscriptionsFromFavorites(context));
            }else{
                appSettings.setWmatabusSubscriptions(new HashSet<String>());
                appSettings.setArtbusSubscriptions(new HashSet<String>());
            }
            if (receiveRailAlerts) {
                appSettings.setMetroSubscriptions(getRailSubscriptionsFromFavorites(context));
            }else{
                appSettings.setMetroSubscriptions(new HashSet<String>());
            }

            // No stored id means no record yet, so the pending marker is written before the create
            // is sent; any non-null stored value takes the check-then-update path.
            if (appSettingsApiId == null) {
                Log.d(TAG, "setUserSettings: there is no api id yet");
                setAppSettingsApiIdToPendingOnDisk(context);

                setUserSettingsOnApi(context, appSettings);
            } else {
                Log.d(TAG, "setUserSettings: api id already exists = " + appSettingsApiId);
                setUserSettingsOnApi(context, appSettings, appSettingsApiId);
            }

        } else {
            Log.d(TAG, "setUserSettings: User is not logged in");
        }
    }

    /**
     * Creates a new settings record. On success it stores the returned id and subscribes or
     * unsubscribes the settings id's topic, depending on whether any alert is on. On failure it
     * logs and drops a stored PENDING marker, so it is never taken for an id.
     */
    public static void setUserSettingsOnApi(final Context context, final AppSettings appSettings) {
        Log.d(TAG, appSettings.toString());
        TransitApiInterface service = ServiceGenerator.createServiceWithoutContext(TransitApiInterface.class);
        service.postAppSettings(appSettings).enqueue(new Callback<AppSettings>() {
            @Override
            public void onResponse(Call<AppSettings> call, Response<AppSettings> response) {
                Log.d(TAG, "setUserSettings success:" + response.toString());
                if (response.isSuccessful() && response.body() != null) {
                    String settingsId = response.body().getId();

                    setAppSettingsApiIdOnDisk(context, settingsId);

                    // Either alert type is enough to subscribe, e.g. rail on and bus off still
                    // subscribes to the new id's topic.
                    if(appSettings.isRailAlerts() || appSettings.isBusAlerts()) {
                        FirebaseMessaging.getInstance().subscribeToTopic(settingsId);
                    }else{
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(settingsId);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppSettings> call, Throwable t) {
                Log.d(TAG, "" + t.getMessage());
                clearAppSettingsPendingRequestOnDisk(context);
            }
        });
    }

    /**
     * Confirms the stored record still exists with a HEAD request before updating it. If the check
     * fails or returns a non-2xx status, the stored id is removed and the flow restarts as a
     * create, without the pending marker being written first.
     */
    public static void setUserSettingsOnApi(final Context context, final AppSettings appSettings, final String appSettingsApiId) {
        Log.d(TAG, appSettings.toString());
        final TransitApiInterface service = ServiceGenerator.createServiceWithoutContext(TransitApiInterface.class);
        Call<Void> headRequest = service.checkAppSettings(appSettingsApiId);

        headRequest.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.isSuccessful()) {
                    // Reuses the same service instance; the id in the PUT response overwrites the
                    // stored id, and the topic is then synced as in the create path.
                    Call<AppSettings> putRequest = service.putAppSettings(appSettingsApiId, appSettings);
                    putRequest.enqueue(new Callback<AppSettings>() {
                        @Override
                        public void onResponse(Call<AppSettings> call, Response<AppSettings> response) {
                            Log.d(TAG, "setUserSettings success:" + response.toString());
                            if (response.isSuccessful() && response.body() != null) {
                                String settingsId = response.body().getId();

                                setAppSettingsApiIdOnDisk(context, settingsId);

                                if(appSettings.isBusAlerts() || appSettings.isRailAlerts()){
                                    FirebaseMessaging.getInstance().subscribeToTopic(settingsId);
                                }else{
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(settingsId);
                                }


                            }
                        }

                        @Override
                        public void onFailure(Call<AppSettings> call, Throwable t) {
                            // A failed update only logs; the stored id stays, so the next
                            // setUserSettings call checks it again.
                            Log.d(TAG, "" + t.getMessage());
                        }
                    });
                }else{
                    Log.d(TAG, "headRequest != 200");

                    // Deleting first means that if the following create also fails, no id is left
                    // and the next setUserSettings call starts from a fresh create.
                    deleteUserSettingIdFromDisk(context);

                    setUserSettingsOnApi(context, appSettings);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(TAG, "" + t.getMessage());

                deleteUserSettingIdFromDisk(context);

                setUserSettingsOnApi(context, appSettings);
            }
        });


    }

    /**
     * Restores the topic subscription from the stored record: signed in with any alert on
     * subscribes, signed out unsubscribes, and a signed-in user with alerts off, an empty body or
     * a failed call changes nothing. Returns at once when no id is stored.
     */
    public static void getUserSettingsFromApi(final Context context){
        final String apiId = getAppSettingsApiIdFromDisk(context);
        if(apiId == null){
            Log.d(TAG, "getUserSettingsFromApi: apiId is null");
            return;
        }

        TransitApiInterface service = ServiceGenerator.createServiceWithoutContext(TransitApiInterface.class);

        Call<AppSettings> getRequest = service.getAppSettings(apiId);
        getRequest.enqueue(new Callback<AppSettings>() {
            @Override
            public void onResponse(Call<AppSettings> call, Response<AppSettings> response) {
                if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                    if (response.body() != null && (response.body().isBusAlerts() || response.body().isRailAlerts())) {
                        FirebaseMessaging.getInstance().subscribeToTopic(apiId);
                    }
                }else{
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(apiId);
                }
            }

            @Override
            public void onFailure(Call<AppSettings> call, Throwable t) {

            }
        });
    }

    /**
     * Collects route lines from each RAIL favorite (type compared ignoring case) that has a route
     * list. The list is split on commas with surrounding spaces dropped, e.g. "RD, BL ,OR" gives
     * RD, BL and OR, and the set removes lines repeated across favorites.
     */
    public static Set<String> getRailSubscriptionsFromFavorites(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        Set<String> subscriptions = new HashSet<>();
        List<Favorite> favorites = dbHelper.getAllFavorites(null);
        for (Favorite favorite : favorites) {
            if (favorite.getType().equalsIgnoreCase("RAIL") && favorite.getRouteList() != null) {
                Log.d(TAG, "Routeslines for " + favorite.getProviderName() + ": " + favorite.getRouteList().toString());
                List<String> routeLines = Arrays.asList(favorite.getRouteList().split("\\s*,\\s*"));
                for (String routeLine : routeLines) {
                    subscriptions.add(routeLine);
                }
            }
        }

        return subscriptions;
    }

    /**
     * Same split as the rail method, but only for BUS favorites with agency id 0, and any route
     * line containing a lowercase "v" is skipped, e.g. "70, 79v" adds only 70.
     */
    public static Set<String> getWmataBusSubscriptionsFromFavorites(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        Set<String> subscriptions = new HashSet<>();
        List<Favorite> favorites = dbHelper.getAllFavorites(null);
        Log.d(TAG, "favorites: " + favorites.toString());
        for (Favorite favorite : favorites) {
            if (favorite.getType().equalsIgnoreCase("BUS") && favorite.getAgencyId() == 0 && favorite.getRouteList() != null) {
                Log.d(TAG, "Routeslines for " + favorite.getProviderName() + ": " + favorite.getRouteList().toString());
                List<String> routeLines = Arrays.asList(favorite.getRouteList().split("\\s*,\\s*"));
                for(String routeLine : routeLines){
                    if(!routeLine.contains("v")){
                        subscriptions.add(routeLine);
                    }
                }
            }
        }

        return subscriptions;
    }

    /**
     * Identical to the method above except that it keeps BUS favorites with agency id 1.
     */
    public static Set<String> getArtBusSubscriptionsFromFavorites(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        Set<String> subscriptions = new HashSet<>();
        List<Favorite> favorites = dbHelper.getAllFavorites(null);
        for (Favorite favorite : favorites) {
            if (favorite.getType().equalsIgnoreCase("BUS") && favorite.getAgencyId() == 1 && favorite.getRouteList() != null) {
                Log.d(TAG, "Routeslines for " + favorite.getProviderName() + ": " + favorite.getRouteList().toString());
                List<String> routeLines = Arrays.asList(favorite.getRouteList().split("\\s*,\\s*"));
                for(String routeLine : routeLines){
                    if(!routeLine.contains("v")){
                        subscriptions.add(routeLine);
                    }
                }
            }
        }

        return subscriptions;
    }

    /**
     * Subscribes to the stored id's topic only when a user is signed in and an id is stored;
     * whether alerts are on is not checked here.
     */
    public static void subscribeToTopic(Context context){
        if(FirebaseAuth.getInstance().getCurrentUser() != null && getAppSettingsApiIdFromDisk(context) != null){
            FirebaseMessaging.getInstance().subscribeToTopic(getAppSettingsApiIdFromDisk(context));
        }
    }

    //======================== Disk interaction ======================================
    private static String getAppSettingsApiIdFromDisk(Context context) {
        // Returns null when no id was stored or it was deleted; otherwise the server id or the
        // pending marker.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("app_settings_api_id", null);
    }

    private static void setAppSettingsApiIdOnDisk(Context context, String settingsId) {
        Log.d(TAG, "setAppSettingsApiIdOnDisk: saving id " + settingsId);
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so an immediate read already sees the new id.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_settings_api_id", settingsId).apply();
    }
    private static void setAppSettingsApiIdToPendingOnDisk(Context context) {
        Log.d(TAG, "setAppSettingsApiIdToPendingOnDisk");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_settings_api_id", PENDING).apply();
    }
    /**
     * The key is cleared only when it holds the pending marker; a missing key is left as it is.
     */
    private static void clearAppSettingsPendingRequestOnDisk(Context context){
        Log.d(TAG, "clearAppSettingsPendingRequestOnDisk");
        // The constant comes first so a missing key, read as null, yields false instead of
        // throwing.
        if(PENDING.equalsIgnoreCase(getAppSettingsApiIdFromDisk(context))){
            deleteUserSettingIdFromDisk(context);
        }
    }
    private static void deleteUserSettingIdFromDisk(Context context){
        Log.d(TAG, "deleteUserSettingIdFromDisk");
        // Removes the key entirely, so later reads return null and the next setUserSettings call
        // creates a new record.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("app_settings_api_id").apply();
    }
}
