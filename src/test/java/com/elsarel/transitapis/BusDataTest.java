/*
 * Checks the bus data calls for two agencies side by side: WMATA through the WMATA API and ART
 * through GTFS. Each call reports to a Result listener, which the test reads back with await.
 * Routes, stops and counts are compared with exact expected values. WMATA stop 1001006, on 38B and
 * S2, and ART stop 1101, with code 41101, recur across the tests.
 */
package com.elsarel.transitapis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elsarel.transitapis.model.BusStopPrediction;
import com.elsarel.transitapis.model.Route;
import com.elsarel.transitapis.model.RouteDirection;
import com.elsarel.transitapis.model.Stop;
import com.elsarel.transitapis.model.elsarel.DMVehicleEntity;
import com.elsarel.transitapis.transitservice.TransitService;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Set;

public class BusDataTest extends WithStandIn {

    /**
     * Stop ids of the first 38B direction, toward FARRAGUT SQUARE, in the order the service lists
     * them; the last, 1001006, is the stop that the prediction, schedule and nearby tests use.
     */
    private static final List<String> STOPS_38B_EAST = List.of("1001001", "1001002", "1001003", "1001004", "1001005", "1001006");

    private final TransitService wmataBus = new TransitService("WMATA", TransitService.ApiType.WMATA,
            TransitService.TransitType.BUS, "key", "wmata", 0, "BF0D3E", "FFFFFF");
    /**
     * ART has no API key and uses 1 as its agency code, which is also the code its stops report
     * from getAgencyApiCode.
     */
    private final TransitService art = new TransitService("ART", TransitService.ApiType.GTFS,
            TransitService.TransitType.BUS, null, "1", 1, "0072BC", "FFFFFF");

    @Test
    public void busRoutesOfBothAgencies() throws Exception {
        Result<List<Route>> wmata = new Result<>();
        wmataBus.getBusRoutes(wmata, context);
        List<Route> wmataRoutes = wmata.await();
        // WMATA routes are compared by route id and in the returned order.
        assertEquals(List.of("38B", "S2", "10A"), map(wmataRoutes, Route::getRouteID));
        // The route name doubles as the failure message, so a mismatch shows the actual name.
        assertTrue(wmataRoutes.get(0).getName(), wmataRoutes.get(0).getName().contains("BALLSTON - FARRAGUT SQUARE"));

        Result<List<Route>> gtfs = new Result<>();
        art.getBusRoutes(gtfs, context);
        List<Route> artRoutes = gtfs.await();
        // ART routes are compared by their display id, not by getRouteID, and index 2 is route 87.
        assertEquals(List.of("41", "45", "87"), map(artRoutes, Route::getRouteDisplayId));
        assertEquals("PENTAGON - SHIRLINGTON", artRoutes.get(2).getName());
    }

    @Test
    public void routeDirectionsWithTheirStopsForBothAgencies() throws Exception {
        Result<List<RouteDirection>> wmata = new Result<>();
        wmataBus.getBusRouteDirections(wmata, context, "38B");
        List<RouteDirection> directions = wmata.await();
        assertEquals(List.of("FARRAGUT SQUARE", "BALLSTON STATION"), map(directions, RouteDirection::getName));
        List<Stop> east = directions.get(0).getStops();
        assertEquals(STOPS_38B_EAST, map(east, Stop::getId));
        assertEquals("wmata", east.get(0).getAgencyApiCode());
        // Index 5 is stop 1001006, which lists both routes that serve it.
        assertEquals("38B,S2", east.get(5).getRouteList());

        Result<List<RouteDirection>> gtfs = new Result<>();
        art.getBusRouteDirections(gtfs, context, "41");
        List<RouteDirection> artDirections = gtfs.await();
        assertEquals(List.of("COURT HOUSE METRO", "COLUMBIA PIKE"), map(artDirections, RouteDirection::getName));
        List<Stop> north = artDirections.get(0).getStops();
        // The stop ids run from 1106 down to 1101 while the sequence numbers run from 1 to 6, so
        // the stops come in travel order, not id order.
        assertEquals(List.of("1106", "1105", "1104", "1103", "1102", "1101"), map(north, Stop::getId));
        assertEquals(List.of(1, 2, 3, 4, 5, 6), map(north, Stop::getSequenceNum));
        // The last stop's public number, 41101, is the code that stopByCodeFindsTheArtStop
        // searches for.
        assertEquals("41101", north.get(5).getStopNumber());
    }

    @Test
    public void stopPredictionsForBothAgenciesComeSoonestFirst() throws Exception {
        // Both stops lie on two routes, each running both ways: three buses for each of the four.
        List<BusStopPrediction> wmata = predictions(wmataBus, "1001006");
        assertEquals(12, wmata.size());
        assertEquals(Set.of("38B", "S2"), set(wmata, BusStopPrediction::getRouteId));
        // Every WMATA prediction needs a vehicle id and a non-negative number of minutes.
        assertTrue(wmata.stream().allMatch(p -> p.getVehicleId() != null && p.getPredictionMins() >= 0));
        assertSortedByMinutes(map(wmata, BusStopPrediction::getPredictionMins));

        List<BusStopPrediction> gtfs = predictions(art, "1101");
        assertEquals(12, gtfs.size());
        assertEquals(Set.of("41", "45"), set(gtfs, BusStopPrediction::getRouteId));
        // Only the ART predictions are required to carry an occupancy status.
        assertTrue(gtfs.stream().allMatch(p -> p.getOccupancyStatus() != null));
        assertSortedByMinutes(map(gtfs, BusStopPrediction::getPredictionMins));
    }

    @Test
    public void todaysScheduleListsEveryTripAtTheStopInTimeOrder() throws Exception {
        // Today's date is taken in the America/New_York zone rather than the machine's zone, so
        // the request names the same day wherever the test runs.
        String today = LocalDate.now(ZoneId.of("America/New_York")).toString();
        Result<List<BusStopPrediction>> result = new Result<>();
        wmataBus.getBusStopSchedule(result, context, "1001006", today);
        List<BusStopPrediction> schedule = result.await();

        // 38B runs 96 trips a direction, S2 144; the stop is on both directions of each.
        assertEquals(2 * 96 + 2 * 144, schedule.size());
        // Both routes must appear among the 2 × 96 + 2 × 144 = 480 entries.
        assertEquals(Set.of("38B", "S2"), set(schedule, BusStopPrediction::getRouteId));
        assertEquals(today, schedule.get(0).getArrivalTime().toLocalDate().toString());
        // Each entry must not come before the one above it, so equal times pass; from index 1 on,
        // each must also be scheduled rather than realtime, which leaves the first entry's flag
        // unchecked.
        for (int i = 1; i < schedule.size(); i++) {
            assertFalse(schedule.get(i).getArrivalTime().isBefore(schedule.get(i - 1).getArrivalTime()));
            assertFalse(schedule.get(i).isRealtime());
        }
    }

    @Test
    public void vehiclesGiveTheOccupancyOfPredictedBuses() throws Exception {
        // Predictions are read first so that their vehicle ids can be looked up in the vehicle
        // list read next.
        List<BusStopPrediction> predictions = predictions(wmataBus, "1001006");
        Result<List<DMVehicleEntity>> result = new Result<>();
        TransitApiService.getDMVehicles(result, context);
        List<DMVehicleEntity> vehicles = result.await();

        Set<String> ids = set(vehicles, DMVehicleEntity::getId);
        for (BusStopPrediction prediction : predictions) {
            // A bus due now may have passed its last stop by the time vehicles are read.
            assertTrue(prediction.getVehicleId(), prediction.getPredictionMins() < 1 || ids.contains(prediction.getVehicleId()));
        }
        // containsAll only requires each vehicle's status to be one of the three values, not that
        // all three occur.
        assertTrue(Set.of("MANY_SEATS_AVAILABLE", "FEW_SEATS_AVAILABLE", "FULL")
                .containsAll(set(vehicles, vehicle -> vehicle.getVehicle().getOccupancyStatus())));
    }

    @Test
    public void stopByCodeFindsTheArtStop() throws Exception {
        Result<List<Stop>> result = new Result<>();
        // The search is by public stop code, 41101, and must return exactly one stop, id 1101.
        art.getBusStops(result, context, "41101");
        List<Stop> stops = result.await();

        assertEquals(List.of("1101"), map(stops, Stop::getId));
        assertEquals("41101", stops.get(0).getStopNumber());
        assertEquals("1", stops.get(0).getAgencyApiCode());
        // Latitude is compared within 1e-6 degrees.
        assertEquals(38.89022, stops.get(0).getLatitude(), 1e-6);
    }

    @Test
    public void nearbyStopsOfBothAgenciesAreThoseWithinReach() throws Exception {
        Result<List<Stop>> wmata = new Result<>();
        // The result is compared as a set, so the order the service returns the stops in is not
        // checked.
        TransitApiService.getWmataNearbyStops(wmata, context, 38.90252, -77.03652, 1500, "key");
        // The stop itself and the two S2 stops about 1 km south-east; the next ones are over 1.6 km away.
        assertEquals(Set.of("1001006", "1001010", "1001011"), set(wmata.await(), Stop::getId));

        Result<List<Stop>> gtfs = new Result<>();
        // The latitude is that of stop 1101; no radius is passed for GTFS, and the test needs stop
        // 1101 first in the result, with every stop belonging to agency 1.
        TransitApiService.getGtfsNearbyStops(gtfs, context, "1", 38.89022, -77.08531);
        List<Stop> artStops = gtfs.await();
        assertEquals("1101", artStops.get(0).getId());
        assertEquals(Set.of("1"), set(artStops, Stop::getAgencyApiCode));
    }

    /**
     * Asks the given service for one stop's predictions and returns the list its listener
     * receives.
     */
    private List<BusStopPrediction> predictions(TransitService service, String stopId) throws Exception {
        Result<List<BusStopPrediction>> result = new Result<>();
        service.getBusStopPredictions(result, context, stopId);
        return result.await();
    }
}
