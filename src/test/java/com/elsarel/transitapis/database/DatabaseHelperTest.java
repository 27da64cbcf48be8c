/*
 * Checks the favorites store of DatabaseHelper, using a fresh helper for each test under
 * Robolectric. The tests cover create, lookup by stop id, listing, update and delete, and the
 * refusal of a second favorite for a stop. Favorites come from one builder that varies only stop
 * id, name and type. The list order after an update shows that getAllFavorites follows the saved
 * sort order.
 */
package com.elsarel.transitapis.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elsarel.transitapis.model.Favorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;

    @Before
    public void setUp() {
        // A new helper per test; the counts asserted below assume it starts without favorites.
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Agency and route list are fixed, so the tests differ only in stop id, name and type.
     */
    private static Favorite favorite(String stopId, String name, String type) {
        Favorite favorite = new Favorite();
        favorite.setProviderId(stopId);
        favorite.setProviderName(name);
        favorite.setType(type);
        favorite.setAgency("wmata");
        favorite.setRouteList("RD");
        return favorite;
    }

    @Test
    public void favoritesAreCreatedFoundListedUpdatedAndDeleted() {
        // createFavorite returns the new row id: first is used later to delete by id, and second
        // to compare with getId.
        long first = db.createFavorite(favorite("A01", "Metro Center", "RAIL"));
        long second = db.createFavorite(favorite("1001195", "K St + 7th St", "BUS"));
        db.createFavorite(favorite("B01", "Gallery Place", "RAIL"));

        Favorite found = db.getFavoriteByStopId("1001195");
        assertEquals("K St + 7th St", found.getProviderName());
        assertEquals("BUS", found.getType());
        assertEquals("wmata", found.getAgency());
        assertEquals(second, found.getId());
        // An unknown stop id gives null rather than throwing.
        assertNull(db.getFavoriteByStopId("Z99"));

        // Before any update, favorites list in the order they were created.
        List<Favorite> all = db.getAllFavorites(null);
        assertEquals("A01", all.get(0).getProviderId());
        assertEquals("1001195", all.get(1).getProviderId());
        assertEquals("B01", all.get(2).getProviderId());

        // moving the first favorite to the end is saved through updateFavorite
        Favorite moved = all.get(0);
        // Sort order 5 puts A01 after the other two once it is saved.
        moved.setSortOrder(5);
        moved.setCustomName("Home");
        // updateFavorite reports the number of rows changed: one here.
        assertEquals(1, db.updateFavorite(moved));
        all = db.getAllFavorites(null);
        assertEquals("A01", all.get(2).getProviderId());
        assertEquals("Home", all.get(2).getCustomName());

        // One favorite deleted by row id and one by stop id, leaving only the bus stop.
        db.deleteFavorite(first);
        db.deleteFavoriteByStopId("B01");
        all = db.getAllFavorites(null);
        assertEquals(1, all.size());
        assertEquals("1001195", all.get(0).getProviderId());
    }

    @Test
    public void aSecondFavoriteForTheSameStopIsRefused() {
        db.createFavorite(favorite("A01", "Metro Center", "RAIL"));
        // -1 marks the refusal; the first entry keeps its name, and the count stays at one.
        assertEquals(-1, db.createFavorite(favorite("A01", "Metro Center again", "RAIL")));
        assertEquals(1, db.getAllFavorites(null).size());
        assertEquals("Metro Center", db.getFavoriteByStopId("A01").getProviderName());
    }
}
