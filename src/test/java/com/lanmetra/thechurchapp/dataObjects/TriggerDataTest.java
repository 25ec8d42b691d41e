/*
 * Checks that the Gson built by TriggerData.createGsonBuilder fills the very TriggerData that
 * built it instead of creating a new one. JSON fields overwrite that instance, and fields missing
 * from the JSON leave it as it was.
 */
package com.lanmetra.thechurchapp.dataObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import org.junit.Test;

public class TriggerDataTest {
    @Test
    public void fillsTheSameInstanceFromJson() {
        TriggerData trigger = new TriggerData();
        TriggerData read = trigger.createGsonBuilder().create().fromJson(
                "{\"id\":\"welcome\",\"state\":\"fired\",\"type\":\"geofence\",\"expiredAt\":\"2026-01-02T03:04:05Z\",\"repeats\":true}",
                TriggerData.class);
        // Getting the same reference back is what lets the asserts below read trigger instead of
        // read.
        assertSame(trigger, read);
        assertEquals("welcome", trigger.identifier);
        // The lowercase "fired" in the JSON must map to the FIRED constant.
        assertEquals(TriggerState.FIRED, trigger.state);
        assertEquals("geofence", trigger.type);
        // The ISO instant with a trailing Z is expected to be parsed as UTC into exactly these
        // epoch milliseconds.
        assertEquals(new Date(1767323045000L), trigger.expiredAt);
        assertTrue(trigger.repeats);
    }

    @Test
    public void missingFieldsKeepTheirValues() {
        TriggerData trigger = new TriggerData();
        trigger.type = "beacon";
        trigger.createGsonBuilder().create().fromJson("{\"id\":\"x\"}", TriggerData.class);
        assertEquals("x", trigger.identifier);
        assertEquals("beacon", trigger.type);
        // Neither the test nor the JSON sets state, so NONE is the value a fresh TriggerData
        // already holds.
        assertEquals(TriggerState.NONE, trigger.state);
        assertNull(trigger.expiredAt);
    }
}
