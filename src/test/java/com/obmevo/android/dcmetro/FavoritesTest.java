/*
 * Tests the favorites screen, which is where the app opens. It checks the empty state and the
 * drawer's contents, including the weather line. It then creates three favorites straight in the
 * database and checks that the list shows them in creation order. Dragging rows must save the new
 * order, and a long press followed by discard must delete the row that was pressed. At the end it
 * reads the user-settings record the app synced over HTTP and checks the subscriptions left by the
 * remaining favorites.
 */
package com.obmevo.android.dcmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.elsarel.transitapis.database.DatabaseHelper;
import com.elsarel.transitapis.model.Favorite;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

public class FavoritesTest extends AppTest {

    @Test
    public void theAppOpensOnFavoritesAndItsDrawerListsTheScreensUnderTheWeather() {
        assertTrue(screen().contains("No favorites yet"));
        drawer("Favorites");
        ((androidx.drawerlayout.widget.DrawerLayout) main().findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        Host.settle(300);
        String screen = screen();
        // "Clouds" and "71°" are the weather summary shown in the drawer, under the screen names.
        for (String item : new String[]{"Favorites", "Metrorail", "Bus Routes", "Trip Planner", "System Map", "Remove Ads", "Clouds", "71°"}) {
            assertTrue(item + " in\n" + screen, screen.contains(item));
        }
    }

    private static Favorite favorite(String id, String name, String type, String agency, String routes) {
        Favorite favorite = new Favorite();
        favorite.setProviderId(id);
        favorite.setProviderName(name);
        favorite.setType(type);
        favorite.setAgency(agency);
        favorite.setRouteList(routes);
        return favorite;
    }

    /**
     * The provider ids in the order the database returns them with no filter, which is the saved
     * list order.
     */
    private List<String> savedOrder() {
        List<String> ids = new ArrayList<>();
        for (Favorite favorite : new DatabaseHelper(context).getAllFavorites(null)) {
            ids.add(favorite.getProviderId());
        }
        return ids;
    }

    /**
     * The index in the screen text, which lists rows top to bottom, so a smaller index means a
     * higher row.
     */
    private int rowOf(String name) {
        return screen().indexOf(name);
    }

    @Test
    public void favoritesAreListedInOrderDraggedIntoANewOrderAndDeletedWithTheSettingsSynced() throws Exception {
        DatabaseHelper db = new DatabaseHelper(context);
        db.createFavorite(favorite("A01", "Metro Center", "RAIL", "wmata", "RD"));
        db.createFavorite(favorite("1001006", "Columbia Pike + S Walter Reed Dr", "BUS", "wmata", "38B,S2"));
        db.createFavorite(favorite("B01", "Gallery Place", "RAIL", "wmata", "RD,GR,YL"));
        drawer("Favorites");
        assertTrue(rowOf("Metro Center") < rowOf("Columbia Pike") && rowOf("Columbia Pike") < rowOf("Gallery Place"));

        // The drag handle is found through the parent of the name's text view, which is the row
        // that holds it.
        View metroCenterHandle = ((View) find("Metro Center").getParent()).findViewById(R.id.drag_handle);
        // The drag carries Metro Center's row past the far edge of the Columbia Pike row, so the
        // two rows swap.
        Host.drag(metroCenterHandle, find("Columbia Pike"));
        assertTrue(screen(), rowOf("Columbia Pike") < rowOf("Metro Center"));
        // The swap is saved: the bus stop now comes first in the database too.
        assertEquals(List.of("1001006", "A01", "B01"), savedOrder());

        // the row to delete is the one pressed, after the drag too
        Host.longPress(find("Metro Center"));
        // Long press starts selection mode, and action_discard is its delete action.
        tap("action_discard");
        Host.settle(1500);
        assertFalse(screen().contains("Metro Center"));
        assertEquals(List.of("1001006", "B01"), savedOrder());
        assertNull(db.getFavoriteByStopId("A01"));

        // a later drag still saves the order the screen shows
        Host.drag(((View) find("Gallery Place").getParent()).findViewById(R.id.drag_handle), find("Columbia Pike"));
        // Gallery Place, dragged above Columbia Pike, becomes first. The database order follows
        // the screen even after a deletion.
        assertEquals(List.of("B01", "1001006"), savedOrder());

        // The id under which the app saved its settings record.
        String id = PreferenceManager.getDefaultSharedPreferences(context).getString("app_settings_api_id", null);
        // The base address comes from the transit.standin system property, and the record is
        // fetched by the id above.
        JsonObject record = JsonParser.parseReader(new InputStreamReader(new URL(System.getProperty("transit.standin")
                + "/prefs.northwind.example/api/user-settings/" + id).openStream())).getAsJsonObject();
        // Only Gallery Place is left among the rail favorites, so the metro subscriptions are
        // exactly its lines RD, GR and YL.
        assertEquals(Set.of("RD", "GR", "YL"), values(record, "metroSubscriptions"));
        // These bus subscriptions come from the single bus favorite's route list, "38B,S2".
        assertEquals(Set.of("38B", "S2"), values(record, "wmatabusSubscriptions"));
    }

    /**
     * Collects the JSON array's strings into a set, so the checks do not depend on array order or
     * duplicates.
     */
    private static Set<String> values(JsonObject record, String key) {
        Set<String> values = new HashSet<>();
        record.getAsJsonArray(key).forEach(value -> values.add(value.getAsString()));
        return values;
    }
}
