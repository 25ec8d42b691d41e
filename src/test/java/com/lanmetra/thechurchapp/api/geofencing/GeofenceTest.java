/*
 * Tests geofence handling from the broadcast to the trigger state. A transition broadcast makes
 * the receiver schedule GeofenceIntentService, that service marks each named trigger fired, and an
 * error event fires nothing. EventDispatcher.handleTrigger follows each trigger's repeat and
 * expiry rules. Triggers live on the current ApplicationInstance, which the tests share, so each
 * test first resets their state.
 */
package com.lanmetra.thechurchapp.api.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.lanmetra.thechurchapp.dataObjects.TriggerData;
import com.lanmetra.thechurchapp.dataObjects.TriggerState;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.EventDispatcher;
import java.util.ArrayList;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetTriggers() {
        // Clears the state and expiry that an earlier test may have changed.
        for (TriggerData trigger : ApplicationInstance.getCurrentInstance().triggers) {
            trigger.state = TriggerState.NONE;
            trigger.expiredAt = null;
        }
    }

    private static TriggerData trigger(String id) {
        for (TriggerData trigger : ApplicationInstance.getCurrentInstance().triggers) {
            if (trigger.identifier.equals(id)) return trigger;
        }
        // An unknown id fails the test with that id as the message.
        throw new AssertionError(id);
    }

    private static Intent transition(String... requestIds) {
        ArrayList<byte[]> geofences = new ArrayList<>();
        for (String id : requestIds) {
            // Each entry is a complete enter geofence; only the request id differs between
            // entries.
            Geofence geofence = new Geofence.Builder().setRequestId(id).setCircularRegion(47.6, -122.3, 100)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
            // Stored as serialised bytes in an ArrayList, the form the geofence list extra holds.
            geofences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
        }
        // Imitates a Play services transition intent: an enter transition and the geofences that
        // crossed it.
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
    }

    @Test
    public void aTransitionBroadcastEnqueuesTheServiceWhichFiresEachTrigger() {
        Intent broadcast = transition("welcome", "service-times")
                .setComponent(new ComponentName(context, GeofenceBroadcastReceiver.class));
        context.sendBroadcast(broadcast);
        // The broadcast is delivered on the main looper, so idling runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job with id 1 shows the receiver enqueued GeofenceIntentService.
        assertEquals(GeofenceIntentService.class.getName(), scheduler.getPendingJob(1).getService().getClassName());

        // The work is run by hand with a fresh intent that carries the same extras.
        Robolectric.buildService(GeofenceIntentService.class).create().get().onHandleWork(transition("welcome", "service-times"));
        assertEquals(TriggerState.FIRED, trigger("welcome").state);
        assertEquals(TriggerState.FIRED, trigger("service-times").state);
    }

    @Test
    public void anErrorEventFiresNothing() {
        // With the error extra present the event is treated as an error, so the trigger stays
        // NONE.
        Intent error = transition("welcome").putExtra("gms_error_code", 1000);
        Robolectric.buildService(GeofenceIntentService.class).create().get().onHandleWork(error);
        assertEquals(TriggerState.NONE, trigger("welcome").state);
    }

    @Test
    public void triggersFollowExpiryAndRepeats() {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // The first call fires welcome and the second is refused, so welcome fires only once.
        assertTrue(dispatcher.handleTrigger("welcome"));
        assertFalse(dispatcher.handleTrigger("welcome"));
        // service-times fires both times, so it may repeat; an unknown id never fires.
        assertTrue(dispatcher.handleTrigger("service-times"));
        assertTrue(dispatcher.handleTrigger("service-times"));
        assertFalse(dispatcher.handleTrigger("unknown"));

        // An expiry one second in the past stops even a repeating trigger from firing.
        trigger("service-times").expiredAt = new Date(System.currentTimeMillis() - 1000);
        assertFalse(dispatcher.handleTrigger("service-times"));
    }
}
