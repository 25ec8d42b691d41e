package com.lanmetra.util;

import android.util.Log;
import com.lanmetra.thechurchapp.dataObjects.TriggerData;
import com.lanmetra.thechurchapp.dataObjects.TriggerState;
import java.util.Date;

/**
 * Fires the app's triggers, as its configuration lists them, by their identifiers.
 */
public class EventDispatcher {
    private static final String TAG = "EventDispatcher";
    private static final EventDispatcher instance = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return instance;
    }

    /**
     * Fires the trigger with this identifier, unless it has expired, or has fired already and
     * does not repeat.
     * @return true if the trigger fired
     */
    public synchronized boolean handleTrigger(String identifier) {
        // The method is synchronized, so the checks and the FIRED update below happen as one step.
        TriggerData trigger = findTrigger(identifier);
        if (trigger == null) {
            Log.w(TAG, "Unknown trigger " + identifier);
            return false;
        }
        // A trigger whose expiry is exactly now still fires, as before() is strict.
        if (trigger.expiredAt != null && trigger.expiredAt.before(new Date())) {
            Log.d(TAG, "Trigger expired: " + identifier);
            return false;
        }
        if (trigger.state == TriggerState.FIRED && !trigger.repeats) {
            Log.d(TAG, "Trigger already fired: " + identifier);
            return false;
        }
        // A repeating trigger passes here on every call and fires each time.
        trigger.state = TriggerState.FIRED;
        Log.i(TAG, String.format("Trigger %s (%s) fired", identifier, trigger.type));
        return true;
    }

    private TriggerData findTrigger(String identifier) {
        ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
        if (instance.triggers != null) {
            for (TriggerData trigger : instance.triggers) {
                // The first trigger with this identifier wins; later duplicates are never reached.
                if (StringHelper.areEqual(trigger.identifier, identifier)) {
                    return trigger;
                }
            }
        }
        return null;
    }
}
