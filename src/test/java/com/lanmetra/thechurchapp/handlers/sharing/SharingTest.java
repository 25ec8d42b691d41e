/*
 * Exercises the sharing controls. SharingView shows a button only for data it has and sends taps
 * to mail, an internal browser handler or TwitterActivity. TwitterActivity signs in and then opens
 * a link with the trimmed status and the URL. TwitterHandler survives a Parcel, and setStyle swaps
 * the background and button drawables. Every view is built on one plain activity, so started
 * intents are read from its shadow.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import com.lanmetra.TestSupport;
import com.lanmetra.thechurchapp.HandlerActivity;
import com.lanmetra.thechurchapp.handlers.browser.BrowserHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ApplicationInstance;
import com.subsplashconsulting.s_H9JZV7.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Fixes the share URL and email body and varies only the tweet, subject and buy URL, which
     * decide which buttons show.
     */
    private SharingView sharingView(String tweet, String subject, String buyUrl) {
        SharingView view = new SharingView(activity, null);
        SharingData data = new SharingData();
        data.tweetText = tweet;
        data.shareUrl = "http://127.0.0.1/sermon";
        data.emailSubject = subject;
        data.emailBody = "Listen to this";
        data.buyUrl = buyUrl;
        view.setSharing(data);
        return view;
    }

    /**
     * Taps the child with this id and returns the intent it started on the host activity, or null
     * if it started none.
     */
    private Intent click(SharingView view, int id) {
        view.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsShowOnlyForTheDataTheyHave() {
        // A tweet padded with spaces still shows the twitter button. An empty subject hides email,
        // and a null buy URL hides buy.
        SharingView view = sharingView(" Sermon ", "", null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.twitter).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.email).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.buy).getVisibility());
        // Disabling the view also disables its buttons.
        view.setEnabled(false);
        assertFalse(view.findViewById(R.id.twitter).isEnabled());
    }

    @Test
    public void emailAndBuyOpenTheMailAndTheInternalBrowser() {
        SharingView view = sharingView(null, "A sermon", "http://127.0.0.1/buy");
        Intent email = click(view, R.id.email);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("A sermon", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Listen to this", email.getStringExtra(Intent.EXTRA_TEXT));

        // Buy starts HandlerActivity carrying a BrowserHandler for the buy URL, rather than an
        // outside browser.
        Intent buy = TestSupport.delivered(click(view, R.id.buy));
        assertEquals(HandlerActivity.class.getName(), buy.getComponent().getClassName());
        BrowserHandler browser = buy.getParcelableExtra(NavigationHandler.EXTRA_HANDLER);
        assertEquals("http://127.0.0.1/buy", browser.getContentUri().toString());
    }

    @Test
    public void twitterSignsInThenSharesTheStatusAndLink() {
        Intent twitter = TestSupport.delivered(click(sharingView(" Sermon today ", null, null), R.id.twitter));
        assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
        // The screen is built from the delivered intent and idled, so its handler data is in place
        // before sign-in.
        TwitterActivity screen = Robolectric.buildActivity(TwitterActivity.class, twitter).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.twitter_sign_in).performClick();
        // Idling after sign-in lets the posted work fill the status field.
        shadowOf(Looper.getMainLooper()).idle();

        // The surrounding spaces of the tweet text are gone from the status.
        assertEquals("Sermon today", ((EditText) screen.findViewById(R.id.twitter_status)).getText().toString());
        screen.findViewById(R.id.twitter_share).performClick();
        Uri tweet = shadowOf(screen).getNextStartedActivity().getData();
        // Share starts an activity whose URI carries the status as text and the share URL as url.
        assertEquals("Sermon today", tweet.getQueryParameter("text"));
        assertEquals("http://127.0.0.1/sermon", tweet.getQueryParameter("url"));
    }

    @Test
    public void theHandlerSurvivesAParcel() {
        TwitterHandler handler = (TwitterHandler) NavigationHandler.CreateHandler("twitter", Uri.EMPTY);
        handler.url = "http://127.0.0.1/sermon";
        handler.status = "Sermon";
        handler.setAuthenticated(true);
        // Writes the handler, rewinds to the start and reads it back through
        // NavigationHandler.CREATOR. The copy comes back as a TwitterHandler, so the concrete type
        // survives.
        Parcel parcel = Parcel.obtain();
        handler.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TwitterHandler copy = (TwitterHandler) NavigationHandler.CREATOR.createFromParcel(parcel);
        assertEquals("http://127.0.0.1/sermon", copy.url);
        assertEquals("Sermon", copy.status);
        assertEquals("twitter", copy.getHandlerName());
        // Authentication was set before parceling, and the copy picks the share fragment.
        assertTrue(copy.getFragment() instanceof TwitterShareFragment);
    }

    @Test
    public void styleSwitchesBetweenThemedAndEventLooks() {
        SharingView view = sharingView("Sermon", "A sermon", null);
        // Style 0 uses the theme palette's block color as background and the plain twitter
        // drawable.
        view.setStyle(0);
        int block = Color.parseColor(ApplicationInstance.getThemePalette().block);
        assertEquals(block, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(R.drawable.button_twitter, shadowOf(((android.widget.ImageView) view.findViewById(R.id.twitter)).getDrawable()).getCreatedFromResId());

        // Style 1 makes the background transparent and switches to the events drawable.
        view.setStyle(1);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(R.drawable.button_twitter_events, shadowOf(((android.widget.ImageView) view.findViewById(R.id.twitter)).getDrawable()).getCreatedFromResId());
    }
}
