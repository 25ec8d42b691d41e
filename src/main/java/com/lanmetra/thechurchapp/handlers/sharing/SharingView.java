package com.lanmetra.thechurchapp.handlers.sharing;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.ViewUtil;
import com.subsplashconsulting.s_H9JZV7.R;

/**
 * A sharing view that contains Twitter, email and buy buttons.
 *
 * The view has 2 styles (set by calling {@link #setStyle(int)}):
 *  <ul><li>1 - uses the event button images</li>
 *  <li>any other value - uses the themed button images and background</li></ul>
 *
 */
public class SharingView extends LinearLayout {

	private Activity activity;
	private View view;
	private SharingData sharing;
	private int style;

	public SharingView(Context context, AttributeSet attrs) {

		super(context, attrs);
		// Throws ClassCastException if the view is inflated with a context that is not an
		// Activity.
		activity = (Activity) context;
        view = ViewUtil.inflate(R.layout.sharing, this, activity);

        // Get the buttons ...
        ImageButton twitterButton = (ImageButton) view.findViewById(R.id.twitter);
        ImageButton emailButton = (ImageButton) view.findViewById(R.id.email);
        ImageButton buyButton = (ImageButton) view.findViewById(R.id.buy);

        // Add listeners
        twitterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareViaTwitter();
			}
        });

        emailButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareViaEmail();
			}
        });

        buyButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openInternalBrowser();
			}
        });
	}

	/**
	 * Used to show/hide the specified button based on the specified value.
	 */
	private void setButtonVisibility(int buttonId, Object val) {

		// A button is hidden when there is no sharing data or its value is null or an empty
		// string.
		int visibility = ( sharing == null ||
                val == null ||
                val.toString().equals("") ? View.GONE : View.VISIBLE );

		ImageButton button = (ImageButton) view.findViewById(buttonId);
		button.setVisibility(visibility);
	}

	private void updateBuyButton() {

		// Each update method reads from sharing, so setSharing calls them only when sharing is
		// non-null.
		setButtonVisibility(R.id.buy, sharing.buyUrl);
	}

	private void updateEmailButton() {
		setButtonVisibility(R.id.email, sharing.emailSubject);
	}

	private void updateTwitterButton() {
		setButtonVisibility(R.id.twitter, sharing.tweetText);
	}

	/**
	 * Execute code for handling a click on the share via Twitter button.
	 */
	protected void shareViaTwitter() {

		// Throws a NullPointerException on trim below if tweetText is null; the Twitter button is
		// hidden in that case, so a click should not reach here.
		String text = sharing.tweetText;
		String link = sharing.shareUrl;

		// Assumes the "twitter" handler type creates a TwitterHandler.
		TwitterHandler twitterHandler = (TwitterHandler) NavigationHandler.CreateHandler("twitter", Uri.EMPTY);
		twitterHandler.status = text.trim();
		twitterHandler.url = link;
		twitterHandler.navigate(activity);
	}

	/**
	 * Execute code for handling a click on the share via email button.
	 */
	protected void shareViaEmail() {
        AppUtil.sendEmail(activity, sharing.emailSubject, sharing.emailBody);
	}

	protected void openInternalBrowser() {
		NavigationHandler.navigate("internalBrowser", sharing.buyUrl, activity);
	}

	/**
	 * Get the sharing data for this view
	 */
	public SharingData getSharing() {
		return sharing;
	}

	/**
	 * Get the style of the receiver.
	 * @see #setStyle(int)
	 */
	public int getStyle() {
		return style;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setEnabled(boolean enabled) {

		// The child buttons are enabled or disabled along with the container.
		super.setEnabled(enabled);

		ImageButton twitterButton = (ImageButton) view.findViewById(R.id.twitter);
		ImageButton emailButton = (ImageButton) view.findViewById(R.id.email);
		ImageButton buyButton = (ImageButton) view.findViewById(R.id.buy);

		twitterButton.setEnabled(enabled);
		emailButton.setEnabled(enabled);
		buyButton.setEnabled(enabled);
	}

	/**
	 * Set the sharing data associated with this view and update the buttons if required.
	 */
	public void setSharing(SharingData sharing) {

		this.sharing = sharing;
		// Passing null hides every button.
		if (sharing != null) {
			updateBuyButton();
			updateEmailButton();
			updateTwitterButton();
		} else {
			setButtonVisibility(R.id.buy, null);
			setButtonVisibility(R.id.email, null);
			setButtonVisibility(R.id.twitter, null);
		}
	}

    public void setStyle(int style) {
        this.style = style;
        if ( (view != null) ) {
            // With the event style the background stays 0, which is fully transparent.
            int backgroundColor = 0;
            ImageView buttonTwitter = (ImageView) view.findViewById(R.id.twitter);
            ImageView buttonEmail = (ImageView) view.findViewById(R.id.email);
            if (this.style != 1 /* event style */) {
                buttonTwitter.setImageResource(R.drawable.button_twitter);
                buttonEmail.setImageResource(R.drawable.button_email);
                // Assumes the app theme palette is non-null.
                ColorPalette palette = ApplicationInstance.getThemePalette();
                ViewUtil.tint(buttonTwitter, palette.secondaryAccent);
                ViewUtil.tint(buttonEmail, palette.secondaryAccent);
                backgroundColor = ColorUtil.parseColor(palette.block);
            } else {
                buttonTwitter.setImageResource(R.drawable.button_twitter_events);
                buttonEmail.setImageResource(R.drawable.button_email_events);
            }

            this.setBackgroundColor(backgroundColor);
            this.invalidate();
        }
    }

}
