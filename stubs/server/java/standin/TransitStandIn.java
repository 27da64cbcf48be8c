// Local stand-in for the transit servers the app calls (the WMATA API, the feeds server, the settings server and
// OpenWeatherMap), used for tests and local runs. It is not the real service: every answer is computed from the
// request, the data file stubs/server/transit-data.json and the current time.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local stand-in for the transit servers, for tests and local runs. It listens on 127.0.0.1 only and takes
 * host-prefixed paths (the app's setting rewrites {@code https://api.wmata.com/X} to {@code /api.wmata.com/X}, and
 * likewise for the other hosts):
 * <ul>
 * <li>{@code /api.wmata.com/}: {@code Rail.svc/json/jLines}, {@code StationPrediction.svc/json/GetPrediction/{codes}},
 * {@code TrainPositions/StandardRoutes}, {@code Incidents.svc/json/Incidents}, {@code Incidents.svc/json/BusIncidents},
 * {@code Bus.svc/json/jRoutes}, {@code jRouteDetails?RouteID}, {@code jStops?Lat&Lon&Radius},
 * {@code jStopSchedule?StopID&Date}, {@code NextBusService.svc/json/jPredictions?StopID}.</li>
 * <li>{@code /feeds.northwind.example/api/}: {@code transits/{agency}/routes}, {@code transits/{agency}/routes/{route}/routedetails},
 * {@code transits/{agency}/stops/nearby/{lat},{lon}}, {@code transits/{agency}/stopinfobycode/{code}},
 * {@code transits/{agency}/stops/{ids}/arrivals} (agency "MET" is rail, ids like "A01,C01"), {@code messages},
 * {@code lineStatuses/linestatus}, {@code liveTrainPositionsDirects/gettrainpositions}, {@code realtimeBusVehicleInfos/test}.</li>
 * <li>{@code /prefs.northwind.example/api/user-settings}: POST creates a record with a new id; HEAD, GET and PUT on
 * {@code /{id}} check, read and replace it (kept in memory).</li>
 * <li>{@code /api.openweathermap.org/data/2.5/weather?zip&units}: current weather by zip.</li>
 * <li>{@code /firebase/metroStations} and {@code /firebase/metroStations/{colour}LineStations}: the Realtime Database
 * tree of stations per line, {@code {"redLineStations": {"0": {name, code, lat, lon, ...}}}}.</li>
 * <li>{@code /places?query}: the stations (one of each transfer pair) and bus stops whose name contains the text, ignoring
 * case, as {@code [{id, name, lat, lon}]}, for the place search stand-in.</li>
 * <li>{@code /maps.googleapis.com/maps/api/directions/json?origin&destination&departure_time|arrival_time}: Google
 * Directions for points given as "lat,lng" and a time in epoch seconds (or "now"): a walk to the station nearest the
 * origin, a ride to the station nearest the destination when one line serves both, and a walk on; otherwise one
 * walking step. Encoded polylines; times follow the rail schedule below and a walk of 80 metres a minute.</li>
 * </ul>
 * Rail: trains leave each end of a line every headway (counted from the epoch), take a fixed time between stations
 * and stand at each station for one circuit's share of it; predictions and positions follow from that. Track 1 carries
 * direction 1 (first station of the line towards the last), track 2 direction 2. Bus: each route's trips leave the
 * first stop of each direction from firstTrip to lastTrip every headway, a fixed time between stops. Each alert
 * comes from the one source its data names: "wmata" (an incident, while active) or "feeds" (a message).
 * Any other path answers 404.
 */
public final class TransitStandIn {

    /**
     * Resolved against the process's working directory, so start(int) and main without a second
     * argument find the data only when run from the project root.
     */
    static final String DEFAULT_DATA_FILE = "stubs/server/transit-data.json";
    /**
     * Indexed through occupancy(long) with floorMod, so consecutive trip numbers cycle through the
     * three labels, and negative numbers do too.
     */
    private static final String[] OCCUPANCY = {"MANY_SEATS_AVAILABLE", "FEW_SEATS_AVAILABLE", "FULL"};
    /**
     * Local wall-clock time with no offset. It is used for incident DateUpdated, schedule times
     * and message timestamps, all rendered in the data's time zone.
     */
    private static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Parsed once in the constructor and only read afterwards, so handler threads share it without
     * locking.
     */
    private final Data data;
    /**
     * The zone sets service days for bus trips, local times, the text on directions clocks and the
     * weather icon's day/night suffix.
     */
    private final ZoneId zone;
    private final HttpServer server;
    /**
     * The threads are daemon threads, so they do not by themselves keep the JVM running.
     */
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Settings records are keyed by their generated id. A concurrent map is used because requests
     * run on several pool threads at once. Records exist only in memory and vanish when the
     * process ends.
     */
    private final Map<String, JsonObject> settings = new ConcurrentHashMap<>();

    // The data file's shape.
    static final class Data { String timeZone; int predictionsPerDirection; Rail rail; List<Agency> busAgencies; List<Alert> alerts; List<Weather> weather; }
    /**
     * minutesBetweenStations is the whole station-to-station step, dwell included;
     * circuitsBetweenStations is how many track circuits lie between two neighbouring stations.
     * Both feed the timing helpers further down.
     */
    static final class Rail { String agency; int minutesBetweenStations; int circuitsBetweenStations; List<Line> lines; List<Station> stations; }
    /**
     * stations holds codes in line order. Direction 1 runs from the first code to the last, and
     * direction 2 runs back. headwayMinutes applies to both directions.
     */
    static final class Line { String code, name, routeId, color; int headwayMinutes; List<String> stations; }
    /**
     * together is the code of the paired station at the same place, if any. ride() accepts it as
     * an alternative code, and places() uses it to list only one of the pair.
     */
    static final class Station { String code, name, together, abbreviation; double lat, lon; }
    /**
     * nearbyRadiusMeters is used whenever a nearby-stops request gives no radius.
     */
    static final class Agency { String code, name; double nearbyRadiusMeters; List<BusRoute> routes; List<BusStop> stops; }
    /**
     * firstTrip and lastTrip are "H:mm" text read by minutes(). Hours past 23 are allowed, and
     * such trips run into the next date.
     */
    static final class BusRoute { String id, name, color, firstTrip, lastTrip; int headwayMinutes, minutesBetweenStops; List<Direction> directions; }
    static final class Direction { String text, headsign; List<String> stops; }
    static final class BusStop { String id, code, name; double lat, lon; }
    /**
     * active defaults to true only because Gson builds these classes through their no-arg
     * constructor, which runs the field initializer. minutesAgo is subtracted from the request
     * time to make timestamps.
     */
    static final class Alert { String id, source, mode, agency, type, message; List<String> lines; int minutesAgo; boolean active = true; }
    /**
     * tempF is in Fahrenheit and converted per request. icon is a base code that weather()
     * suffixes with "d" or "n".
     */
    static final class Weather { String zip, name, main, description, icon; double tempF; }

    /** One rail trip: line, direction (1 or 2) and trip number j, which leaves its first station at j * headway + offset. */
    private record Train(int lineIndex, int direction, long trip) { }
    /** One bus trip of a route direction on a service day; k counts the day's trips from 0. */
    private record BusTrip(int agencyIndex, int routeIndex, int directionIndex, LocalDate day, int k, long departure) { }
    /**
     * A null body produces an empty response, and the status is sent as is.
     */
    private record Reply(int status, Object body) { }

    /**
     * Steps run in a fixed order: the data is parsed first because the zone comes from it, then
     * the server is bound and started. As a result, port() is valid as soon as start returns. A
     * bad timeZone or an unreadable file makes the constructor throw.
     */
    private TransitStandIn(int port, Path dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        zone = ZoneId.of(data.timeZone);
        // Bound to loopback only. A backlog of 0 lets the system pick its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "transit-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        // One root context receives every path, and route() does all the dispatching.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 with the default data file; port 0 picks a free port. */
    public static TransitStandIn start(int port) throws IOException {
        // Port 0 lets the system choose a free port; port() then reports which one was chosen.
        return start(port, Paths.get(DEFAULT_DATA_FILE));
    }

    public static TransitStandIn start(int port, Path dataFile) throws IOException {
        return new TransitStandIn(port, dataFile);
    }

    public int port() {
        // This reports the bound port, which differs from the argument when 0 was passed.
        return server.getAddress().getPort();
    }

    public void stop() {
        // stop(0) closes the listener without waiting for exchanges in progress. shutdownNow then
        // interrupts any handler threads still running.
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the stand-in alone: {@code java standin.TransitStandIn [port, default 8089] [data file]}. */
    public static void main(String[] args) throws IOException {
        // A non-numeric first argument throws NumberFormatException before anything starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        TransitStandIn standIn = start(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_FILE));
        System.out.println("Transit stand-in listening on http://127.0.0.1:" + standIn.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            // Any RuntimeException from a handler becomes a 400 whose Message is the exception
            // text. Examples are a bad number, a bad date, a body that is not a JSON object, or a
            // missing element. IOException is not caught and propagates to the HTTP server.
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = new Reply(400, Map.of("Message", String.valueOf(e.getMessage())));
        }
        // Handlers return null for anything unknown, and that becomes this single 404 shape.
        if (reply == null) {
            reply = new Reply(404, Map.of("Message", "Not found"));
        }
        byte[] bytes = reply.body() == null ? new byte[0] : gson.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // HEAD replies carry headers only. A length of -1 tells HttpServer that no body follows,
        // which also covers a null body.
        boolean noBody = exchange.getRequestMethod().equals("HEAD") || bytes.length == 0;
        exchange.sendResponseHeaders(reply.status(), noBody ? -1 : bytes.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        // Closing here ends the exchange even when no response stream was opened.
        exchange.close();
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // The clock is read once per request, so every time inside one reply is computed from the
        // same instant.
        long now = Instant.now().getEpochSecond();
        Matcher m;
        if (method.equals("GET")) {
            // Fixed GET paths are checked first, then the patterns below in order.
            switch (path) {
                case "/api.wmata.com/Rail.svc/json/jLines": return ok(Map.of("Lines", wmataLines()));
                case "/api.wmata.com/TrainPositions/StandardRoutes": return ok(Map.of("StandardRoutes", standardRoutes()));
                case "/api.wmata.com/Incidents.svc/json/Incidents": return ok(Map.of("Incidents", wmataIncidents(true, now)));
                case "/api.wmata.com/Incidents.svc/json/BusIncidents": return ok(Map.of("BusIncidents", wmataIncidents(false, now)));
                case "/api.wmata.com/Bus.svc/json/jRoutes": return ok(Map.of("Routes", wmataRoutes()));
                case "/api.wmata.com/Bus.svc/json/jRouteDetails": return wmataRouteDetails(query.get("RouteID"));
                case "/api.wmata.com/Bus.svc/json/jStops": return ok(Map.of("Stops", wmataNearbyStops(query)));
                case "/api.wmata.com/Bus.svc/json/jStopSchedule": return wmataSchedule(query.get("StopID"), query.get("Date"));
                case "/api.wmata.com/NextBusService.svc/json/jPredictions": return wmataBusPredictions(query.get("StopID"), now);
                // The DM messages feed is the only one that reports inactive alerts, marking them
                // with isActive.
                case "/feeds.northwind.example/api/messages": return ok(dmMessages(now));
                case "/feeds.northwind.example/api/lineStatuses/linestatus": return ok(Map.of("lines", lineStatuses()));
                case "/feeds.northwind.example/api/liveTrainPositionsDirects/gettrainpositions": return ok(trainPositions(now));
                case "/feeds.northwind.example/api/realtimeBusVehicleInfos/test": return ok(Map.of("entity", vehicles(now)));
                case "/api.openweathermap.org/data/2.5/weather": return weather(query.get("zip"), query.get("units"));
                case "/firebase/metroStations": return ok(metroStations());
                // A missing query parameter is passed as an empty string, and places() then
                // filters with that.
                case "/places": return ok(places(query.getOrDefault("query", "")));
                // Bad points still answer 200, with status INVALID_REQUEST in the body, as
                // directions() builds it.
                case "/maps.googleapis.com/maps/api/directions/json": return ok(directions(query, now));
                default: break;
            }
            // The captured segment is the comma-separated code list; railArrivals splits it.
            if ((m = match("/api.wmata.com/StationPrediction.svc/json/GetPrediction/([^/]+)", path)) != null) {
                return ok(Map.of("Trains", wmataRailPredictions(m.group(1), now)));
            }
            // The segment must equal a generated key such as the lowercased line name plus
            // "LineStations". Any other name gives 404.
            if ((m = match("/firebase/metroStations/([^/]+)", path)) != null) {
                Object node = metroStations().get(m.group(1));
                return node == null ? null : ok(node);
            }
            // This must be tested before the general transits pattern. Otherwise "(.+)" would take
            // "stops/A01/arrivals" to gtfs(), which has no arrivals case, and the request would
            // get a 404.
            if ((m = match("/feeds.northwind.example/api/transits/([^/]+)/stops/([^/]+)/arrivals", path)) != null) {
                return dmArrivals(m.group(1), m.group(2), now);
            }
            if ((m = match("/feeds.northwind.example/api/transits/([^/]+)/(.+)", path)) != null) {
                // An unknown agency code gives 404. The rail agency's code reaches here only for
                // paths other than arrivals, and it then gets 404 unless a bus agency shares the
                // code.
                Integer agencyIndex = agencyIndex(m.group(1));
                return agencyIndex == null ? null : gtfs(agencyIndex, m.group(2));
            }
        }
        // This is matched for every method, so POST, PUT and HEAD reach the settings store. A GET
        // without an id falls through to userSettings, which answers 404.
        if ((m = match("/prefs.northwind.example/api/user-settings(?:/([^/]+))?", path)) != null) {
            return userSettings(method, m.group(1), exchange);
        }
        return null;
    }

    // ---- rail ----

    private List<Object> wmataLines() {
        // Start and end codes come from the first and last entries of the line's station list. The
        // internal destinations are always empty.
        List<Object> lines = new ArrayList<>();
        for (Line line : data.rail.lines) {
            lines.add(obj("LineCode", line.code, "DisplayName", line.name, "StartStationCode", line.stations.get(0),
                    "EndStationCode", last(line.stations), "InternalDestination1", "", "InternalDestination2", ""));
        }
        return lines;
    }

    /**
     * The timing rule works like this. Take minutesBetweenStations 2 and circuitsBetweenStations
     * 3: the step is 120 s, and the dwell is 120/4 = 30 s. A train stands 30 s at a station and
     * then spends 30 s on each of the 3 circuits to the next one. With 3 circuits, stationSeq
     * gives station positions 0, 1 and 2 sequence numbers 1, 5 and 9, with circuits 2–4 and 6–8
     * between them.
     */
    private int betweenCircuits() { return data.rail.circuitsBetweenStations; }
    private long stepSeconds() { return data.rail.minutesBetweenStations * 60L; }
    /**
     * Integer division truncates. For example, a 100 s step with 3 circuits gives a 25 s dwell,
     * while a 130 s step gives 32 s with 2 s left over.
     */
    private long dwellSeconds() { return stepSeconds() / (betweenCircuits() + 1); }
    private long headwaySeconds(int lineIndex) { return data.rail.lines.get(lineIndex).headwayMinutes * 60L; }

    /** Circuits of a track run in line order: a pocket circuit (seq 0), then each station followed by the circuits to the next one, then a pocket circuit. */
    private int stationSeq(int position) { return 1 + position * (betweenCircuits() + 1); }
    /**
     * As an example, line index 0, track 2 and seq 5 give 1000 + 500 + 5 = 1505. Ids stay distinct
     * per line and track only while a track has fewer than 500 circuits and fewer than 1000 in
     * all.
     */
    private int circuitId(int lineIndex, int track, int seq) { return (lineIndex + 1) * 1000 + (track - 1) * 500 + seq; }

    private long tripStart(Train train) {
        long headway = headwaySeconds(train.lineIndex());
        // Trips are counted from the epoch, so current trip numbers are large. As an example, take
        // headway 600 s, line index 1, direction 2 and trip 3: 1800 + 53 + 300 = 2153 s after the
        // epoch. Direction 2 starts half a headway after direction 1, and each line is shifted by
        // 53 s per index.
        return train.trip() * headway + train.lineIndex() * 53L + (train.direction() == 2 ? headway / 2 : 0);
    }

    private List<String> stationsInDirection(int lineIndex, int direction) {
        // The list is a copy, so reversing it for direction 2 leaves the line's own list in line
        // order.
        List<String> stations = new ArrayList<>(data.rail.lines.get(lineIndex).stations);
        if (direction == 2) {
            Collections.reverse(stations);
        }
        return stations;
    }

    private String trainNumber(Train train) {
        // For example, line index 1, direction 2 and trip 123 give 200 + 50 + 23 = "273". Numbers
        // repeat every 50 trips.
        return String.valueOf((train.lineIndex() + 1) * 100 + (train.direction() == 2 ? 50 : 0) + Math.floorMod(train.trip(), 50));
    }

    /**
     * Even trips have 8 cars; all others have 6, and that includes negative odd trips, whose
     * remainder is -1.
     */
    private int carCount(Train train) { return train.trip() % 2 == 0 ? 8 : 6; }
    private String occupancy(long number) { return OCCUPANCY[Math.floorMod(number, 3)]; }

    /**
     * Next arrivals at the station codes (comma separated), per code, line and direction, as [Train, arrival epoch
     * seconds, Station], soonest first; a train standing at the station counts until it leaves.
     */
    private List<Object[]> railArrivals(String codes, long now) {
        // Codes are trimmed and matched without regard to case. An unknown code adds nothing, and
        // a repeated code adds its arrivals twice. The sort is by arrival second, over all codes,
        // lines and directions together.
        List<Object[]> arrivals = new ArrayList<>();
        for (String code : codes.split(",")) {
            Station station = station(code.trim());
            for (int lineIndex = 0; station != null && lineIndex < data.rail.lines.size(); lineIndex++) {
                railArrivals(station, lineIndex, now, arrivals);
            }
        }
        arrivals.sort(Comparator.comparingLong(arrival -> (Long) arrival[1]));
        return arrivals;
    }

    private void railArrivals(Station station, int lineIndex, long now, List<Object[]> arrivals) {
        for (int direction = 1; direction <= 2; direction++) {
            List<String> stations = stationsInDirection(lineIndex, direction);
            int index = stations.indexOf(station.code);
            // A station missing from the line is skipped, and so is the last station of the
            // direction. A terminus therefore never gets arrivals for trains ending there.
            if (index < 0 || index == stations.size() - 1) {
                continue;
            }
            long offset = tripStart(new Train(lineIndex, direction, 0));
            // This finds the first trip that has not yet left the station. Take headway 600,
            // offset 0, index 2, step 120, dwell 30 and now 1000. That gives floor((1000 − 30 −
            // 240)/600) + 1 = 2, and trip 2 arrives at 1440. Trip 1 arrived at 840 and left at
            // 870.
            long first = Math.floorDiv(now - dwellSeconds() - index * stepSeconds() - offset, headwaySeconds(lineIndex)) + 1;
            // predictionsPerDirection consecutive trips are taken, one headway apart, for each
            // line and direction that serves the station.
            for (long trip = first; trip < first + data.predictionsPerDirection; trip++) {
                Train train = new Train(lineIndex, direction, trip);
                arrivals.add(new Object[] {train, tripStart(train) + index * stepSeconds(), station});
            }
        }
    }

    private List<Object> wmataRailPredictions(String codes, long now) {
        List<Object> trains = new ArrayList<>();
        for (Object[] arrival : railArrivals(codes, now)) {
            Train train = (Train) arrival[0];
            Station location = (Station) arrival[2];
            long seconds = (Long) arrival[1] - now;
            Station destination = destination(train);
            trains.add(obj("Car", String.valueOf(carCount(train)), "Destination", abbreviation(destination),
                    "DestinationCode", destination.code, "DestinationName", destination.name,
                    "Group", String.valueOf(train.direction()), "Line", data.rail.lines.get(train.lineIndex()).code,
                    "LocationCode", location.code, "LocationName", location.name,
                    "Min", seconds <= 0 ? "BRD" : seconds < 60 ? "ARR" : String.valueOf(seconds / 60)));
        }
        return trains;
    }

    private List<Object> dmRailArrivals(String stopIds, long now) {
        List<Object> arrivals = new ArrayList<>();
        for (Object[] arrival : railArrivals(stopIds, now)) {
            Train train = (Train) arrival[0];
            // arrivalTime is epoch seconds written as text. The vehicle's licensePlate field
            // carries the car count, and its id carries the train number.
            arrivals.add(obj("stopId", ((Station) arrival[2]).code, "routeId", data.rail.lines.get(train.lineIndex()).routeId,
                    "headsign", destination(train).name.toUpperCase() + " METRO STATION", "arrivalTime", String.valueOf(arrival[1]),
                    "vehicleInfo", obj("vehicle", obj("occupancyStatus", occupancy(train.trip()),
                            "vehicle", obj("id", trainNumber(train), "licensePlate", String.valueOf(carCount(train)))))));
        }
        return arrivals;
    }

    private Station destination(Train train) {
        // The destination is the last station in the direction of travel, looked up by code in the
        // rail station list.
        return station(last(stationsInDirection(train.lineIndex(), train.direction())));
    }

    private List<Object> standardRoutes() {
        List<Object> routes = new ArrayList<>();
        for (int lineIndex = 0; lineIndex < data.rail.lines.size(); lineIndex++) {
            List<String> stations = data.rail.lines.get(lineIndex).stations;
            for (int track = 1; track <= 2; track++) {
                List<Object> circuits = new ArrayList<>();
                // For 3 stations and 3 circuits, stationSeq(2) is 9, so sequences run from 0 to
                // 10. Stations sit at 1, 5 and 9, and 0 and 10 are the pocket circuits at each
                // end. Both tracks list the same sequence in line order and differ only in circuit
                // ids.
                for (int seq = 0; seq <= stationSeq(stations.size() - 1) + 1; seq++) {
                    int position = (seq - 1) / (betweenCircuits() + 1);
                    // The checks guard the ends of the range. With circuitsBetweenStations 0 and 3
                    // stations, seq 4 yields position 3 and stationSeq(3) = 4, so without position
                    // < size it would index past the list. The seq ≥ 1 test covers seq 0, which
                    // integer division also maps to position 0.
                    boolean atStation = seq >= 1 && seq == stationSeq(position) && position < stations.size();
                    // A null station code is dropped by Gson, so circuits between stations carry
                    // no StationCode key.
                    circuits.add(obj("SeqNum", seq, "CircuitId", circuitId(lineIndex, track, seq),
                            "StationCode", atStation ? stations.get(position) : null));
                }
                routes.add(obj("LineCode", data.rail.lines.get(lineIndex).code, "TrackNum", track, "TrackCircuits", circuits));
            }
        }
        return routes;
    }

    private List<Object> trainPositions(long now) {
        List<Object> positions = new ArrayList<>();
        long step = stepSeconds();
        long circuitSeconds = dwellSeconds();
        for (int lineIndex = 0; lineIndex < data.rail.lines.size(); lineIndex++) {
            Line line = data.rail.lines.get(lineIndex);
            int count = line.stations.size();
            // A trip is shown from its start until it has spent one dwell at its last station,
            // which takes (count − 1) steps plus one dwell.
            long tripSeconds = (count - 1) * step + circuitSeconds;
            for (int direction = 1; direction <= 2; direction++) {
                long headway = headwaySeconds(lineIndex);
                long offset = tripStart(new Train(lineIndex, direction, 0));
                // The loop covers exactly the trips whose start lies in (now − tripSeconds, now].
                // For example, with headway 600, offset 0, tripSeconds 990 and now 5000, trips 7
                // and 8 are covered, starting at 4200 and 4800.
                for (long trip = Math.floorDiv(now - offset - tripSeconds, headway) + 1; trip <= Math.floorDiv(now - offset, headway); trip++) {
                    Train train = new Train(lineIndex, direction, trip);
                    long elapsed = now - tripStart(train);
                    // leg counts whole steps completed and is capped at count − 1, so a train at
                    // its terminus stays at the last station.
                    int leg = (int) Math.min(count - 1, elapsed / step);
                    // part is 0 while the train stands at a station and 1 to the circuit count
                    // while it is between stations. For example, take step 120, dwell 30 and
                    // elapsed 200. Then leg is 1 and the remainder is 80, so part is 2. The cap
                    // absorbs what truncating the dwell leaves over.
                    int part = (int) Math.min(betweenCircuits(), (elapsed - leg * step) / circuitSeconds);
                    // position is the index, in line order, of the station the train last stood
                    // at.
                    int position = direction == 1 ? leg : count - 1 - leg;
                    // Direction 1 climbs from that station's seq. Direction 2 runs the line
                    // backwards, so it counts down from the circuit before the station. For
                    // example, with 3 circuits, position 2 (seq 9) and part 1 give seq 8, on the
                    // way to seq 5.
                    int seq = part == 0 ? stationSeq(position)
                            : direction == 1 ? stationSeq(position) + part : stationSeq(position - 1) + betweenCircuits() + 1 - part;
                    Station destination = destination(train);
                    // BatchId changes every 5 seconds. TrainId stays the same for a trip's whole
                    // run. SecondsAtLocation is the time since the train entered its current
                    // circuit. The direction number doubles as the track number in CircuitId.
                    positions.add(obj("BatchId", now / 5, "TrainId", line.code + "-" + direction + "-" + trip,
                            "TrainNumber", trainNumber(train), "CarCount", carCount(train), "DirectionNum", direction,
                            "CircuitId", circuitId(lineIndex, direction, seq), "DestinationStationCode", destination.code,
                            "LineCode", line.code, "SecondsAtLocation", elapsed - leg * step - part * circuitSeconds,
                            "ServiceType", "Normal", "DestinationStationAbbreviation", abbreviation(destination)));
                }
            }
        }
        return positions;
    }

    private List<Object> lineStatuses() {
        List<Object> lines = new ArrayList<>();
        for (Line line : data.rail.lines) {
            // direction0 heads to the line's last station and direction1 to its first. frequency
            // is the headway in minutes, written as a number with a fraction.
            lines.add(obj("line", line.code,
                    "direction0", obj("destinationStation", station(last(line.stations)).name, "frequency", (double) line.headwayMinutes),
                    "direction1", obj("destinationStation", station(line.stations.get(0)).name, "frequency", (double) line.headwayMinutes)));
        }
        return lines;
    }

    private Map<String, Object> metroStations() {
        Map<String, Object> tree = new LinkedHashMap<>();
        for (Line line : data.rail.lines) {
            Map<String, Object> node = new LinkedHashMap<>();
            // Child keys are "0", "1" and so on in line order, while sequenceNum counts from 1.
            // The per-station map is built through obj, so a later put adds keys after the fixed
            // ones.
            for (int i = 0; i < line.stations.size(); i++) {
                Station station = station(line.stations.get(i));
                Map<String, Object> value = obj("name", station.name, "code", station.code, "lat", station.lat, "lon", station.lon,
                        "stationTogether1", station.together == null ? "" : station.together, "sequenceNum", i + 1,
                        "abbreviation", abbreviation(station));
                // lineCode1, lineCode2 and so on name every line whose list holds the station, in
                // data order, including the line being built.
                int lineNumber = 1;
                for (Line other : data.rail.lines) {
                    if (other.stations.contains(station.code)) {
                        value.put("lineCode" + lineNumber++, other.code);
                    }
                }
                node.put(String.valueOf(i), value);
            }
            tree.put(line.name.toLowerCase() + "LineStations", node);
        }
        return tree;
    }

    private Station station(String code) {
        // The lookup is a linear scan that ignores case and returns the first match. An unknown
        // code gives null.
        return data.rail.stations.stream().filter(station -> station.code.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    private static String abbreviation(Station station) {
        return station.abbreviation != null ? station.abbreviation : station.name;
    }

    // ---- bus ----

    private Integer agencyIndex(String code) {
        // Returns null for an unknown code. Callers that pass "WMATA" unbox the result directly,
        // so the data must hold an agency with that code.
        for (int i = 0; i < data.busAgencies.size(); i++) {
            if (data.busAgencies.get(i).code.equalsIgnoreCase(code)) {
                return i;
            }
        }
        return null;
    }

    private BusStop busStop(Agency agency, String id) {
        // Stop ids are matched exactly, while route ids in busRoute ignore case.
        return agency.stops.stream().filter(stop -> stop.id.equals(id)).findFirst().orElse(null);
    }

    private BusRoute busRoute(Agency agency, String id) {
        return agency.routes.stream().filter(route -> route.id.equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    private List<String> routesServing(Agency agency, String stopId) {
        // Each route id appears once, in data order, even when both of its directions include the
        // stop.
        List<String> routes = new ArrayList<>();
        for (BusRoute route : agency.routes) {
            if (route.directions.stream().anyMatch(direction -> direction.stops.contains(stopId))) {
                routes.add(route.id);
            }
        }
        return routes;
    }

    /** All trips of one route direction on a service day; times after 24:00 fall on the next date. */
    private List<BusTrip> trips(int agencyIndex, int routeIndex, int directionIndex, LocalDate day) {
        BusRoute route = data.busAgencies.get(agencyIndex).routes.get(routeIndex);
        // For example, take firstTrip "05:30", lastTrip "25:10" and a 20-minute headway. Trips
        // leave at minutes 330, 350 and onwards up to 1510, which makes 60 trips, and the last
        // ones fall after the next midnight. If the first time is later than the last, there are
        // no trips.
        int first = minutes(route.firstTrip);
        long midnight = day.atStartOfDay(zone).toEpochSecond();
        List<BusTrip> trips = new ArrayList<>();
        for (int k = 0; first + k * route.headwayMinutes <= minutes(route.lastTrip); k++) {
            trips.add(new BusTrip(agencyIndex, routeIndex, directionIndex, day, k, midnight + (first + k * route.headwayMinutes) * 60L));
        }
        return trips;
    }

    private BusRoute routeOf(BusTrip trip) { return data.busAgencies.get(trip.agencyIndex()).routes.get(trip.routeIndex()); }
    private Direction directionOf(BusTrip trip) { return routeOf(trip).directions.get(trip.directionIndex()); }

    private long timeAtStop(BusTrip trip, int stopIndex) {
        // A stop's time is the departure plus a fixed gap per stop index. For example, stop 3 with
        // 4 minutes between stops comes 720 s after departure.
        return trip.departure() + stopIndex * routeOf(trip).minutesBetweenStops * 60L;
    }

    private String tripId(BusTrip trip) {
        // The id is the route id, direction index, service date as yyyyMMdd and k, joined by
        // underscores. It is unique per trip and stays the same across requests.
        return routeOf(trip).id + "_" + trip.directionIndex() + "_" + trip.day().format(DateTimeFormatter.BASIC_ISO_DATE) + "_" + trip.k();
    }

    private String vehicleId(BusTrip trip) {
        // For example, agency 0, route 2, direction 1 and k 57 give 2000 + 200 + 50 + 7 = "2257".
        // Ids repeat every 50 trips of a day and on every service day.
        return String.valueOf((trip.agencyIndex() + 2) * 1000 + trip.routeIndex() * 100 + trip.directionIndex() * 50 + trip.k() % 50);
    }

    private String occupancy(BusTrip trip) { return occupancy(trip.k() + trip.routeIndex() + trip.directionIndex()); }

    /** The next trips reaching a stop, per route direction, as [BusTrip, epoch seconds at the stop]. */
    private List<Object[]> busArrivals(int agencyIndex, String stopId, long now) {
        // Yesterday, today and tomorrow are all searched. This catches yesterday's trips running
        // past midnight and tomorrow's trips after tonight's last one. A stop missing from a
        // direction (index −1) skips that direction.
        List<Object[]> arrivals = new ArrayList<>();
        Agency agency = data.busAgencies.get(agencyIndex);
        LocalDate today = LocalDate.ofInstant(Instant.ofEpochSecond(now), zone);
        for (int routeIndex = 0; routeIndex < agency.routes.size(); routeIndex++) {
            for (int directionIndex = 0; directionIndex < agency.routes.get(routeIndex).directions.size(); directionIndex++) {
                int stopIndex = agency.routes.get(routeIndex).directions.get(directionIndex).stops.indexOf(stopId);
                int found = 0;
                for (int day = -1; day <= 1 && stopIndex >= 0; day++) {
                    for (BusTrip trip : trips(agencyIndex, routeIndex, directionIndex, today.plusDays(day))) {
                        // found counts only trips still to come, because && stops evaluation for
                        // past ones. Each direction keeps its first predictionsPerDirection such
                        // trips, in day order and then trip order.
                        if (timeAtStop(trip, stopIndex) >= now && found++ < data.predictionsPerDirection) {
                            arrivals.add(new Object[] {trip, timeAtStop(trip, stopIndex)});
                        }
                    }
                }
            }
        }
        arrivals.sort(Comparator.comparingLong(arrival -> (Long) arrival[1]));
        return arrivals;
    }

    private List<Object> wmataRoutes() {
        List<Object> routes = new ArrayList<>();
        // Only the agency coded "WMATA" is listed, and each route's Name is "id - name".
        for (BusRoute route : data.busAgencies.get(agencyIndex("WMATA")).routes) {
            routes.add(obj("RouteID", route.id, "Name", route.id + " - " + route.name, "LineDescription", route.name));
        }
        return routes;
    }

    private Map<String, Object> wmataStop(Agency agency, BusStop stop) {
        return obj("StopID", stop.id, "Name", stop.name, "Lat", stop.lat, "Lon", stop.lon, "Routes", routesServing(agency, stop.id));
    }

    private Reply wmataRouteDetails(String routeId) {
        Agency agency = data.busAgencies.get(agencyIndex("WMATA"));
        // A missing or unknown RouteID gives 404. Directions are exposed as Direction0, Direction1
        // and so on, numbered by their index.
        BusRoute route = routeId == null ? null : busRoute(agency, routeId);
        if (route == null) {
            return null;
        }
        Map<String, Object> detail = obj("RouteID", route.id, "Name", route.id + " - " + route.name);
        for (int i = 0; i < route.directions.size(); i++) {
            Direction direction = route.directions.get(i);
            List<Object> stops = new ArrayList<>();
            direction.stops.forEach(stopId -> stops.add(wmataStop(agency, busStop(agency, stopId))));
            detail.put("Direction" + i, obj("DirectionNum", String.valueOf(i), "DirectionText", direction.text,
                    "TripHeadsign", direction.headsign, "Stops", stops));
        }
        return ok(detail);
    }

    private List<Object> wmataNearbyStops(Map<String, String> query) {
        // The stops listed here come from the WMATA agency alone.
        Agency agency = data.busAgencies.get(agencyIndex("WMATA"));
        List<Object> stops = new ArrayList<>();
        for (BusStop stop : nearby(agency, query.get("Lat"), query.get("Lon"), query.get("Radius"))) {
            stops.add(wmataStop(agency, stop));
        }
        return stops;
    }

    /** Stops within the radius (metres) sorted by distance; without a location, all stops. */
    private List<BusStop> nearby(Agency agency, String lat, String lon, String radius) {
        // Without both Lat and Lon, the agency's whole stop list is returned unsorted. A radius
        // that is not numeric throws, which makes a 400.
        if (lat == null || lon == null) {
            return agency.stops;
        }
        double latitude = Double.parseDouble(lat);
        double longitude = Double.parseDouble(lon);
        double metres = radius == null ? agency.nearbyRadiusMeters : Double.parseDouble(radius);
        return agency.stops.stream().filter(stop -> distance(stop, latitude, longitude) <= metres)
                .sorted(Comparator.comparingDouble(stop -> distance(stop, latitude, longitude))).toList();
    }

    private static double distance(BusStop stop, double lat, double lon) {
        double x = Math.toRadians(stop.lon - lon) * Math.cos(Math.toRadians((stop.lat + lat) / 2));
        double y = Math.toRadians(stop.lat - lat);
        // This is a flat-earth approximation on a 6,371 km radius, close enough over city
        // distances. For example, 0.01° of latitude comes to about 1,112 m.
        return Math.sqrt(x * x + y * y) * 6_371_000;
    }

    private Reply wmataBusPredictions(String stopId, long now) {
        int agencyIndex = agencyIndex("WMATA");
        // A missing or unknown StopID gives 404. A known stop with no service still answers 200
        // with an empty list.
        BusStop stop = stopId == null ? null : busStop(data.busAgencies.get(agencyIndex), stopId);
        if (stop == null) {
            return null;
        }
        List<Object> predictions = new ArrayList<>();
        for (Object[] arrival : busArrivals(agencyIndex, stopId, now)) {
            BusTrip trip = (BusTrip) arrival[0];
            predictions.add(obj("RouteID", routeOf(trip).id, "DirectionText", directionText(directionOf(trip)),
                    "DirectionNum", String.valueOf(trip.directionIndex()), "Minutes", (int) (((Long) arrival[1] - now) / 60),
                    "VehicleID", vehicleId(trip), "TripID", tripId(trip)));
        }
        return ok(obj("StopName", stop.name, "Predictions", predictions));
    }

    /** WMATA's style, e.g. "North to Silver Spring Station". */
    private static String directionText(Direction direction) {
        // Both parts are title-cased, so "NORTH" and "SILVER SPRING STATION" produce the example
        // above.
        return titleCase(direction.text) + " to " + titleCase(direction.headsign);
    }

    private static String titleCase(String text) {
        StringBuilder out = new StringBuilder();
        // Each word is lowercased and its first letter capitalised; for example, "u street"
        // becomes "U Street". Doubled spaces survive as empty words, and split drops trailing
        // ones.
        for (String word : text.toLowerCase().split(" ")) {
            out.append(out.length() > 0 ? " " : "").append(word.isEmpty() ? "" : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return out.toString();
    }

    private Reply wmataSchedule(String stopId, String date) {
        int agencyIndex = agencyIndex("WMATA");
        Agency agency = data.busAgencies.get(agencyIndex);
        BusStop stop = stopId == null ? null : busStop(agency, stopId);
        if (stop == null) {
            return null;
        }
        // Date must be ISO yyyy-MM-dd, or parsing throws and the reply is 400. Without a date,
        // today in the data's zone is used. Trips after 24:00 still count as rows of the day asked
        // for.
        LocalDate day = date == null ? LocalDate.now(zone) : LocalDate.parse(date);
        List<Object[]> rows = new ArrayList<>();
        for (int routeIndex = 0; routeIndex < agency.routes.size(); routeIndex++) {
            for (int directionIndex = 0; directionIndex < agency.routes.get(routeIndex).directions.size(); directionIndex++) {
                List<String> stops = agency.routes.get(routeIndex).directions.get(directionIndex).stops;
                // Directions that do not serve the stop contribute nothing. If a stop appears
                // twice in one direction, indexOf uses its first position.
                for (BusTrip trip : stops.contains(stopId) ? trips(agencyIndex, routeIndex, directionIndex, day) : List.<BusTrip>of()) {
                    // The first element is the time at the stop and is used only for sorting. The
                    // second is the JSON row that is sent.
                    rows.add(new Object[] {timeAtStop(trip, stops.indexOf(stopId)), obj(
                            "ScheduleTime", localTime(timeAtStop(trip, stops.indexOf(stopId))), "DirectionNum", String.valueOf(directionIndex),
                            "StartTime", localTime(trip.departure()), "EndTime", localTime(timeAtStop(trip, stops.size() - 1)),
                            "RouteID", routeOf(trip).id, "TripDirectionText", directionOf(trip).text,
                            "TripHeadsign", directionOf(trip).headsign, "TripID", tripId(trip))});
                }
            }
        }
        rows.sort(Comparator.comparingLong(row -> (Long) row[0]));
        // Rows from all routes and directions are merged and sorted by time at the stop.
        return ok(obj("Stop", wmataStop(agency, stop), "ScheduleArrivals", rows.stream().map(row -> row[1]).toList()));
    }

    private List<Object> vehicles(long now) {
        int agencyIndex = agencyIndex("WMATA");
        // A vehicle id that repeats, across stops or for different trips sharing one, keeps its
        // first position, but the last trip written wins.
        Map<String, Object> vehicles = new LinkedHashMap<>();
        for (BusStop stop : data.busAgencies.get(agencyIndex).stops) {
            for (Object[] arrival : busArrivals(agencyIndex, stop.id, now)) {
                BusTrip trip = (BusTrip) arrival[0];
                vehicles.put(vehicleId(trip), obj("id", vehicleId(trip), "vehicle", obj("occupancyStatus", occupancy(trip),
                        "trip", obj("tripId", tripId(trip), "routeId", routeOf(trip).id))));
            }
        }
        return new ArrayList<>(vehicles.values());
    }

    // ---- feeds server: GTFS and DM ----

    private Reply gtfs(int agencyIndex, String rest) {
        // rest is the part of the path after the agency code. Anything other than these four forms
        // gives 404.
        Agency agency = data.busAgencies.get(agencyIndex);
        Matcher m;
        if (rest.equals("routes")) {
            List<Object> routes = new ArrayList<>();
            for (int i = 0; i < agency.routes.size(); i++) {
                BusRoute route = agency.routes.get(i);
                // route_type 3 is GTFS's code for bus. route_sort_order is the route's index in
                // the data.
                routes.add(obj("route_id", route.id, "agency_id", agency.code, "route_short_name", route.id, "route_long_name", route.name,
                        "route_type", 3, "route_color", route.color, "route_text_color", "FFFFFF", "route_sort_order", i));
            }
            return ok(Map.of("routes", routes));
        }
        if ((m = match("routes/([^/]+)/routedetails", rest)) != null) {
            BusRoute route = busRoute(agency, m.group(1));
            if (route == null) {
                return null;
            }
            List<Object> directions = new ArrayList<>();
            for (int i = 0; i < route.directions.size(); i++) {
                List<Object> stops = new ArrayList<>();
                for (String stopId : route.directions.get(i).stops) {
                    // The size is read before the add, so sequences run 1, 2, 3 and onwards along
                    // the direction.
                    stops.add(gtfsStop(agency, busStop(agency, stopId), stops.size() + 1));
                }
                directions.add(obj("routeId", route.id, "id", i, "headsign", route.directions.get(i).headsign, "stops", stops));
            }
            return ok(Map.of("route", obj("routeId", route.id, "directions", directions)));
        }
        if ((m = match("stops/nearby/([^/,]+),([^/,]+)", rest)) != null) {
            List<Object> stops = new ArrayList<>();
            // Nearby stops use the agency's default radius and carry no sequence, which Gson then
            // leaves out.
            nearby(agency, m.group(1), m.group(2), null).forEach(stop -> stops.add(gtfsStop(agency, stop, null)));
            return ok(Map.of("stops", stops));
        }
        if ((m = match("stopinfobycode/([^/]+)", rest)) != null) {
            // Several stops may share a code, and all are returned. No match answers 200 with an
            // empty list, not a 404.
            List<Object> stopInfo = new ArrayList<>();
            for (BusStop stop : agency.stops) {
                if (stop.code.equalsIgnoreCase(m.group(1))) {
                    stopInfo.add(obj("stop_id", stop.id, "agency_id", agency.code, "stop_code", stop.code, "stop_name", stop.name,
                            "stop_lat", stop.lat, "stop_lon", stop.lon, "location_type", "0", "stop_timezone", data.timeZone));
                }
            }
            return ok(Map.of("stopInfo", stopInfo));
        }
        return null;
    }

    private Map<String, Object> gtfsStop(Agency agency, BusStop stop, Integer sequence) {
        return obj("id", stop.id, "code", stop.code, "name", stop.name, "sequence", sequence, "lat", stop.lat, "lon", stop.lon,
                "routes", routesServing(agency, stop.id), "agencyId", agency.code);
    }

    private Reply dmArrivals(String agencyCode, String stopIds, long now) {
        // The rail agency is checked first and without regard to case, so its stop ids are read as
        // station codes rather than bus stops.
        if (agencyCode.equalsIgnoreCase(data.rail.agency)) {
            return ok(Map.of("arrivals", dmRailArrivals(stopIds, now)));
        }
        Integer agencyIndex = agencyIndex(agencyCode);
        if (agencyIndex == null) {
            return null;
        }
        List<Object> arrivals = new ArrayList<>();
        // Ids are trimmed, and an unknown stop id simply yields no arrivals.
        for (String stopId : stopIds.split(",")) {
            for (Object[] arrival : busArrivals(agencyIndex, stopId.trim(), now)) {
                BusTrip trip = (BusTrip) arrival[0];
                arrivals.add(obj("stopId", stopId.trim(), "routeId", routeOf(trip).id, "headsign", directionOf(trip).headsign,
                        "arrivalTime", String.valueOf(arrival[1]), "tripId", tripId(trip),
                        "vehicleInfo", obj("vehicle", obj("occupancyStatus", occupancy(trip), "vehicle", obj("id", vehicleId(trip))))));
            }
        }
        return ok(Map.of("arrivals", arrivals));
    }

    // ---- alerts, settings, weather ----

    private List<Object> wmataIncidents(boolean rail, long now) {
        List<Object> incidents = new ArrayList<>();
        for (Alert alert : data.alerts) {
            // Only active alerts from the "wmata" source are included. The rail call takes alerts
            // whose agency is the rail agency, and the bus call takes those whose agency is
            // "WMATA".
            if (!alert.source.equals("wmata") || !alert.active || !alert.agency.equals(rail ? data.rail.agency : "WMATA")) {
                continue;
            }
            Map<String, Object> incident = obj("IncidentID", alert.id, "IncidentType", alert.type, "Description", alert.message,
                    "DateUpdated", localTime(now - alert.minutesAgo * 60L));
            if (rail) {
                // For example, lines ["RD", "OR"] become "RD; OR;", with a trailing separator. Bus
                // incidents keep the list as an array.
                incident.put("LinesAffected", String.join("; ", alert.lines) + ";");
            } else {
                incident.put("RoutesAffected", alert.lines);
            }
            incidents.add(incident);
        }
        return incidents;
    }

    private List<Object> dmMessages(long now) {
        // Unlike incidents, every "feeds" alert is listed, inactive ones included with isActive
        // false. Line codes are joined by commas with no trailing separator.
        List<Object> messages = new ArrayList<>();
        for (Alert alert : data.alerts) {
            if (!alert.source.equals("feeds")) {
                continue;
            }
            messages.add(obj("id", alert.id, "message", alert.message, "type", alert.mode, "transitType", alert.type,
                    "linesAffected", String.join(",", alert.lines), "isActive", alert.active, "timestamp", localTime(now - alert.minutesAgo * 60L)));
        }
        return messages;
    }

    private Reply userSettings(String method, String id, HttpExchange exchange) throws IOException {
        // Without an id, only POST creates a record; any other method gives 404.
        if (id == null) {
            if (!method.equals("POST")) {
                return null;
            }
            JsonObject record = readJson(exchange);
            // Any id sent in the body is replaced, so ids always come from the server.
            record.addProperty("id", UUID.randomUUID().toString());
            settings.put(record.get("id").getAsString(), record);
            return ok(record);
        }
        switch (method) {
            case "HEAD":
            case "GET":
                // HEAD and GET share this branch. handle() then drops the body for HEAD, so HEAD
                // answers only 200 or 404.
                return settings.containsKey(id) ? ok(settings.get(id)) : null;
            case "PUT":
                if (!settings.containsKey(id)) {
                    return null;
                }
                // PUT replaces the whole record and does not merge it. The path id is written back
                // in, and an unknown id gives 404 before the body is read.
                JsonObject record = readJson(exchange);
                record.addProperty("id", id);
                settings.put(id, record);
                return ok(record);
            default:
                return null;
        }
    }

    private JsonObject readJson(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            // Gson returns null for an empty body, and that is turned into a 400 here. A body that
            // is not an object throws a JsonSyntaxException, which also becomes a 400.
            JsonObject record = gson.fromJson(reader, JsonObject.class);
            if (record == null) {
                throw new IllegalArgumentException("A JSON object body is required");
            }
            return record;
        }
    }

    private Reply weather(String zip, String units) {
        // Only the part before the first comma is matched, so "20001,us" looks up "20001".
        String code = zip == null ? "" : zip.split(",")[0].trim();
        Weather weather = data.weather.stream().filter(entry -> entry.zip.equals(code)).findFirst().orElse(null);
        if (weather == null) {
            return new Reply(404, obj("cod", "404", "message", "city not found"));
        }
        // Imperial stays in Fahrenheit, metric converts to Celsius, and anything else gives
        // Kelvin, OpenWeatherMap's default. For example, 68 °F gives 20 °C or 293.15 K. The value
        // is then rounded to two decimals.
        double temp = "imperial".equals(units) ? weather.tempF
                : "metric".equals(units) ? (weather.tempF - 32) * 5 / 9 : (weather.tempF - 32) * 5 / 9 + 273.15;
        int hour = LocalTime.now(zone).getHour();
        // The suffix is "d" from 06:00 to 18:59 local time and "n" otherwise.
        String icon = weather.icon + (hour >= 6 && hour < 19 ? "d" : "n");
        return ok(obj("weather", List.of(obj("main", weather.main, "description", weather.description, "icon", icon)),
                "main", obj("temp", Math.round(temp * 100) / 100.0), "name", weather.name, "cod", 200));
    }

    // ---- places ----

    private List<Object> places(String text) {
        // The text is quoted, so regex characters in it match literally. The comparison ignores
        // case, including non-ASCII letters.
        Pattern pattern = Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        List<Object> places = new ArrayList<>();
        for (Station station : data.rail.stations) {
            // A station whose twin's code sorts before its own is skipped. For example, with the
            // pair "A01"/"C01", only A01 is listed.
            boolean twinListed = station.together != null && !station.together.isEmpty() && station.together.compareTo(station.code) < 0;
            if (!twinListed && pattern.matcher(station.name).find()) {
                places.add(obj("id", station.code, "name", station.name, "lat", station.lat, "lon", station.lon));
            }
        }
        // Bus stops from every agency follow the stations, with no removal of duplicates.
        for (Agency agency : data.busAgencies) {
            for (BusStop stop : agency.stops) {
                if (pattern.matcher(stop.name).find()) {
                    places.add(obj("id", stop.id, "name", stop.name, "lat", stop.lat, "lon", stop.lon));
                }
            }
        }
        return places;
    }

    // ---- directions ----

    private static final double WALK_METRES_PER_MINUTE = 80;
    /**
     * The US locale gives "5:07PM", which clock() then lowercases to "5:07pm".
     */
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("h:mma", java.util.Locale.US);

    private Map<String, Object> directions(Map<String, String> query, long now) {
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        if (from == null || to == null) {
            return obj("routes", List.of(), "status", "INVALID_REQUEST");
        }
        // arrival_time wins whenever it is present. An absent time or "now" uses the request time,
        // and non-numeric text makes a 400.
        boolean arriving = query.containsKey("arrival_time");
        String asked = query.get(arriving ? "arrival_time" : "departure_time");
        long time = asked == null || asked.equals("now") ? now : Long.parseLong(asked);
        Station first = nearestStation(from);
        Station last = nearestStation(to);
        List<Object> steps = new ArrayList<>();
        long depart;
        long arrive;
        // Stations with the same name, such as a transfer pair, count as one place and lead to the
        // walking-only route.
        Object[] ride = first.name.equals(last.name) ? null : ride(first, last);
        if (ride == null) {
            long walk = walkSeconds(from, to);
            depart = arriving ? time - walk : time;
            arrive = depart + walk;
            steps.add(walk(from, to));
        } else {
            int lineIndex = (Integer) ride[0];
            int direction = (Integer) ride[1];
            List<String> stations = stationsInDirection(lineIndex, direction);
            int board = stations.indexOf((String) ride[2]);
            int alight = stations.indexOf((String) ride[3]);
            double[] boardAt = {first.lat, first.lon};
            double[] alightAt = {last.lat, last.lon};
            long walkBefore = walkSeconds(from, boardAt);
            long walkAfter = walkSeconds(alightAt, to);
            long offset = tripStart(new Train(lineIndex, direction, 0));
            long headway = headwaySeconds(lineIndex);
            // When departing, the ceiling picks the first trip that boards at or after the time
            // plus the walk. For example, with headway 600, offset 0, board index 2, step 120,
            // time 1000 and walk 300, (1300 − 240 + 599)/600 = 2, which boards at 1440. When
            // arriving, the floor picks the last trip that alights by the time minus the final
            // walk.
            long trip = arriving ? Math.floorDiv(time - walkAfter - offset - alight * stepSeconds(), headway)
                    : Math.floorDiv(time + walkBefore - offset - board * stepSeconds() + headway - 1, headway);
            Train train = new Train(lineIndex, direction, trip);
            long boards = tripStart(train) + board * stepSeconds();
            long alights = tripStart(train) + alight * stepSeconds();
            // The reported departure is shifted to the latest moment that still catches the train,
            // not the time asked for.
            depart = boards - walkBefore;
            arrive = alights + walkAfter;
            // A walk that rounds to 0 s is left out as a step, which happens only within about
            // two-thirds of a metre.
            if (walkBefore > 0) {
                steps.add(walk(from, boardAt));
            }
            // The station list runs from boarding to alighting inclusive. ride() chose the
            // direction so that boarding comes first.
            steps.add(rideStep(train, stations.subList(board, alight + 1), boards, alights));
            if (walkAfter > 0) {
                steps.add(walk(alightAt, to));
            }
        }
        // The leg spans from the shifted departure to the arrival, and its duration is their
        // difference in seconds.
        Map<String, Object> leg = obj("steps", steps, "departure_time", clock(depart), "arrival_time", clock(arrive),
                "duration", duration(arrive - depart), "start_location", location(from), "end_location", location(to));
        return obj("routes", List.of(obj("legs", List.of(leg), "warnings", List.of())), "status", "OK");
    }

    /** [line index, direction, boarding code, alighting code] of the first line serving both stations (or their transfer twins), or null. */
    private Object[] ride(Station from, Station to) {
        // Every combination of each station's code and twin is tried, with a null twin never
        // matching. The first line in data order that serves both wins, even if another line needs
        // fewer stops.
        for (int lineIndex = 0; lineIndex < data.rail.lines.size(); lineIndex++) {
            List<String> stations = data.rail.lines.get(lineIndex).stations;
            for (String a : new String[] {from.code, from.together}) {
                for (String b : new String[] {to.code, to.together}) {
                    if (stations.contains(a) && stations.contains(b)) {
                        // Direction 1 is used when the boarding station comes before the alighting
                        // one in line order, and direction 2 otherwise.
                        return new Object[] {lineIndex, stations.indexOf(a) < stations.indexOf(b) ? 1 : 2, a, b};
                    }
                }
            }
        }
        return null;
    }

    private Map<String, Object> walk(double[] from, double[] to) {
        // The instruction names the station or bus stop nearest the end point, and the polyline is
        // a straight two-point segment.
        return obj("travel_mode", "WALKING", "html_instructions", "Walk to " + placeNear(to),
                "duration", duration(walkSeconds(from, to)), "start_location", location(from), "end_location", location(to),
                "polyline", obj("points", encodePolyline(List.of(from, to))));
    }

    private Map<String, Object> rideStep(Train train, List<String> codes, long boards, long alights) {
        Line line = data.rail.lines.get(train.lineIndex());
        Station from = station(codes.get(0));
        Station to = station(last(codes));
        String headsign = destination(train).name;
        List<double[]> points = new ArrayList<>();
        // The polyline passes through every station ridden, and num_stops counts them without the
        // boarding station.
        codes.forEach(code -> points.add(new double[] {station(code).lat, station(code).lon}));
        return obj("travel_mode", "TRANSIT", "html_instructions", "Subway towards " + headsign,
                "duration", duration(alights - boards), "start_location", location(points.get(0)),
                "end_location", location(last(points)), "polyline", obj("points", encodePolyline(points)),
                "transit_details", obj("departure_stop", obj("name", from.name, "location", location(points.get(0))),
                        "arrival_stop", obj("name", to.name, "location", location(last(points))),
                        "departure_time", clock(boards), "arrival_time", clock(alights), "headsign", headsign,
                        "num_stops", codes.size() - 1, "line", obj("name", line.name + " Line", "short_name", line.code,
                                "color", "#" + line.color.toLowerCase(), "vehicle", obj("name", "Subway", "type", "SUBWAY"))));
    }

    private static double[] point(String text) {
        // Anything other than exactly two numeric parts gives null rather than an exception. For
        // example, "38.9,-77.0" becomes [38.9, -77.0].
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Station nearestStation(double[] point) {
        // With no stations this throws NoSuchElementException, which handle() turns into a 400.
        return data.rail.stations.stream().min(Comparator.comparingDouble(station -> metres(point, new double[] {station.lat, station.lon}))).orElseThrow();
    }

    /** The name of the station or bus stop nearest the point. */
    private String placeNear(double[] point) {
        // A bus stop replaces the station only when it is strictly closer. Ties keep the station
        // or the earlier stop.
        Station station = nearestStation(point);
        String name = station.name;
        double best = metres(point, new double[] {station.lat, station.lon});
        for (Agency agency : data.busAgencies) {
            for (BusStop stop : agency.stops) {
                if (metres(point, new double[] {stop.lat, stop.lon}) < best) {
                    best = metres(point, new double[] {stop.lat, stop.lon});
                    name = stop.name;
                }
            }
        }
        return name;
    }

    private static double metres(double[] a, double[] b) {
        double x = Math.toRadians(b[1] - a[1]) * Math.cos(Math.toRadians((a[0] + b[0]) / 2));
        double y = Math.toRadians(b[0] - a[0]);
        return Math.sqrt(x * x + y * y) * 6_371_000;
    }

    private static long walkSeconds(double[] from, double[] to) {
        // For example, 400 m at 80 m a minute takes 5 minutes, which is 300 s.
        return Math.round(metres(from, to) / WALK_METRES_PER_MINUTE * 60);
    }

    private static Map<String, Object> location(double[] point) {
        return obj("lat", point[0], "lng", point[1]);
    }

    private static Map<String, Object> duration(long seconds) {
        // The text shows at least "1 min" and rounds half up, so 89 s is "1 min" and 90 s is "2
        // mins". The value keeps the exact seconds.
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        return obj("text", minutes + (minutes == 1 ? " min" : " mins"), "value", seconds);
    }

    private Map<String, Object> clock(long epochSeconds) {
        // The text is the lowercased local clock time, alongside epoch seconds and the zone id.
        return obj("text", LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), zone).format(CLOCK).toLowerCase(),
                "value", epochSeconds, "time_zone", data.timeZone);
    }

    /** Google's encoded polyline: each coordinate's change in 1e-5 degrees, zig-zag signed, in 5-bit groups from '?'. */
    private static String encodePolyline(List<double[]> points) {
        // Deltas start from (0, 0), so the first point is encoded in full. For example, a delta of
        // 1 unit gives 2 and then 'A', and −1 gives ~(−2) = 1 and then '@'. A delta of 100 gives
        // 200, which splits into the groups 8 and 6 and so becomes "gE".
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            for (long value : new long[] {lat - lastLat, lng - lastLng}) {
                // Shifting left and inverting negatives makes every value non-negative, with the
                // sign carried in the lowest bit.
                long bits = value < 0 ? ~(value << 1) : value << 1;
                // Each 5-bit group except the last has 0x20 set to mark that more groups follow.
                while (bits >= 0x20) {
                    encoded.append((char) ((0x20 | (bits & 0x1f)) + 63));
                    bits >>= 5;
                }
                encoded.append((char) (bits + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    // ---- helpers ----

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    /** An ordered JSON object from key, value pairs; null values are left out of the output. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        // Arguments must alternate between String keys and values; an odd count throws. A repeated
        // key keeps its first position but takes the later value.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Matcher match(String regex, String input) {
        // The pattern must match the whole input, not just part of it. It is compiled anew on each
        // call.
        Matcher matcher = Pattern.compile(regex).matcher(input);
        return matcher.matches() ? matcher : null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        // For example, "a=1&b" gives {a: "1", b: ""}. A later duplicate key overwrites an earlier
        // one. The split limit keeps '=' inside values, and the decoder turns '+' into a space.
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        // No range check is made, so "25:10" gives 1510. trips() relies on this for service past
        // midnight. Text without a colon throws.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private String localTime(long epochSeconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), zone).format(LOCAL_TIME);
    }

    private static <T> T last(List<T> list) {
        // An empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }
}
