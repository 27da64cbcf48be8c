/*
 * Sends app usage events to Firebase Analytics. Each static method builds a Bundle of parameters,
 * picks an event name and calls logEvent on the instance the caller supplies; screen views use
 * setCurrentScreen instead. Menu and settings selections use custom event names with an item name
 * from the public constants below. Stop and route selections share the standard SELECT_CONTENT
 * event and are told apart by a content type string, and favorite changes use custom add and
 * delete events with the same stop content types. Every call is wrapped so any exception,
 * including a null analytics instance, is printed and swallowed rather than thrown to the caller.
 */
package com.elsarel.userinterface.utility;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtil {

    /**
     * Custom event names passed as the first argument to logEvent, so they appear in Firebase
     * apart from the standard events.
     */
    private static final String EVENT_SELECT_MENU_ITEM = "menu_item_select";
    private static final String EVENT_SELECT_SETTINGS_ITEM = "settings_item_select";
    private static final String EVENT_SELECT_FROM_FAVORITES = "event_select_from_favorites";
    private static final String EVENT_SELECT_FROM_NEARBY_MAP = "event_select_from_nearby_map";
    private static final String EVENT_SELECT_FROM_NEARBY_LIST = "event_select_from_nearby_list";
    private static final String EVENT_ADD_FAVORITE = "event_add_favorite";
    private static final String EVENT_DELETE_FAVORITE = "event_delete_favorite";

    /**
     * Values for the CONTENT_TYPE parameter, which let one event name such as SELECT_CONTENT or
     * the favorite events cover both rail and bus items.
     */
    private static final String CONTENT_TYPE_MENU_ITEM = "content_type_menu_item";
    private static final String CONTENT_TYPE_SETTINGS_ITEM = "content_type_settings_item";
    private static final String CONTENT_TYPE_RAIL_STOP = "content_type_rail_stop";
    private static final String CONTENT_TYPE_RAIL_ROUTE = "content_type_rail_route";
    private static final String CONTENT_TYPE_BUS_STOP = "content_type_bus_stop";
    private static final String CONTENT_TYPE_BUS_ROUTE = "content_type_bus_route";

    /*
        Menu Items
     */
    public static final String MENU_ITEM_NEARBY = "event_menu_item_select_nearby";
    /**
     * Passed by callers to logSelectedMenuItem as the ITEM_NAME value, all under the one menu
     * selection event.
     */
    public static final String MENU_ITEM_FAVORITES = "event_menu_item_select_favorites";
    public static final String MENU_ITEM_METRORAIL = "event_menu_item_select_metrorail";
    public static final String MENU_ITEM_BUSROUTES = "event_menu_item_select_busroutes";
    public static final String MENU_ITEM_TRIPPLANNER = "event_menu_item_select_tripplanner";
    public static final String MENU_ITEM_GOMETROMAP = "event_menu_item_select_gometromap";
    public static final String MENU_ITEM_UPGRADE = "event_menu_item_select_upgrade";
    public static final String MENU_ITEM_SETTINGS = "event_menu_item_select_settings";

    /*
        Settings Items
     */
    public static final String SETTINGS_ITEM_STARTSCREEN = "settings_item_startscreen";
    /**
     * Passed to logSelectedSettingsItem as ITEM_NAME. The event name and content type stay fixed,
     * so only this value shows which setting was used.
     */
    public static final String SETTINGS_ITEM_ENABLEAUDIOCUES = "settings_item_enableaudiocues";
    public static final String SETTINGS_ITEM_SENDFEEDBACK = "settings_item_sendfeedback";
    public static final String SETTINGS_ITEM_FACEBOOKLIKE = "settings_item_facebooklike";
    public static final String SETTINGS_ITEM_TWITTERFOLLOW = "settings_item_twitterfollow";
    public static final String SETTINGS_ITEM_SHARE = "settings_item_share";
    public static final String SETTINGS_ITEM_FAQ = "settings_item_faq";
    public static final String SETTINGS_ITEM_RATETHISAPP = "settings_item_ratethisapp";
    public static final String SETTINGS_ITEM_CLEARCACHE = "settings_item_clearcache";

    /**
     * Logs selected menu item to firebase analytics
     * @param firebaseAnalytics
     * @param menuItemName constant from this class like {@link FirebaseUtil#MENU_ITEM_SETTINGS}
     */
    public static void logSelectedMenuItem(FirebaseAnalytics firebaseAnalytics, String menuItemName) {
        // The catch covers building the Bundle and logEvent alike, so a failure to log never
        // interrupts the menu action that triggered it.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, menuItemName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_MENU_ITEM);
            firebaseAnalytics.logEvent(EVENT_SELECT_MENU_ITEM, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs selected settings item to firebase analytics
     * @param firebaseAnalytics
     * @param settingsItemName constant from this class like {@link FirebaseUtil#SETTINGS_ITEM_STARTSCREEN}
     */
    public static void logSelectedSettingsItem(FirebaseAnalytics firebaseAnalytics, String settingsItemName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, settingsItemName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_SETTINGS_ITEM);
            firebaseAnalytics.logEvent(EVENT_SELECT_SETTINGS_ITEM, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Route selections send only ITEM_ID, with no name, under the standard SELECT_CONTENT event.
     */
    public static void logSelectedBusRoute(FirebaseAnalytics firebaseAnalytics, String busRouteID) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, busRouteID);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_BUS_ROUTE);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends both id and name. The content type is what separates this from a rail stop selection,
     * which uses the same event and parameters.
     */
    public static void logSelectedBusStop(FirebaseAnalytics firebaseAnalytics, String busStopID, String busStopName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, busStopID);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, busStopName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_BUS_STOP);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors logSelectedBusRoute and differs only in the content type.
     */
    public static void logSelectedRailLine(FirebaseAnalytics firebaseAnalytics, String railRouteID) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, railRouteID);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_RAIL_ROUTE);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logSelectedRailStop(FirebaseAnalytics firebaseAnalytics, String railStopID, String railStopName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, railStopID);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, railStopName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_RAIL_STOP);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adding a favorite logs the custom add event with the rail stop content type. The bus variant
     * below differs only in that type, so reports can split favorites by mode.
     */
    public static void logFavoriteRailStopCreated(FirebaseAnalytics firebaseAnalytics, String railStopID, String railStopName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, railStopID);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, railStopName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_RAIL_STOP);
            firebaseAnalytics.logEvent(EVENT_ADD_FAVORITE, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logFavoriteBusStopCreated(FirebaseAnalytics firebaseAnalytics, String busStopID, String busStopName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, busStopID);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, busStopName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_BUS_STOP);
            firebaseAnalytics.logEvent(EVENT_ADD_FAVORITE, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletion mirrors creation with the delete event, keeping the same id, name and content type
     * so adds and removes for one stop can be matched.
     */
    public static void logFavoriteRailStopDeleted(FirebaseAnalytics firebaseAnalytics, String railStopID, String railStopName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, railStopID);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, railStopName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_RAIL_STOP);
            firebaseAnalytics.logEvent(EVENT_DELETE_FAVORITE, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logFavoriteBusStopDeleted(FirebaseAnalytics firebaseAnalytics, String busStopID, String busStopName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, busStopID);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, busStopName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_BUS_STOP);
            firebaseAnalytics.logEvent(EVENT_DELETE_FAVORITE, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logScreenView(FirebaseAnalytics firebaseAnalytics, Activity activity, String screenName) {
        try {
            // The third argument is the screen class override. Null leaves Firebase to use the
            // activity's class name, while screenName sets the reported screen name.
            firebaseAnalytics.setCurrentScreen(activity, screenName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logSearch(FirebaseAnalytics firebaseAnalytics, String searchTerm) {
        try {
            Bundle bundle = new Bundle();
            // The raw search term is sent under the standard SEARCH event with no content type.
            bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
