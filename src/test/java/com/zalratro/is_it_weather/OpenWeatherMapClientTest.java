/*
 * Runs OpenWeatherMapClient against WeatherServiceStub through Host's proxy setup. It checks the
 * parsing of current and forecast answers, the not-found and unreachable cases, the need for a
 * current call before a forecast, and the condition flag groups. Each test gets a new stub built
 * from four data lines and a client configured from the app's resources, and the stub is stopped
 * afterwards.
 */
package com.zalratro.is_it_weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.maps.model.LatLng;
import com.zalratro.is_it_weather.weather.WeatherData;
import com.zalratro.is_it_weather.weather.WeatherDataUnavailable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import openweathermap.WeatherServiceStub;

@RunWith(RobolectricTestRunner.class)
public class OpenWeatherMapClientTest {
    private static final LatLng CAIRO = new LatLng(30.05, 31.23);

    private WeatherServiceStub service;
    private OpenWeatherMapClient client;

    @Before
    public void setUp() throws Exception {
        // One place line and three day lines. The asserts below expect the place line to give
        // Cairo's current weather, including its codes "800 701", and the day lines to give the
        // forecast.
        service = Host.weatherService(Host.places(
                "place, Cairo, EG, 30.04, 31.24, 313.15, 310.15, 315.15, 20, 1010, 3, 90, 0, 0, 0, 800 701, Clear, clear sky",
                "day, 0, 300.15, 295.15, 305.15, 293.15, 299.15, 294.15, 30, 1011, 2, 80, 10, 0, 0, 800, Clear, clear sky",
                "day, 1, 303.15, 296.15, 306.15, 294.15, 300.15, 295.15, 30, 1011, 2, 80, 10, 2.5, 0, 500, Rain, light rain",
                "day, 2, 305.15, 297.15, 307.15, 295.15, 301.15, 296.15, 30, 1011, 2, 80, 10, 0, 0, 800, Clear, clear sky"));
        client = new OpenWeatherMapClient(RuntimeEnvironment.getApplication().getResources());
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void currentWeatherInTheAskedUnits() throws Exception {
        // The same point is asked in two unit systems. The asserts expect 40 in metric and 104 in
        // imperial, so the units reach the service and the client keeps its number unchanged.
        WeatherData metric = client.getCurrent(CAIRO, "metric");
        assertTrue(metric.isInitialized());
        assertTrue(metric.isCurrent());
        assertEquals("Cairo", metric.getCity());
        assertEquals("metric", metric.getTempUnits());
        assertEquals(40f, metric.getTemp(), 0.01f);
        assertEquals("800,701", metric.getConditionCodesAsString());
        assertEquals("clear sky", metric.getDescription());
        assertEquals(104f, client.getCurrent(CAIRO, "imperial").getTemp(), 0.01f);
    }

    @Test
    public void noPlaceNearIsNotFoundAndNoServiceIsUnavailable() throws Exception {
        // Going by the test's name, the stub has no place near this point and answers 404, which
        // yields an entry with datetime 0 rather than an exception.
        assertFalse(client.getCurrent(new LatLng(-30, 120), "metric").isInitialized());
        // With the stub stopped the connection fails, and the IOException must surface as
        // WeatherDataUnavailable.
        service.stop();
        try {
            client.getCurrent(CAIRO, "metric");
            fail();
        } catch (WeatherDataUnavailable expected) {
        }
    }

    @Test
    public void forecastAtTheLastPointAfterTheCurrentEntry() throws Exception {
        try {
            // A fresh client has no lastPoint, so a forecast before any getCurrent must fail.
            client.getForecast("3", "metric", 0);
            fail();
        } catch (WeatherDataUnavailable expected) {
        }
        client.getCurrent(CAIRO, "metric");
        // The current entry's time is set 43200 seconds (twelve hours) past now, in seconds, so
        // getForecast drops any day at or before it.
        int current = (int) (System.currentTimeMillis() / 1000 + 43200);
        List<WeatherData> days = client.getForecast("3", "metric", current);
        // Of three days asked, two are expected to remain after that mark. The first one kept
        // carries the day line with tempDay 30, rain 2.5 and code 500.
        assertEquals(2, days.size());
        assertFalse(days.get(0).isCurrent());
        assertEquals(30f, days.get(0).getTempDay(), 0.01f);
        assertEquals(2.5f, days.get(0).getRainVolume(), 0.01f);
        assertEquals("500", days.get(0).getConditionCodesAsString());
        // Asking for two days with the same mark leaves one, so cnt limits the days before the
        // time filter drops any.
        assertEquals(1, client.getForecast("2", "metric", current).size());
    }

    @Test
    public void conditionFlagsFromTheCodeGroups() {
        assertFlags("200", true, false, false);
        assertFlags("301", true, false, false);
        assertFlags("511", true, false, false);
        // 611 falls in group 6 and 962 is matched exactly, so one entry can be snowing and
        // hurricane at once without raining.
        assertFlags("611,962", false, true, true);
        assertFlags("902", false, false, true);
        // Groups 7 and 8 set no flag.
        assertFlags("701,800", false, false, false);
        // A null entry must return without throwing.
        client.setConditionFlags(null);
    }

    private void assertFlags(String codes, boolean raining, boolean snowing, boolean hurricane) {
        WeatherData entry = new WeatherData();
        entry.setConditionCodeFromString(codes);
        client.setConditionFlags(entry);
        assertEquals(codes + " raining", raining, entry.isRaining());
        assertEquals(codes + " snowing", snowing, entry.isSnowing());
        assertEquals(codes + " hurricane", hurricane, entry.isHurricane());
    }
}
