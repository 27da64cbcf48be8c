/*
 * Drives the bus screens of MainActivity the way a person would: through the drawer, list taps,
 * the options menu, its spinners and the stop search. It covers the route list and its filters, a
 * route's directions, a direction's stops with an ad row mixed in, a stop's predictions, schedule
 * and refresh, bus favorites, stop-code search and bus alerts. Each menu helper rebuilds the
 * options menu first, so it reaches the items of the screen now shown. It then waits long enough
 * for network answers to come back before the test reads the screen.
 */
package com.obmevo.android.dcmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elsarel.transitapis.database.DatabaseHelper;
import com.elsarel.transitapis.model.Favorite;
import com.elsarel.transitapis.model.Stop;
import com.obmevo.android.dcmetro.appsettings.AppSettingsFacade;
import com.obmevo.android.dcmetro.fragments.BusStopsRecyclerFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BusTest extends AppTest {

    /**
     * The ad row's visible text. Tests check where it sits by comparing its index in the screen
     * text with the indexes of the stops around it.
     */
    private static final String AD = "Ad: Plain stand-in advertisement";

    @Before
    public void allowLocation() {
        // JUnit runs AppTest.launch first, so this grant lands after MainActivity has started.
        // Screens that open during the test then find location allowed.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private Menu menu() {
        // The shadow returns the menu it last built, so the menu is invalidated first to rebuild
        // it for the current fragment.
        main().invalidateOptionsMenu();
        Host.settle(300);
        return shadowOf(main()).getOptionsMenu();
    }

    private void pick(int itemId) {
        // Rebuilds the menu so that clickMenuItem finds an item belonging to the screen shown now.
        menu();
        shadowOf(main()).clickMenuItem(itemId);
        Host.settle(1500);
    }

    private void spinner(int id, int position) {
        ((Spinner) menu().findItem(id).getActionView()).setSelection(position);
        Host.settle(1500);
    }

    /**
     * Submitting the query (true) fires the search view's submit listener, as the keyboard's
     * search key would.
     */
    private void search(String stopCode) {
        MenuItem item = menu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(stopCode, true);
        Host.settle(1500);
    }

    private RecyclerView list() {
        return (RecyclerView) find("recycler_view");
    }

    /**
     * Walks the same three lists a person goes through: routes, then the route's directions, then
     * the direction's stops, waiting after each tap for its list to load.
     */
    private void openStop(String route, String direction, String stop) {
        drawer("Bus Routes");
        tap(route);
        Host.settle(1000);
        tap(direction);
        Host.settle(1000);
        tap(stop);
        Host.settle(1500);
    }

    @Test
    public void routesAreListedPerAgencyFilteredByTextAndTheChosenAgencyIsKept() {
        drawer("Bus Routes");
        String screen = screen();
        // The first agency's routes are shown unfiltered.
        assertTrue(screen, screen.contains("38B") && screen.contains("16TH STREET LINE") && screen.contains("10A"));

        ((android.widget.EditText) find("search_src_text")).setText("penta");
        // Lets the typed filter reach the list before the screen is read.
        Host.settle(300);
        screen = screen();
        assertTrue(screen, screen.contains("HUNTING POINT - PENTAGON") && !screen.contains("38B") && !screen.contains("S2"));

        // Position 1 picks the second agency, whose routes replace the first agency's list.
        spinner(R.id.bus_agency_spinner, 1);
        screen = screen();
        assertTrue(screen, screen.contains("COLUMBIA PIKE - ROSSLYN") && screen.contains("87") && !screen.contains("10A"));

        // the alerts have answered and rebuilt the menu: ART stays chosen, now and on the next visit
        drawer("Favorites");
        // Leaving for Favorites and coming back rebuilds Bus Routes, so the agency shown here is
        // the one that was saved.
        drawer("Bus Routes");
        Host.settle(1000);
        screen = screen();
        assertTrue(screen, screen.contains("ART") && screen.contains("COLUMBIA PIKE - ROSSLYN") && !screen.contains("38B"));
    }

    @Test
    public void aRoutesDirectionsAndADirectionsStopsAreListedWithTheAdRow() {
        drawer("Bus Routes");
        tap("38B");
        Host.settle(1000);
        String screen = screen();
        assertTrue(screen, screen.contains("Farragut Square") && screen.contains("Ballston Station"));

        tap("Farragut Square");
        Host.settle(1000);
        RecyclerView list = list();
        // Seven items are the direction's stops plus a single ad row.
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(screen(), screen().indexOf("WILSON BLVD + N HIGHLAND ST") < screen().indexOf(AD)
                && screen().indexOf(AD) < screen().indexOf("WILSON BLVD + N UHLE ST"));

        // stops given again to the shown list keep the ad among them
        List<Stop> given = new ArrayList<>();
        // Three plain stops with only an id and a name are given straight to the fragment shown,
        // bypassing the network.
        for (String name : new String[]{"FIRST ST", "SECOND ST", "THIRD ST"}) {
            Stop stop = new Stop();
            stop.setId(name);
            stop.setName(name);
            given.add(stop);
        }
        ((BusStopsRecyclerFragment) main().getSupportFragmentManager().findFragmentById(R.id.content_frame)).setStops(given);
        Host.settle(300);
        // Three stops plus the ad row make 4, so the ad is added again when the list is replaced.
        assertEquals(4, list.getAdapter().getItemCount());
        // With three stops, the ad lands after the second one.
        assertTrue(screen(), screen().indexOf("SECOND ST") < screen().indexOf(AD) && screen().indexOf(AD) < screen().indexOf("THIRD ST"));
    }

    @Test
    public void aStopsPredictionsHighlightTheRouteAndShowOccupancyThenTodaysScheduleAndARefresh() throws Exception {
        openStop("S2", "Silver Spring Station", "K ST NW + 16TH ST NW");
        String screen = screen();
        // The title carries the stop code in parentheses, and " min" shows that realtime
        // predictions are on screen.
        assertTrue(screen, screen.contains("K ST NW + 16TH ST NW (1001006)") && screen.contains(" min") && screen.contains(AD));
        assertTrue(screen, screen.contains("Fairly Empty") || screen.contains("Some Crowding") || screen.contains("Almost Full"));
        // A highlighted row's background is this gray. The loop compares each row against it.
        int gray = ContextCompat.getColor(context, R.color.gray);
        RecyclerView list = list();
        // Starts from child 1, as firstRow does, so the two agree on which rows count.
        for (int row = 1; row < list.getChildCount(); row++) {
            View view = list.getChildAt(row);
            View routeId = view.findViewById(R.id.itemRouteId);
            if (routeId != null) {
                boolean highlighted = ((ColorDrawable) view.getBackground()).getColor() == gray;
                // only the first S2 row
                assertEquals(screen, routeId == firstRow(list, "S2"), highlighted);
            }
        }

        // Position 1 switches the list to the schedule. Host.screen pads each id to 36 columns, so
        // the pattern matches a row whose text is two digits, a space and a capitalized
        // three-letter word, with no " min" left anywhere.
        spinner(R.id.schedule_type_spinner, 1);
        screen = screen();
        assertTrue(screen, screen.matches("(?s).*itemPredictionLocalTime +\\d\\d [A-Z][a-z][a-z]\n.*") && !screen.contains(" min"));

        // pull to refresh: realtime again, spoken by a new engine (the first one released), and an interstitial
        TextToSpeech firstEngine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        RecyclerView rows = list();
        // Dragging from the stop name down to the last row pulls the list down, which starts the
        // swipe-to-refresh.
        Host.drag(find("stop_name"), rows.getChildAt(rows.getChildCount() - 1));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) find("swipeRefreshLayout");
        assertTrue(pull.isRefreshing());
        // the host runs no view animations; the end of this one would tell the listener, so it is told here
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        Host.settle(1500);
        assertNotSame(firstEngine, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(shadowOf(firstEngine).isShutdown());
        // The refresh also shows an interstitial ad. Closing it returns the stop screen to
        // realtime predictions.
        assertTrue(screen(), screen().contains("Advertisement"));
        tap("Close");
        assertTrue(screen(), screen().contains(" min"));
    }

    /**
     * Returns the route-id view of the first visible row, from child 1 on, whose text equals the
     * route. It returns null when there is none, and then no row may be highlighted.
     */
    private static View firstRow(RecyclerView list, String route) {
        for (int row = 1; row < list.getChildCount(); row++) {
            View routeId = list.getChildAt(row).findViewById(R.id.itemRouteId);
            if (routeId != null && ((android.widget.TextView) routeId).getText().toString().equals(route)) {
                return routeId;
            }
        }
        return null;
    }

    @Test
    public void aBusFavoriteIsAddedWithItsRoutesLookedUpOpenedFromFavoritesAndRemoved() {
        // found by its code, the stop carries no routes until the lookup fills them
        search("1001006");
        // Saving the favorite looks up the stop's routes. They are stored joined by commas, as
        // checked below.
        pick(R.id.action_make_favorite);
        Favorite saved = new DatabaseHelper(context).getFavoriteByStopId("1001006");
        assertEquals("38B,S2", saved.getRouteList());
        // The WMATA bus subscriptions are derived from the saved favorites, so S2 appears once its
        // favorite exists.
        assertTrue(AppSettingsFacade.getWmataBusSubscriptionsFromFavorites(context).contains("S2"));

        // an ART favorite saved without routes gets them when saved again from its screen
        Favorite art = new Favorite();
        art.setProviderId("1101");
        art.setProviderName("COURT HOUSE METRO");
        art.setType("BUS");
        art.setAgency("1");
        art.setLatitude(38.89022);
        art.setLongitude(-77.08531);
        new DatabaseHelper(context).createFavorite(art);
        drawer("Favorites");
        // The Favorites list shows the stored name in title case, so it is tapped by that text.
        tap("Court House Metro");
        Host.settle(1500);
        assertTrue(screen(), screen().contains("COURT HOUSE METRO"));
        // Removing and then saving again from the stop screen runs the lookup that fills in this
        // ART stop's routes, 41 and 45.
        pick(R.id.action_remove_favorite);
        assertNull(new DatabaseHelper(context).getFavoriteByStopId("1101"));
        pick(R.id.action_make_favorite);
        assertEquals("41,45", new DatabaseHelper(context).getFavoriteByStopId("1101").getRouteList());
        assertTrue(AppSettingsFacade.getArtBusSubscriptionsFromFavorites(context).contains("45"));

        drawer("Favorites");
        // Both favorites are listed by their names in title case.
        assertTrue(screen(), screen().contains("K St Nw + 16th St Nw") && screen().contains("Court House Metro"));
    }

    @Test
    public void aStopCodeSearchOpensTheStopOrSaysNoneWasFound() {
        search("1001001");
        assertTrue(screen(), screen().contains("N FAIRFAX DR + N STUART ST (1001001)"));

        // No stop has code 999, so the search reports that none was found.
        search("999");
        String screen = screen();
        assertTrue(screen, screen.contains("No stop was found"));
    }

    @Test
    public void theBusAlertsAreListed() {
        drawer("Bus Routes");
        pick(R.id.action_show_alerts);
        String screen = screen();
        assertTrue(screen, screen.contains("Bus Alerts") && screen.contains("38B: Buses detour via M St NW")
                && screen.contains("S2 and 10A: Expect delays"));
    }
}
