/*
 * Checks alerts, DM messages, weather and the app-settings calls against exact expected values.
 * Each listener-based call reports to a Result, and the test reads the delivered value with await,
 * or the error text with awaitError. context, map, set and withNoServer come from WithStandIn. The
 * settings test instead calls TransitApiInterface directly with execute, in the order create,
 * check, update, read, each step using the id from the first.
 */
package com.elsarel.transitapis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elsarel.retrofitservicegenerator.ServiceGenerator;
import com.elsarel.transitapis.model.AppSettings.AppSettings;
import com.elsarel.transitapis.model.TransitAlert;
import com.elsarel.transitapis.model.openweathermap.Weather;
import com.elsarel.transitapis.transitservice.TransitService;

import org.junit.Test;

import java.util.List;
import java.util.Set;

import retrofit2.Response;

public class AlertsWeatherSettingsTest extends WithStandIn {

    /**
     * Builds a WMATA service of the given transit type, so the rail and bus alerts come from
     * services that differ only in that type.
     */
    private static TransitService wmata(TransitService.TransitType type) {
        return new TransitService("WMATA", TransitService.ApiType.WMATA, type, "key", "wmata", 0, "BF0D3E", "FFFFFF");
    }

    @Test
    public void railAndBusAlertsAreTheActiveIncidentsWithTheirLines() throws Exception {
        Result<List<TransitAlert>> rail = new Result<>();
        wmata(TransitService.TransitType.RAIL).getRailAlerts(rail, context);
        List<TransitAlert> railAlerts = rail.await();
        // Exactly one rail alert, id 101, is expected, and it affects only line RD.
        assertEquals(List.of("101"), map(railAlerts, TransitAlert::getId));
        assertEquals(List.of("RD"), railAlerts.get(0).getRoutesAffected());
        assertTrue(railAlerts.get(0).getDescription().contains("Grosvenor"));

        Result<List<TransitAlert>> bus = new Result<>();
        wmata(TransitService.TransitType.BUS).getBusAlerts(bus, context);
        List<TransitAlert> busAlerts = bus.await();
        assertEquals(List.of("201"), map(busAlerts, TransitAlert::getId));
        assertEquals(List.of("38B"), busAlerts.get(0).getRoutesAffected());
        // The bus alert must carry a date; its value isn't compared.
        assertNotNull(busAlerts.get(0).getDate());
    }

    @Test
    public void dmMessagesAreFilteredByMode() throws Exception {
        Result<List<TransitAlert>> result = new Result<>();
        TransitApiService.getDMMessages(result, context, "bus");
        List<TransitAlert> alerts = result.await();

        // Mode bus must yield messages 202 and 301 in that order, the first naming routes S2 and
        // 10A; since the type set equals Delay alone, every returned message has that type.
        assertEquals(List.of("202", "301"), map(alerts, TransitAlert::getId));
        assertEquals(List.of("S2", "10A"), alerts.get(0).getRoutesAffected());
        assertEquals(Set.of("Delay"), set(alerts, TransitAlert::getType));
    }

    @Test
    public void weatherForAZipInFahrenheit() throws Exception {
        Result<Weather> result = new Result<>();
        TransitApiService.getCurrentWeather(result, context, "22201", "key");
        Weather weather = result.await();

        // The temperature is compared as a double within 0.01 of 74.5.
        assertEquals(74.5, weather.getMain().getTemp(), 0.01);
        assertEquals("Clear", weather.getWeather().get(0).getMain());
        // Only the first two characters of the icon code are checked, so its ending may vary.
        assertTrue(weather.getWeather().get(0).getIcon().startsWith("01"));
    }

    @Test
    public void settingsAreCreatedCheckedUpdatedAndRead() throws Exception {
        TransitApiInterface service = ServiceGenerator.createServiceWithoutContext(TransitApiInterface.class);
        AppSettings settings = new AppSettings();
        settings.setDeviceToken("token-1");
        settings.setRailAlerts(true);
        // The POST returns the stored settings with a new id, which every later call in this test
        // uses.
        String id = service.postAppSettings(settings).execute().body().getId();
        assertNotNull(id);

        assertTrue(service.checkAppSettings(id).execute().isSuccessful());
        // A different id, PENDING, must give a non-successful response.
        assertFalse(service.checkAppSettings("PENDING").execute().isSuccessful());

        settings.setDeviceToken("token-2");
        settings.setRailAlerts(false);
        settings.setBusAlerts(true);
        // The PUT changes the token and both alert flags, and the response must keep the same id.
        Response<AppSettings> put = service.putAppSettings(id, settings).execute();
        assertEquals(id, put.body().getId());

        // The GET must return the PUT's values, not the POST's: token-2, bus alerts on, rail
        // alerts off.
        AppSettings read = service.getAppSettings(id).execute().body();
        assertEquals("token-2", read.getDeviceToken());
        assertTrue(read.isBusAlerts());
        assertFalse(read.isRailAlerts());
    }

    @Test
    public void anUnreachableServerGivesTheListenerANetworkFailure() throws Exception {
        withNoServer(() -> {
            Result<List<TransitAlert>> result = new Result<>();
            // The call must end in the listener's error path with the exact text Network failure.
            // rather than with a result.
            TransitApiService.getDMMessages(result, context, "rail");
            assertEquals("Network failure.", result.awaitError());
        });
    }
}
