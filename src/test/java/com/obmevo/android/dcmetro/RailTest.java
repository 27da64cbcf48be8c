/*
 * Robolectric tests of the rail screens on a tall, high-density screen. They cover the line list
 * with statuses and alert counts, a line's station strip with trains drawn on two tracks, and
 * station predictions with line filtering and speech. Favorites, the alphabetical line list, the
 * ad row and the system map's tap, search and location zoom are tested too. The helpers read the
 * current activity's visible views: texts collects TextViews by id name, minutes turns prediction
 * texts into numbers, and menu clicks an options item by its title. Most tests grant fine location
 * first, open screens through the drawer and settle after each step before reading the screen.
 */
package com.obmevo.android.dcmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elsarel.transitapis.database.DatabaseHelper;
import com.elsarel.transitapis.model.Favorite;
import com.elsarel.userinterface.systemmap.RailMapFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

// tall enough that a line's stations and a station's predictions all show; a phone's density, which the map's
// minimum dpi needs to reach its default scale
@Config(qualifiers = "w411dp-h2400dp-xxhdpi")
public class RailTest extends AppTest {

    /**
     * The permission is granted at application level, so screens that use location need not ask;
     * the system map test that checks the request leaves this out.
     */
    private void allowLocation() {
        shadowOf(main().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Only an item that is both visible and titled exactly as given is clicked.
     */
    private void menu(String title) {
        android.view.Menu menu = shadowOf(main()).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && String.valueOf(item.getTitle()).equals(title)) {
                shadowOf(main()).clickMenuItem(item.getItemId());
                Host.settle(1500);
                return;
            }
        }
        // When nothing matches, the failure lists every title and marks hidden ones, as in " Add
        // to favorites Remove from favorites(hidden)".
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            items.append(' ').append(menu.getItem(i).getTitle()).append(menu.getItem(i).isVisible() ? "" : "(hidden)");
        }
        throw new AssertionError("no menu item " + title + " in" + items);
    }

    private void openLine(String drawerItem, String line) {
        // The longer wait after tapping the line leaves time for its stations and trains to be
        // drawn.
        allowLocation();
        drawer(drawerItem);
        Host.settle(1500);
        tap(line);
        Host.settle(2500);
    }

    /** The texts with this view id, top to bottom. */
    private List<String> texts(String id) {
        List<String> texts = new ArrayList<>();
        for (View view : Host.visibleViews(task.current())) {
            // Only TextViews whose resource id name equals id are kept, in the order
            // Host.visibleViews returns them.
            if (view instanceof TextView && Host.idName(view).equals(id)) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private List<Integer> minutes() {
        List<Integer> minutes = new ArrayList<>();
        for (String text : texts("itemPrediction")) {
            // ARR counts as 0 minutes; any other text keeps only its digits, so "12 min" becomes
            // "12" and then 12.
            minutes.add(text.startsWith("ARR") ? 0 : Integer.parseInt(text.replaceAll("\\D", "")));
        }
        return minutes;
    }

    /**
     * Empty and one-element lists count as ascending, and so do equal neighbours: [0, 3, 3, 7]
     * passes and [3, 0] fails.
     */
    private static boolean ascending(List<Integer> values) {
        for (int i = 1; i < values.size(); i++) {
            if (values.get(i) < values.get(i - 1)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void linesAreListedWithTheirStatusAndAlertsFromBothSourcesAndTheAlertsOpenInAList() {
        allowLocation();
        drawer("Metrorail");
        Host.settle(1500);
        String screen = screen();
        // The message names the screen text, so a failure shows what was actually drawn.
        assertTrue(screen, screen.contains("Glenmont - 6 min") && screen.contains("Largo Town C - 12 min") && screen.contains("Franc-Springfld - 12 min"));
        // the Red alert comes as a WMATA incident, the Orange/Blue/Silver and Yellow ones as rail messages
        View redCard = (View) find("Red").getParent();
        assertEquals("1 Alert", ((TextView) ((View) redCard.getParent()).findViewById(R.id.line_alert_count_text)).getText().toString());
        assertEquals("1 Alert", ((TextView) ((View) ((View) find("Yellow").getParent()).getParent()).findViewById(R.id.line_alert_count_text)).getText().toString());
        // The badge shows 3, one for each alert counted across the lines.
        assertEquals("3", ((TextView) find("menu_badge")).getText().toString());
        // Tapping a "1 Alert" count opens the alert list, which must hold both the single-tracking
        // alert and the resumed-service one.
        tap("1 Alert");
        Host.settle(1500);
        screen = screen();
        assertTrue(screen, screen.contains("Rail alerts") && screen.contains("single tracking between Grosvenor") && screen.contains("Normal service has resumed"));
    }

    @Test
    public void aLineListsItsStationsInOrderWithEachTrainPlacedOnceFromThePositions() {
        openLine("Metrorail", "Red");
        List<String> names = texts("itemName");
        assertEquals("Glenmont", names.get(0));
        assertEquals("Wheaton", names.get(1));
        // Each track's dots are checked once right after opening and again after the activity is
        // left and shown again.
        checkTrains();
        // back on the screen, the circuits load again: still one dot per train
        task.leaveAndReturn();
        Host.settle(6000);
        checkTrains();
    }

    private void checkTrains() {
        // A row is 60dp, and a dot's middle is 14dp below its top; at xxhdpi, density 3, that
        // makes a row 180px and the middle translationY + 42.
        float rowHeight = 60 * context.getResources().getDisplayMetrics().density;
        float half = 14 * context.getResources().getDisplayMetrics().density;
        for (int id : new int[]{R.id.track1, R.id.track2}) {
            ViewGroup track = main().findViewById(id);
            assertTrue(track.getChildCount() > 1);
            HashSet<String> trains = new HashSet<>();
            List<Float> places = new ArrayList<>();
            for (int i = 0; i < track.getChildCount(); i++) {
                View train = track.getChildAt(i);
                // HashSet.add returns false for a train number already seen, so a train drawn
                // twice fails here.
                assertTrue("one dot per train", trains.add(((TextView) train.findViewById(R.id.train_number_textview)).getText().toString()));
                assertTrue(((TextView) train.findViewById(R.id.train_details)).getText().toString().startsWith("To "));
                float middle = train.getTranslationY() + half;
                if (((TextView) train.findViewById(R.id.train_status)).getText().toString().equals("Boarding")) {
                    // a boarding train sits level with the middle of its station's row
                    assertEquals(rowHeight / 2, middle % rowHeight, 1.5f);
                }
                places.add(middle);
            }
            // the stand-in's trains of a direction run 6 minutes apart, 2 minutes between stations: 3 rows apart
            java.util.Collections.sort(places);
            for (int i = 1; i < places.size(); i++) {
                assertEquals(3 * rowHeight, places.get(i) - places.get(i - 1), 1.5f);
            }
        }
    }

    @Test
    public void aLineLeftBeforeItsCircuitsAnswerPollsNoTrainsOnceItIsLeft() throws Exception {
        allowLocation();
        drawer("Metrorail");
        Host.settle(1500);
        // the line opens and the person leaves the app at once: the circuits answer while it is stopped
        main().onTrainLineSelected("RD");
        main().getSupportFragmentManager().executePendingTransactions();
        // Wall-clock time passes here without the main looper being run, so work posted to it
        // meanwhile is handled only after leaveAndReturn.
        Thread.sleep(1000);
        task.leaveAndReturn();
        Host.settle(2500);
        tap("Close");
        ViewGroup track = main().findViewById(R.id.track1);
        // Opening a station leaves the line screen; the track view is still held so that later
        // drawing on it can be seen.
        tap("Gallery Place");
        // once the line is left, no poll draws trains on it
        track.removeAllViews();
        Host.settle(6000);
        assertEquals(0, track.getChildCount());
    }

    private static int dot(View dot) {
        // The dot's fill comes back as a ColorStateList, and its default colour is the one
        // compared.
        return ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void eachDotShowsItsOwnLinesColour() {
        allowLocation();
        drawer("Metrorail");
        Host.settle(1500);
        int blue = context.getColor(R.color.metroblue);
        assertEquals(context.getColor(R.color.metrored), dot(((View) find("Red").getParent()).findViewById(R.id.itemColorButton)));
        assertEquals(blue, dot(((View) find("Blue").getParent()).findViewById(R.id.itemColorButton)));
        tap("Blue");
        Host.settle(2500);
        View row = (View) find("Metro Center").getParent();
        // On Blue, the Metro Center row shows three dots in the order blue, orange, silver, with
        // the chosen line first.
        assertEquals(List.of(blue, context.getColor(R.color.metroorange), context.getColor(R.color.metrosilver)),
                List.of(dot(row.findViewById(R.id.line_color_0)), dot(row.findViewById(R.id.line_color_1)), dot(row.findViewById(R.id.line_color_2))));
    }

    @Test
    public void aTransferStationListsBothPlatformsInOrderOfMinutesFilteredByLineAndSpeaksTheChosenLine() {
        // With the ad-free flag set, no ad row sits among the predictions counted below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("AD_FREE_PURCHASED", true).commit();
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
        openLine("Metrorail", "Red");
        tap("Fort Totten");
        Host.settle(2500);
        assertEquals("Fort Totten", ((TextView) find("stop_name")).getText().toString());
        List<Integer> all = minutes();
        // At least six predictions across both platforms, with minutes never decreasing from top
        // to bottom.
        assertTrue(all.toString(), all.size() >= 6 && ascending(all));
        String screen = screen();
        // the Red platform and the Green/Yellow one
        assertTrue(screen, screen.contains("Glenmont") && screen.contains("Greenbelt"));
        // the speech engine gets ready and the soonest Red train is spoken
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        assertTrue(spoken, spoken.matches("The (next )?train to (Glenmont|Shady Grove) .*"));

        // the line icons: the one that keeps only Red trains (the others stay dimmed)
        View red = null;
        // Each icon is toggled on and off in turn until the one that hides Greenbelt is found, and
        // that is the Red filter; the loop has no bound other than finding it.
        for (int i = 0; red == null; i++) {
            View icon = find("line_icon_" + i);
            Host.tap(icon);
            if (!screen().contains("Greenbelt")) {
                red = icon;
            }
            Host.tap(icon);
        }
        Host.tap(red);
        screen = screen();
        assertFalse(screen, screen.contains("Greenbelt"));
        // Filtering keeps the order ascending and drops rows; tapping the icon again brings back
        // the full count.
        assertTrue(ascending(minutes()) && minutes().size() < all.size());
        Host.tap(red);
        assertEquals(all.size(), minutes().size());
    }

    private int getId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    @Test
    public void aStationIsAddedToAndRemovedFromTheFavoritesAndAFavoriteOpensIt() {
        openLine("Metrorail", "Red");
        tap("Dupont Circle");
        Host.settle(2500);
        // Adding stores a RAIL favorite for stop A03, named after the station.
        menu("Add to favorites");
        DatabaseHelper db = new DatabaseHelper(context);
        Favorite favorite = db.getFavoriteByStopId("A03");
        assertEquals("Dupont Circle", favorite.getProviderName());
        assertEquals("RAIL", favorite.getType());
        drawer("Favorites");
        tap("Dupont Circle");
        Host.settle(2500);
        assertEquals("Dupont Circle", ((TextView) find("stop_name")).getText().toString());
        // Opening the favorite shows the station and records its route list as RD; removing it
        // deletes the row, so the lookup gives null.
        assertEquals("RD", db.getFavoriteByStopId("A03").getRouteList());
        menu("Remove from favorites");
        assertNull(db.getFavoriteByStopId("A03"));
    }

    @Test
    public void thePlainLineListOpensTheStationsSortedByNameOrInLineOrder() {
        openLine("Metrorail (list)", "Red");
        List<String> names = texts("itemName");
        List<String> sorted = new ArrayList<>(names);
        java.util.Collections.sort(sorted);
        // The list opens sorted by name; Line order puts Shady Grove and then Rockville first, and
        // Sort A–Z brings the name order back.
        assertEquals(sorted, names);
        menu("Line order");
        names = texts("itemName");
        assertEquals(List.of("Shady Grove", "Rockville"), names.subList(0, 2));
        menu("Sort A–Z");
        assertEquals(sorted, texts("itemName"));
        tap("Metro Center");
        Host.settle(2500);
        assertEquals("Metro Center", ((TextView) find("stop_name")).getText().toString());
    }

    @Test
    public void thePlainLineListTellsOfAnErrorWhenTheLinesCannotLoad() throws Exception {
        // Inside withNoServer the lines cannot load, and the list must say so instead of staying
        // empty.
        withNoServer(() -> {
            allowLocation();
            drawer("Metrorail (list)");
            Host.settle(1500);
            assertTrue(screen(), screen().contains("Error retrieving data"));
        });
    }

    @Test
    public void theAdRowFollowsTheAdFreeFlag() {
        openLine("Metrorail", "Red");
        tap("Gallery Place");
        Host.settle(2500);
        // The ad row shows on a station first; after the flag is committed and the station
        // reopened, no text containing "advertisement" remains.
        assertTrue(screen(), screen().contains("Plain stand-in advertisement"));
        main().onBackPressed();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("AD_FREE_PURCHASED", true).commit();
        Host.settle(1000);
        tap("Gallery Place");
        Host.settle(2500);
        String screen = screen();
        assertTrue(screen, screen.contains("Gallery Place") && !screen.contains("advertisement"));
    }

    private SubsamplingScaleImageView map() {
        SubsamplingScaleImageView map = main().findViewById(R.id.rail_map);
        // Readiness is polled up to 50 times with 200 ms waits, about 10 seconds in all, because
        // the image is decoded in the background; the assert fails if it is still not ready.
        for (int i = 0; i < 50 && !map.isReady(); i++) {
            Host.settle(200);
        }
        assertTrue(map.isReady());
        return map;
    }

    /** The map's source point of a station, from its place in the 2448 x 2736 station mapping. */
    private static PointF source(SubsamplingScaleImageView map, float x, float y) {
        // Scales a point of the mapping to the image's own size: on an image 1224 wide, x = 1286
        // becomes 1286 / 2448 × 1224 = 643.
        return new PointF(x / 2448 * map.getSWidth(), y / 2736 * map.getSHeight());
    }

    @Test
    public void theSystemMapOpensATappedStationAndZoomsToASearchedOne() {
        allowLocation();
        drawer("System Map");
        SubsamplingScaleImageView map = map();
        // Metro Center's place in the station mapping (SystemMapFragment)
        PointF point = map.sourceToViewCoord(source(map, 1286, 1371));
        int[] xy = new int[2];
        map.getLocationInWindow(xy);
        long down = SystemClock.uptimeMillis();
        // A down event and then an up 50 ms later at the same point are sent through the root view
        // in window coordinates, offset by the map's window location, so the map sees a tap.
        map.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0] + point.x, xy[1] + point.y, 0));
        map.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, xy[0] + point.x, xy[1] + point.y, 0));
        Host.settle(2500);
        assertEquals("Metro Center", ((TextView) find("stop_name")).getText().toString());
        // both platforms: Red and the Orange/Blue/Silver one
        String screen = screen();
        assertTrue(screen, screen.contains("Glenmont") && screen.contains("Vienna"));

        main().onBackPressed();
        Host.settle(1000);
        map = map();
        find("station_search_field").requestFocus();
        // Focus is set on the view and recorded on the activity before the text is typed into the
        // search field.
        shadowOf(main()).setCurrentFocus(find("station_search_field"));
        ((TextView) find("station_search_field")).setText("gallery");
        Host.settle(500);
        tap("Gallery Place");
        Host.settle(1500);
        // Choosing Gallery Place must centre the map on its mapping point, within 2 source pixels
        // on each axis.
        PointF expected = source(map, 1440, 1370);
        assertEquals(expected.x, map.getCenter().x, 2);
        assertEquals(expected.y, map.getCenter().y, 2);
    }

    @Test
    public void theSystemMapAsksForTheLocationAndZoomsToTheNearestStation() {
        // a few steps from Dupont Circle
        LocationManager manager = Host.reportLocation(context, 38.9100, -77.0435);
        // Location is not pre-granted here; Agree must request fine location and nothing else.
        drawer("System Map");
        map();
        tap("Agree");
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(shadowOf(main()).getLastRequestedPermission().requestedPermissions));
        Host.answerPermissionRequest(main(), true);
        // once allowed, the location is followed at once
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        drawer("System Map");
        SubsamplingScaleImageView map = map();
        Host.settle(1500);
        PointF expected = source(map, 1144, 1143);
        assertEquals(expected.x, map.getCenter().x, 2);
        assertEquals(expected.y, map.getCenter().y, 2);
    }

    @Test
    public void theMapFragmentOnItsOwnPlacesTheNearestStationOnTheMap() {
        Host.reportLocation(context, 38.9100, -77.0435);
        allowLocation();
        // The fragment replaces the content directly, not through the drawer, and with location
        // already granted it still centres on the same point.
        main().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new RailMapFragment()).commitNow();
        SubsamplingScaleImageView map = map();
        Host.settle(1500);
        PointF expected = source(map, 1144, 1143);
        assertEquals(expected.x, map.getCenter().x, 2);
        assertEquals(expected.y, map.getCenter().y, 2);
    }
}
