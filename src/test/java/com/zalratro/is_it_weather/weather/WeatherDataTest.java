/*
 * Robolectric tests of the weather cache and of the hot and cold checks. The first test writes
 * entries built by entry through WeatherDataDbAdapter and reads them back; the second checks that
 * the temperature thresholds are inclusive. The adapter is opened before use and cleared before
 * the writes, so the counts see only this test's rows.
 */
package com.zalratro.is_it_weather.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {

    @Test
    public void cacheKeepsTheNewestCurrentEntryAndTheForecast() throws Exception {
        WeatherDataDbAdapter db = new WeatherDataDbAdapter(RuntimeEnvironment.getApplication()).open();
        db.clear();
        db.createEntry(entry(true, 40f, "800"));
        // Both current entries have the same datetime, so the pause puts their inserts at least 5
        // ms apart; the later one, at -10, is expected back as the current entry.
        Thread.sleep(5);
        db.createEntry(entry(true, -10f, "600,701"));
        // A forecast entry with an empty code string: it is expected to be the only forecast row
        // and not to replace the current entry.
        db.createEntry(entry(false, -12f, ""));

        WeatherData current = db.getCurrentEntry();
        assertEquals(-10f, current.getTemp(), 0.001f);
        // The comma-joined condition codes are expected to come back unchanged.
        assertEquals("600,701", current.getConditionCodesAsString());
        assertEquals(1.5f, current.getSnowVolume(), 0.001f);
        assertEquals("metric", current.getTempUnits());
        assertEquals(1, db.getForecastEntries().size());
        assertFalse(db.getForecastEntries().get(0).isCurrent());

        db.clear();
        // An empty cache gives null for the current entry but an empty list, not null, for the
        // forecast.
        assertNull(db.getCurrentEntry());
        assertTrue(db.getForecastEntries().isEmpty());
        db.close();
    }

    @Test
    public void hotAndColdFloorsAreReached() {
        // Both checks include the threshold: 30 is hot for a floor of 30 but not for 31, and cold
        // for a limit of 30 but not for 29.
        WeatherData entry = new WeatherData();
        entry.setTemp(30f);
        assertTrue(entry.isItHot(30));
        assertFalse(entry.isItHot(31));
        assertTrue(entry.isItCold(30));
        assertFalse(entry.isItCold(29));
    }

    /**
     * Every entry shares the same datetime, units and snow volume, so the tests tell entries apart
     * only by the current flag, the temperature and the codes.
     */
    private static WeatherData entry(boolean current, float temp, String codes) {
        WeatherData entry = new WeatherData();
        entry.setCurrent(current);
        entry.setDatetime(1700000000L);
        entry.setTemp(temp);
        entry.setTempUnits("metric");
        entry.setSnowVolume(1.5f);
        entry.setConditionCodeFromString(codes);
        return entry;
    }
}
