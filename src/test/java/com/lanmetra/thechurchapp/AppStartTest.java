/*
 * Drives the launch path under Robolectric. It builds the splash activity, moves the main looper
 * clock on by the splash delay, and checks that the splash starts HandlerActivity and finishes. It
 * then builds the home activity from that delivered intent and gathers the visible text of the
 * list rows.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.lanmetra.TestSupport;
import com.subsplashconsulting.s_H9JZV7.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher, as the README's start command does, and prints what the
 * splash and then the home screen hold.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsSplashThenHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idle runs only work due now, without moving the clock, so the splash delay has not yet
        // passed when the views are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Splash: logo " + visible(splash.findViewById(R.id.launch_logo))
                + ", spinner " + visible(splash.findViewById(R.id.splash_spinner)));

        // Moving the clock on by SPLASH_MS lets the delayed start of the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_MS));
        // Sent through a parcel, so the home screen reads its extras as it would after a real
        // start.
        Intent next = TestSupport.delivered(shadowOf(splash).getNextStartedActivity());
        assertEquals(HandlerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HandlerActivity home = Robolectric.buildActivity(HandlerActivity.class, next).setup().get();
        // Gives posted loading and list layout 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = (ListView) home.findViewById(R.id.table_list);
        StringBuilder rows = new StringBuilder();
        // Only rows the ListView holds as child views are read, meaning those it has laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            collectText(list.getChildAt(i), rows);
        }
        System.out.println("Home: " + rows);
        // Passes only if one of the rows shown has this text.
        assertTrue(rows.toString().contains("About us"));
    }

    private static String visible(View view) {
        // INVISIBLE and GONE both count as hidden.
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static void collectText(View view, StringBuilder out) {
        // Only the TextView's own visibility is checked. For example, a row with "About us" and an
        // empty alternative text view adds "[About us] ".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
