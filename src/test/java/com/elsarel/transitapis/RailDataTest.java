/*
 * Checks the app's rail requests against the local server that WithStandIn starts for the class.
 * Each test starts a request with a Result as its listener and the shared context, then blocks in
 * await until that listener is called. Line lists, line statuses, arrival predictions and standard
 * circuit routes are compared with fixed counts, codes and names. Train positions are
 * cross-checked against the circuits of the standard routes. The LINES order is what both the
 * line-list and line-status tests expect, element by element.
 */
package com.elsarel.transitapis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsarel.transitapis.model.RailPrediction;
import com.elsarel.transitapis.model.TrainLine;
import com.elsarel.transitapis.model.elsarel.DMLineStatusLine;
import com.elsarel.transitapis.model.wmata.WmataStandardRoute;
import com.elsarel.transitapis.model.wmata.WmataTrackCircuit;
import com.elsarel.transitapis.model.wmata.WmataTrainPosition;
import com.elsarel.transitapis.transitservice.TransitService;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class RailDataTest extends WithStandIn {

    /**
     * Order matters: assertEquals on lists compares position by position, so both line lists must
     * come back in exactly this order; the position test turns it into a set instead.
     */
    private static final List<String> LINES = List.of("RD", "OR", "BL", "YL", "GR", "SV");

    /**
     * Only railLinesHaveCodesNamesAndColours uses this instance; the other tests go through static
     * TransitApiService methods.
     */
    private final TransitService wmataRail = new TransitService("WMATA", TransitService.ApiType.WMATA,
            TransitService.TransitType.RAIL, "key", "wmata", 0, "BF0D3E", "FFFFFF");

    @Test
    public void railLinesHaveCodesNamesAndColours() throws Exception {
        Result<List<TrainLine>> result = new Result<>();
        wmataRail.getRailLines(result, context);
        List<TrainLine> lines = result.await();

        // map keeps order, so this checks both which codes come back and their sequence against
        // LINES.
        assertEquals(LINES, map(lines, TrainLine::getCode));
        assertEquals("Red", lines.get(0).getName());
        assertEquals("BF0D3E", lines.get(0).getColor());
    }

    @Test
    public void lineStatusesGiveEachLinesDestinationsAndHeadway() throws Exception {
        Result<List<DMLineStatusLine>> result = new Result<>();
        TransitApiService.getLineStatuses(result, context);
        List<DMLineStatusLine> lines = result.await();

        assertEquals(LINES, map(lines, DMLineStatusLine::getLine));
        DMLineStatusLine red = lines.get(0);
        assertEquals("Glenmont", red.getDirection0().getDestinationStation());
        assertEquals("Shady Grove", red.getDirection1().getDestinationStation());
        // A delta of 0 demands an exact match: a headway of six for Red direction 0.
        assertEquals(6.0, red.getDirection0().getFrequency(), 0);
    }

    @Test
    public void dmPredictionsForAStationAndForATransferPair() throws Exception {
        Result<List<RailPrediction>> station = new Result<>();
        TransitApiService.getDMArrivalsForRail(station, context, "MET", "A01");
        List<RailPrediction> red = station.await();

        // Metro Center's Red platform: three trains each way.
        assertEquals(6, red.size());
        // Collapsing route ids to a set checks that every prediction on this platform is Red,
        // whatever their count.
        assertEquals(Set.of("RD"), set(red, RailPrediction::getRouteId));
        assertEquals(Set.of("Glenmont", "Shady Grove"), set(red, RailPrediction::getHeadSign));
        // Every prediction must carry a car count of exactly 6 or 8 and a non-null occupancy
        // status.
        assertTrue(red.stream().allMatch(p -> (p.getCarCount() == 6 || p.getCarCount() == 8) && p.getOccupancyStatus() != null));
        // The minutes may repeat but never decrease, so the soonest train comes first.
        assertSortedByMinutes(map(red, RailPrediction::getPredictionMins));

        Result<List<RailPrediction>> pair = new Result<>();
        // Two station codes joined by a comma in one request; the predictions of both come back as
        // one list.
        TransitApiService.getDMArrivalsForRail(pair, context, "MET", "A01,C01");
        List<RailPrediction> both = pair.await();

        // C01 adds the Orange, Blue and Silver platform.
        assertEquals(24, both.size());
        // Exactly these four routes, so no Yellow or Green prediction may appear in the merged
        // list.
        assertEquals(Set.of("RD", "OR", "BL", "SV"), set(both, RailPrediction::getRouteId));
        // Ordering must hold across the merged list, not only within each station's predictions.
        assertSortedByMinutes(map(both, RailPrediction::getPredictionMins));
    }

    @Test
    public void wmataStationPredictionsNameLineAndDestination() throws Exception {
        Result<List<RailPrediction>> result = new Result<>();
        // The same station through the WMATA prediction call must give the same six Red
        // predictions, headed for the same two ends, as the DM call above.
        TransitApiService.getWmataPredictionsForStations(result, context, "A01", "key");
        List<RailPrediction> predictions = result.await();

        assertEquals(6, predictions.size());
        assertEquals(Set.of("RD"), set(predictions, RailPrediction::getRouteId));
        assertEquals(Set.of("Glenmont", "Shady Grove"), set(predictions, RailPrediction::getHeadSign));
        assertSortedByMinutes(map(predictions, RailPrediction::getPredictionMins));
    }

    @Test
    public void standardRoutesListEachLinesStationsInOrderOnBothTracks() throws Exception {
        List<WmataStandardRoute> routes = standardRoutes();

        // Twelve routes, matching the six LINES times two tracks each.
        assertEquals(12, routes.size());
        WmataStandardRoute redTrack1 = routes.stream()
                .filter(route -> route.getLineCode().equals("RD") && route.getTrackNum() == 1).findFirst().get();
        List<WmataTrackCircuit> circuits = redTrack1.getTrackCircuits();
        // Circuits with a null station code are dropped, so only circuits at stations are counted.
        List<String> stations = circuits.stream().map(WmataTrackCircuit::getStationCode).filter(Objects::nonNull)
                .collect(Collectors.toList());
        // 27 stations, running from A15 at index 0 to B11 at index 26, the last one.
        assertEquals(27, stations.size());
        assertEquals("A15", stations.get(0));
        assertEquals("B11", stations.get(26));
        // The same non-decreasing check is reused on circuit sequence numbers, so getSeqNum's
        // values must fit List<Integer>.
        assertSortedByMinutes(map(circuits, WmataTrackCircuit::getSeqNum));
    }

    @Test
    public void trainPositionsLieOnTheCircuitsOfTheirLineAndTrack() throws Exception {
        Set<String> circuits = new HashSet<>();
        for (WmataStandardRoute route : standardRoutes()) {
            for (WmataTrackCircuit circuit : route.getTrackCircuits()) {
                // The key joins line code, track number and circuit id, for example RD1:<id>, so a
                // circuit id only matches on its own line and track.
                circuits.add(route.getLineCode() + route.getTrackNum() + ":" + circuit.getCircuitId());
            }
        }
        Result<List<WmataTrainPosition>> result = new Result<>();
        TransitApiService.getWmataTrainPositions(result, context);
        List<WmataTrainPosition> positions = result.await();

        assertEquals(new HashSet<>(LINES), set(positions, WmataTrainPosition::getLineCode));
        for (WmataTrainPosition position : positions) {
            // The position's direction number is matched against the route's track number in the
            // key; toString names the failing position in the message.
            assertTrue(position.toString(),
                    circuits.contains(position.getLineCode() + position.getDirectionNum() + ":" + position.getCircuitId()));
        }
    }

    /**
     * Shared by both route tests; waits on a Result like the other requests.
     */
    private List<WmataStandardRoute> standardRoutes() throws InterruptedException {
        Result<List<WmataStandardRoute>> result = new Result<>();
        TransitApiService.getWmataStandardCircuitRoutes(result, context, "key");
        return result.await();
    }
}
