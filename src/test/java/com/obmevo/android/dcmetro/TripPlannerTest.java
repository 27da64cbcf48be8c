/*
 * Robolectric tests of the trip planner, reached from the drawer. They cover the form's origin and
 * destination checks, the directions request it sends, the route list with its header map, the
 * map's release, the stop-dot colours and the leave-at and arrive-by times. The request is read
 * back from MainActivity's log line and parsed with OkHttp's HttpUrl. The header map is fetched
 * anew with getMapAsync each time, because the header row is rebuilt. Tests that fix the Joda
 * clock have it reset to the system clock after each test.
 */
package com.obmevo.android.dcmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.dixonmobility.com.tripplanner.fragment.TripPlannerRouteDetailFragment;
import android.dixonmobility.com.tripplanner.models.googleDirections.Route;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elsarel.retrofitservicegenerator.StandInInterceptor;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class TripPlannerTest extends AppTest {

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private void openForm() {
        drawer("Trip Planner");
        // A prompt offering No thanks may appear on opening; it is dismissed only when present, so
        // the form is reachable.
        if (screen().contains("No thanks")) {
            tap("No thanks");
        }
    }

    /** Taps the field, types into the place search and picks the place named. */
    private void pick(String field, String query, String place) {
        tap(field);
        ((EditText) find("edit")).setText(query);
        Host.settle(1000);
        tap(place);
    }

    private void pickBoth() {
        pick("trip_planner_form_origin_text", "K ST NW", "K ST NW + 16TH ST NW");
        pick("trip_planner_form_destination_text", "rosslyn", "ROSSLYN METRO");
    }

    private void submit() {
        tap("trip_planner_form_submit2");
        Host.settle(1500);
    }

    /** The directions request MainActivity sent last. */
    private HttpUrl request() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MainActivity");
        // The log is read from the newest entry backwards, so after several submits the latest
        // request wins; the rest of the message must be a full URL.
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith("onFormSubmitted https:")) {
                return HttpUrl.get(logs.get(i).msg.substring("onFormSubmitted ".length()));
            }
        }
        throw new AssertionError("no directions request");
    }

    private GoogleMap routeMap() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) find("mapView")).getMapAsync(ready -> map[0] = ready);
        Host.settle(100);
        return map[0];
    }

    @Test
    public void theFormRefusesAMissingOriginAndAMissingDestination() {
        openForm();
        submit();
        assertEquals(context.getString(R.string.enter_starting_location), ShadowToast.getTextOfLatestToast());
        pick("trip_planner_form_origin_text", "K ST NW", "K ST NW + 16TH ST NW");
        submit();
        assertEquals(context.getString(R.string.enter_destination), ShadowToast.getTextOfLatestToast());
        assertTrue(screen().contains("K ST NW + 16TH ST NW"));
    }

    @Test
    public void aTripOpensItsStepsAndMapAndATappedStepFocusesTheMap() {
        openForm();
        pickBoth();
        submit();
        HttpUrl request = request();
        assertEquals("maps.googleapis.com", request.host());
        assertEquals("/maps/api/directions/json", request.encodedPath());
        // The origin and destination are the picked places' coordinates with five decimals, and
        // the mode is transit.
        assertEquals("38.90252,-77.03652", request.queryParameter("origin"));
        assertEquals("38.89621,-77.07163", request.queryParameter("destination"));
        assertEquals("transit", request.queryParameter("mode"));

        String screen = screen();
        for (String text : new String[]{"Walk to McPherson Square (4 mins)", "McPherson Square", "Orange Line towards Vienna", "3 stops to", "Rosslyn"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }
        String boards = ((TextView) find("trip_planner_step_time")).getText().toString();
        String alights = ((TextView) find("trip_planner_step_end_time")).getText().toString();
        assertTrue(boards + " " + alights, boards.matches("\\d{1,2}:\\d\\d[ap]m") && alights.matches("\\d{1,2}:\\d\\d[ap]m"));
        DateTimeFormatter clock = DateTimeFormat.forPattern("h:mma").withLocale(Locale.US);
        // Minutes are compared modulo 60, so an hour change still works: boarding at 9:58am and
        // alighting at 10:04am give (4 - 58 + 60) % 60 = 6.
        assertEquals(6, (clock.parseLocalTime(alights).getMinuteOfHour() - clock.parseLocalTime(boards).getMinuteOfHour() + 60) % 60);

        GoogleMap map = routeMap();
        // Four markers and three polylines: a walk, the ride with its four points, and the final
        // walk.
        assertEquals(4, map.getMarkers().size());
        List<Polyline> lines = map.getPolylines();
        assertEquals(3, lines.size());
        assertEquals(context.getColor(R.color.walking_color), lines.get(0).getColor());
        assertEquals(0xffed8b00, lines.get(1).getColor());
        assertEquals(4, lines.get(1).getPoints().size());
        CameraPosition whole = map.getCameraPosition();

        // tapping the ride's row; the header map is drawn again for every layout of the list, so it is looked up again
        tap("McPherson Square");
        CameraPosition step = routeMap().getCameraPosition();
        LatLng mcPherson = lines.get(1).getPoints().get(0);
        LatLng rosslyn = lines.get(1).getPoints().get(3);
        // The focused camera target is the midpoint of the ride's first and fourth points, within
        // 1e-5 degrees.
        assertEquals((mcPherson.latitude + rosslyn.latitude) / 2, step.target.latitude, 1e-5);
        assertEquals((mcPherson.longitude + rosslyn.longitude) / 2, step.target.longitude, 1e-5);
        tap("McPherson Square");
        // A second tap on the same row brings back the camera of the whole route.
        assertEquals(whole.toString(), routeMap().getCameraPosition().toString());

        ListView list = main().findViewById(R.id.planner_directions_list);
        // Scrolling to the last row brings the final walk, the destination row and the disclaimer
        // into view.
        list.setSelection(list.getCount() - 1);
        Host.settle(300);
        screen = screen();
        assertTrue(screen, screen.contains("Walk to ROSSLYN METRO (1 min)") && screen.contains("Final Destination")
                && screen.contains(context.getString(R.string.trip_planner_disclaimer)));
    }

    @Test
    public void aStepTappedBeforeTheMapIsReadyIsFocusedOnceItIs() throws Exception {
        openForm();
        pickBoth();
        // The click is made without settling, so the steps that build the list and the map can be
        // stepped through by hand.
        find("trip_planner_form_submit2").performClick();
        // the rows are laid out a task before the map they ask for is ready
        ListView list = null;
        // Main-looper tasks run one at a time, with 5 ms pauses, up to 2000 times, until the list
        // holds at least three rows.
        for (int i = 0; i < 2000 && (list == null || list.getChildCount() < 3); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
            list = main().findViewById(R.id.planner_directions_list);
        }
        // The ride row at position 2 is clicked before the map is ready, and the camera must still
        // end on the ride's midpoint.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Host.settle(300);
        GoogleMap map = routeMap();
        List<LatLng> ride = map.getPolylines().get(1).getPoints();
        assertEquals((ride.get(0).latitude + ride.get(3).latitude) / 2, map.getCameraPosition().target.latitude, 1e-5);
    }

    @Test
    public void aRebuiltOrClosedRouteMapIsReleased() {
        openForm();
        pickBoth();
        submit();
        MapView first = (MapView) find("mapView");
        // the header scrolled away and back is a new row, with a new map
        ListView list = main().findViewById(R.id.planner_directions_list);
        list.setSelection(list.getCount() - 1);
        Host.settle(300);
        // Scrolling to the end and back rebuilds the header with a new MapView; the first must be
        // destroyed, the second live, and back destroys the second.
        list.setSelection(0);
        Host.settle(300);
        MapView second = (MapView) find("mapView");
        assertNotSame(first, second);
        assertTrue(first.isDestroyed());
        assertFalse(second.isDestroyed());
        main().onBackPressed();
        Host.settle(500);
        assertTrue(second.isDestroyed());
    }

    /** The ring colour of the start dot of the list's row at this position. */
    private int ring(ListView list, int position) {
        // ListView children are only the rows on screen, so the child index is the position minus
        // the first visible position.
        View dot = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.trip_planner_start_point);
        Bitmap bitmap = Bitmap.createBitmap(dot.getWidth(), dot.getHeight(), Bitmap.Config.ARGB_8888);
        dot.draw(new Canvas(bitmap));
        // The pixel is read at the dot's horizontal middle, 2dp below its top.
        return bitmap.getPixel(dot.getWidth() / 2, (int) (2 * context.getResources().getDisplayMetrics().density));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRideOnALineWithNoColourAfterAnOrangeOneKeepsPlainStopDots() throws Exception {
        openForm();
        pickBoth();
        submit();
        // the same route with a second ride, on a line the answer gives no colour, after the orange one
        String body = new OkHttpClient.Builder().addInterceptor(StandInInterceptor.INSTANCE).build()
                .newCall(new Request.Builder().url(request()).build()).execute().body().string();
        JsonObject route = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("routes").get(0).getAsJsonObject();
        JsonArray steps = route.getAsJsonArray("legs").get(0).getAsJsonObject().getAsJsonArray("steps");
        JsonObject plain = steps.get(1).deepCopy().getAsJsonObject();
        plain.getAsJsonObject("transit_details").getAsJsonObject("line").remove("color");
        steps.set(2, plain);
        for (androidx.fragment.app.Fragment fragment : main().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TripPlannerRouteDetailFragment) {
                ((TripPlannerRouteDetailFragment) fragment).setRouteOption(new Gson().fromJson(route, Route.class));
            }
        }
        ListView list = main().findViewById(R.id.planner_directions_list);
        list.setSelection(2);
        Host.settle(300);
        // The coloured ride keeps its ring colour, and the colourless ride after it falls back to
        // the secondary text colour instead of taking the one before it.
        assertEquals(0xffed8b00, ring(list, 2));
        assertEquals(context.getColor(R.color.secondaryText), ring(list, 3));
    }

    private void when(String option) {
        tap("trip_planner_form_when_text");
        tap(option);
    }

    private void pickTime(int hour, int minute) {
        tap("trip_planner_dialog_when_time");
        ((RadialPickerLayout) find("time_picker")).setTime(new Timepoint(hour, minute));
        tap("ok");
    }

    private void pickDate(DateTime date) {
        tap("trip_planner_dialog_when_date");
        ((DatePickerDialog) main().getFragmentManager().findFragmentByTag("DatePickerDialog"))
                .onDayOfMonthSelected(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        tap("ok");
    }

    private long seconds(DateTime time) {
        // Epoch seconds, the unit in which departure_time and arrival_time are sent.
        return time.getMillis() / 1000;
    }

    @Test
    public void leaveAtArriveByAndLeaveNowReachTheRequestAsItsTime() {
        // The clock is fixed at 14:00:20 on the opening day; each case checks that the other time
        // parameter is absent.
        DateTime opened = new DateTime(2031, 5, 14, 14, 0, 20);
        DateTimeUtils.setCurrentMillisFixed(opened.getMillis());
        openForm();
        pickBoth();

        // a picked date and time
        when("Leave at");
        pickTime(9, 30);
        pickDate(opened.plusDays(3));
        tap("OK");
        assertTrue(screen().contains("Leaving"));
        submit();
        // Leave at 9:30 on a date three days later is sent as that moment.
        assertEquals(String.valueOf(seconds(new DateTime(2031, 5, 17, 9, 30))), request().queryParameter("departure_time"));
        assertNull(request().queryParameter("arrival_time"));
        main().onBackPressed();
        Host.settle(500);

        // arriving by a time already past today means tomorrow
        when("Arrive by");
        pickDate(opened);
        pickTime(13, 0);
        tap("OK");
        assertTrue(screen().contains("Arriving"));
        submit();
        // An arrival at 13:00 on the opening day is already past at 14:00:20, so the same time on
        // the next day is sent.
        assertEquals(String.valueOf(seconds(new DateTime(2031, 5, 15, 13, 0))), request().queryParameter("arrival_time"));
        assertNull(request().queryParameter("departure_time"));
        main().onBackPressed();
        Host.settle(500);

        // back to leaving now, minutes after the form opened: now, not the picked time nor tomorrow
        when("Leave now");
        tap("OK");
        // The clock moves after OK, so the time must be taken at submit: it reads 14:05:20 but
        // 14:05 is expected, so the seconds are dropped.
        DateTimeUtils.setCurrentMillisFixed(opened.plusMinutes(5).getMillis());
        submit();
        assertEquals(String.valueOf(seconds(new DateTime(2031, 5, 14, 14, 5))), request().queryParameter("departure_time"));
    }
}
