/*
 * Base class for Robolectric tests that talk to a local TransitStandIn server. The server starts
 * once per test class, and a system property under StandInInterceptor.SETTING carries its address;
 * after the class the property is cleared and the server stopped. Before each test the app is set
 * to deliver callbacks on the main thread. Result acts as every listener the requests take, and
 * its await idles the main looper until a loaded or error method fires. withNoServer swaps the
 * address to a closed port and restores it afterwards, and small stream helpers feed the
 * assertions.
 */
package com.elsarel.transitapis;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elsarel.retrofitservicegenerator.StandInInterceptor;
import com.elsarel.transitapis.model.BusStopPrediction;
import com.elsarel.transitapis.model.RailPrediction;
import com.elsarel.transitapis.model.Route;
import com.elsarel.transitapis.model.RouteDirection;
import com.elsarel.transitapis.model.Stop;
import com.elsarel.transitapis.model.TrainLine;
import com.elsarel.transitapis.model.TransitAlert;
import com.elsarel.transitapis.model.elsarel.DMLineStatusLine;
import com.elsarel.transitapis.model.elsarel.DMVehicleEntity;
import com.elsarel.transitapis.model.openweathermap.Weather;
import com.elsarel.transitapis.model.wmata.WmataStandardRoute;
import com.elsarel.transitapis.model.wmata.WmataTrainPosition;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.obmevo.android.dcmetro.Host;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import standin.TransitStandIn;

/** Runs the transit stand-in for each test class, points the app at it, and waits for listener results. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStandIn {

    /**
     * Static because it lives from BeforeClass to AfterClass and is shared by every test of the
     * class; withNoServer reads its port to restore the address.
     */
    private static TransitStandIn server;

    /**
     * Application from Robolectric's runtime, passed to every request as its context.
     */
    protected final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 lets the server take any free port; port() then reports the one it got.
        server = TransitStandIn.start(0);
        // The address requests are aimed at, stored under StandInInterceptor.SETTING for the whole
        // class.
        System.setProperty(StandInInterceptor.SETTING, "http://127.0.0.1:" + server.port());
    }

    @Before
    public void callbacksOnTheMainThreadAsOnADevice() throws Exception {
        // Set before each test to match awaitCall, which idles the main looper so that callbacks
        // queued there run.
        Host.deliverCallbacksOnMainThread();
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so a test body can call await
     * directly.
     */
    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the app pointed at a port of this machine where no server listens. */
    protected static void withNoServer(Steps steps) throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the system; closing the socket at the end of the
        // try leaves nothing listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The closed port replaces the server's address only for the duration of steps.
        System.setProperty(StandInInterceptor.SETTING, "http://127.0.0.1:" + closedPort);
        try {
            steps.run();
        } finally {
            // In finally so the server's address is restored even when steps throw or an assertion
            // fails, letting later tests in the class reach the server again.
            System.setProperty(StandInInterceptor.SETTING, "http://127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopStandIn() {
        // Cleared before stopping so no address of a stopped server stays behind for the next test
        // class.
        System.clearProperty(StandInInterceptor.SETTING);
        server.stop();
    }

    /**
     * Keeps order and duplicates, for comparisons against ordered lists such as LINES.
     */
    static <T, R> List<R> map(List<T> items, Function<T, R> field) {
        return items.stream().map(field).collect(Collectors.toList());
    }

    /**
     * Drops duplicates and order; used where only which values occur matters.
     */
    static <T, R> Set<R> set(List<T> items, Function<T, R> field) {
        return items.stream().map(field).collect(Collectors.toSet());
    }

    static void assertSortedByMinutes(List<Integer> minutes) {
        // Checks each adjacent pair is non-decreasing: equal values pass, and empty or
        // single-element lists pass trivially. For example [1, 3, 3, 7] passes while [2, 1] fails
        // on its second element. A null element throws on unboxing.
        for (int i = 1; i < minutes.size(); i++) {
            assertTrue("sorted by minutes: " + minutes, minutes.get(i - 1) <= minutes.get(i));
        }
    }

    /** Any of the app's listeners: keeps what the loaded method gets, or the error method's text. */
    @SuppressWarnings("unchecked")
    static final class Result<T> implements TransitApiService.BusRoutesListener, TransitApiService.RailLinesListener,
            TransitApiService.BusStopsListener, TransitApiService.TrainPositionsListener,
            TransitApiService.BusRouteDetailsListener, TransitApiService.StandardCircuitRoutesListener,
            TransitApiService.BusStopPredictionsListener, TransitApiService.RailStationPredictionsListener,
            TransitApiService.BusStopScheduleListener, TransitApiService.AlertsListener,
            TransitApiService.WeatherListener, TransitApiService.VehiclesListener,
            TransitApiService.LineStatusesListener {

        /**
         * Written by the loaded or error methods and read by the polling loop; volatile so a write
         * from another thread becomes visible to it.
         */
        private volatile Object value;
        private volatile String error;

        /**
         * A loaded call with null leaves value null, so awaitCall keeps waiting and fails after 10
         * s.
         */
        private void loaded(Object loaded) { value = loaded; }

        private void failed(String message) { error = message; }

        /** Idles the main looper until the listener is called (at most 10 s); fails on the error method. */
        T await() throws InterruptedException {
            awaitCall();
            if (error != null) {
                fail("listener error: " + error);
            }
            // Unchecked cast: the caller's T must match what the listener method delivered, or the
            // mismatch shows up later as a ClassCastException where the caller uses the value.
            return (T) value;
        }

        /**
         * Counterpart of await for tests that expect failure: it fails if the loaded method was
         * called, and otherwise returns the error text.
         */
        String awaitError() throws InterruptedException {
            awaitCall();
            if (error == null) {
                fail("expected the error method, got " + value);
            }
            return error;
        }

        private void awaitCall() throws InterruptedException {
            // Deadline 10 000 ms from now, checked on each pass.
            long end = System.currentTimeMillis() + 10_000;
            while (value == null && error == null && System.currentTimeMillis() < end) {
                // Runs whatever is queued on the main looper, where listener calls are delivered,
                // then sleeps 10 ms so background work can progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Checked again after the loop so that a timeout fails instead of returning null.
            if (value == null && error == null) {
                fail("no listener call within 10 s");
            }
        }

        /**
         * Each loaded method stores its argument and each error method its message. One Result
         * serves one request, since the first call already ends the wait.
         */
        @Override public void onRoutesLoaded(List<Route> routes) { loaded(routes); }
        @Override public void onRoutesError(String e) { failed(e); }
        @Override public void onRailLinesLoaded(List<TrainLine> lines) { loaded(lines); }
        @Override public void onRailLinesError(String e) { failed(e); }
        @Override public void onBusStopsLoaded(List<Stop> stops) { loaded(stops); }
        @Override public void onBusStopsError(String e) { failed(e); }
        @Override public void onTrainPositionsLoaded(List<WmataTrainPosition> positions) { loaded(positions); }
        @Override public void onTrainPositionsError(String e) { failed(e); }
        @Override public void onRouteDetailsLoaded(List<RouteDirection> directions) { loaded(directions); }
        @Override public void onRouteDetailsError(String e) { failed(e); }
        @Override public void onStandardCircuitRoutesLoaded(List<WmataStandardRoute> routes) { loaded(routes); }
        @Override public void onStandardCircuitRoutesError(String e) { failed(e); }
        @Override public void onBusPredictionsLoaded(List<BusStopPrediction> predictions) { loaded(predictions); }
        @Override public void onBusPredictionsError(String e) { failed(e); }
        @Override public void onRailPredictionsLoaded(List<RailPrediction> predictions) { loaded(predictions); }
        @Override public void onRailPredictionsError(String e) { failed(e); }
        @Override public void onBusScheduleLoaded(List<BusStopPrediction> schedule) { loaded(schedule); }
        @Override public void onBusScheduleError(String e) { failed(e); }
        @Override public void onAlertsLoaded(List<TransitAlert> alerts) { loaded(alerts); }
        @Override public void onAlertsError(String e) { failed(e); }
        @Override public void onWeatherLoaded(Weather weather) { loaded(weather); }
        @Override public void onWeatherError(String e) { failed(e); }
        @Override public void onVehiclesLoaded(List<DMVehicleEntity> vehicles) { loaded(vehicles); }
        @Override public void onVehiclesError(String e) { failed(e); }
        @Override public void onLineStatusesLoaded(List<DMLineStatusLine> lines) { loaded(lines); }
        @Override public void onLineStatusesError(String e) { failed(e); }
    }
}
