/*
 * Fills an editable field with the handler's status. On Share, it builds a Twitter web-intent URL
 * from the edited text and the handler's link and opens it in the browser.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import com.lanmetra.thechurchapp.handlers.common.BaseHandlerFragment;
import com.lanmetra.util.AppUtil;
import com.subsplashconsulting.s_H9JZV7.R;

/**
 * Shares the handler's status and link as a tweet, which the user may edit first.
 */
public class TwitterShareFragment extends BaseHandlerFragment {
    static final String TWEET_URL = "https://twitter.com/intent/tweet";

    public TwitterShareFragment() {
    }

    @SuppressLint("ValidFragment")
    public TwitterShareFragment(TwitterHandler handler) {
        super(handler);
    }

    @Override
    public int getLayoutId() {
        return R.layout.twitter_share;
    }

    @Override
    public void onHandlerReady() {
        final TwitterHandler twitterHandler = (TwitterHandler) handler;
        final EditText status = (EditText) findView(R.id.twitter_status);
        // This only pre-fills the field; the text is read again at tap time, so the user's edits
        // are what get tweeted.
        status.setText(twitterHandler.status);
        findView(R.id.twitter_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri.Builder tweet = Uri.parse(TWEET_URL).buildUpon()
                        .appendQueryParameter("text", status.getText().toString());
                // With no link, the tweet carries only the text parameter.
                if (twitterHandler.url != null) {
                    tweet.appendQueryParameter("url", twitterHandler.url);
                }
                AppUtil.openInBrowser(getActivity(), tweet.build().toString());
            }
        });
    }
}
