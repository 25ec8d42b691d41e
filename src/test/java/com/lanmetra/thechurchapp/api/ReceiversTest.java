/*
 * Exercises the broadcast receivers and the work they hand on. A push broadcast schedules
 * PushIntentService, and that service posts a notification from the title and message extras. A
 * token refresh posts the device to a local test server only while push is on. Install referrer
 * broadcasts are passed on to CampaignTrackingReceiver, and only an accepted campaign queues a
 * handler that the next splash screen opens.
 */
package com.lanmetra.thechurchapp.api;

import static com.lanmetra.TestSupport.await;
import static com.lanmetra.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanmetra.TestSupport;
import com.lanmetra.thechurchapp.HandlerActivity;
import com.lanmetra.thechurchapp.SplashActivity;
import com.lanmetra.thechurchapp.handlers.browser.BrowserHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ApplicationInstance;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPushBroadcastEnqueuesTheServiceWhichShowsTheMessage() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Sunday").putExtra("message", "Service at ten");
        final AtomicInteger result = new AtomicInteger();
        // The explicit component limits delivery to this receiver. The initial code is 0, so
        // reading RESULT_OK in the final receiver shows the push receiver set it.
        context.sendOrderedBroadcast(new Intent(push).setComponent(new ComponentName(context, PushBroadcastReceiver.class)), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result.set(getResultCode());
                    }
                }, null, 0, null, null);
        // Ordered broadcasts are delivered on the main looper, so it is idled before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, result.get());
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job with id 0 shows the receiver enqueued the service's work under that id.
        assertEquals(PushIntentService.class.getName(), scheduler.getPendingJob(0).getService().getClassName());

        // The work is run by hand with the same extras as the broadcast.
        Robolectric.buildService(PushIntentService.class).create().get().onHandleWork(push);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sunday", shadowOf(shown).getContentTitle().toString());
        assertEquals("Service at ten", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void aTokenRefreshRegistersTheDeviceOnlyWithPushOn() throws Exception {
        ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
        // Saved so that the finally block puts back the configured address for later tests.
        String configured = instance.pushRegistrationUrl;
        // try-with-resources stops the server before the finally block runs.
        try (final TestSupport.Server server = new TestSupport.Server().on("/devices", text(200, "ok"))) {
            instance.pushRegistrationUrl = server.url("/devices");
            FirebaseDeviceTokenService service = Robolectric.buildService(FirebaseDeviceTokenService.class).create().get();
            // The first refresh, with push off, must send nothing; the second, with push on, must
            // send exactly one request.
            instance.pushEnabled = false;
            service.onTokenRefresh();
            instance.pushEnabled = true;
            service.onTokenRefresh();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !server.requests.isEmpty();
                }
            });
            // A short extra wait, so that a second request, if one were sent, arrives before the
            // count is checked.
            Thread.sleep(100);
            assertEquals(1, server.requests.size());
            assertEquals("POST", server.requests.get(0).method);
            // Gson writes the property without spaces, so this exact substring matches the JSON
            // that registerDevice posts.
            assertTrue(server.requests.get(0).body.contains("\"token\":\"" + FirebaseInstanceId.getInstance().getToken() + "\""));
        } finally {
            instance.pushRegistrationUrl = configured;
        }
    }

    private void sendReferrer(String referrer) {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer)
                .setComponent(new ComponentName(context, SapCampaignTrackingReceiver.class)));
        // Idled so the receiver has finished before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String handlerContent(String url) {
        String json = "{\"type\":\"internalBrowser\",\"contentUri\":\"" + url + "\"}";
        // URL_SAFE uses - and _ in place of + and /, NO_PADDING drops trailing =, and NO_WRAP adds
        // no newlines, so the value fits in the referrer query as it is.
        return Base64.encodeToString(json.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private Intent nextScreenOpened() {
        // A fresh splash for each call; the result is the intent it started during setup, or null
        // if it started none.
        SplashActivity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aLanmetraCampaignQueuesItsHandlerOnce() {
        String referrer = "utm_source=lanmetra&utm_content=" + handlerContent("http://127.0.0.1/welcome");
        sendReferrer(referrer);
        // The referrer is passed on unchanged to CampaignTrackingReceiver.
        assertEquals(referrer, CampaignTrackingReceiver.lastReferrer);
        Intent opened = nextScreenOpened();
        assertEquals(HandlerActivity.class.getName(), opened.getComponent().getClassName());
        // The extra is the decoded handler: the internalBrowser JSON becomes a BrowserHandler
        // carrying its contentUri.
        BrowserHandler handler = opened.getParcelableExtra(NavigationHandler.EXTRA_HANDLER);
        assertEquals("http://127.0.0.1/welcome", handler.getContentUri().toString());

        sendReferrer("utm_source=lanmetra&utm_content=" + handlerContent("http://127.0.0.1/again"));
        // A second accepted campaign opens nothing, so the handler is queued only once.
        assertNull(nextScreenOpened());
    }

    @Test
    public void otherSourcesAndUndecodableContentQueueNothing() {
        sendReferrer("utm_source=other&utm_content=" + handlerContent("http://127.0.0.1/other"));
        // A referrer from another source is still passed on, but queues nothing.
        assertEquals("utm_source=other&utm_content=" + handlerContent("http://127.0.0.1/other"), CampaignTrackingReceiver.lastReferrer);
        assertNull(nextScreenOpened());

        // '*' is not a Base64 character, so this content cannot be decoded into a handler.
        sendReferrer("utm_source=lanmetra&utm_content=not*a*handler");
        assertNull(nextScreenOpened());
    }
}
