/*
 * Static helpers that start platform intents (email, dialler, browser, share chooser), show
 * toasts, check device features and set RTL-aware margins, plus a counter for ids that are unique
 * within the process.
 */
package com.lanmetra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.Toast;
import java.util.concurrent.atomic.AtomicLong;

public class AppUtil {
    /**
     * Seeded with the clock at class load, so the first id is that time in milliseconds plus one.
     * Being atomic, it gives concurrent callers distinct values.
     */
    private static final AtomicLong uniqueId = new AtomicLong(System.currentTimeMillis());

    /** TLS 1.2 is there but off by default from API 16 to 19. */
    public static boolean needsTlsSocketFactory(Context context) {
        // True only for API levels 16, 17, 18 and 19; for example, level 21 gives false.
        return Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19;
    }

    /** @return a number that no earlier call returned */
    public static long nextUniqueId() {
        return uniqueId.incrementAndGet();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isLocationAvailable(Context context) {
        // This reports whether the hardware has the feature, not whether location is switched on
        // or the permission was granted.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public static void sendEmail(Activity activity, String subject, String body) {
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps and leaves the
        // recipient empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    public static void callPhoneNumber(Activity activity, String number) {
        // ACTION_DIAL only pre-fills the dialler and places no call, so it needs no call
        // permission.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void shareLinkByEmail(Context context, String subject, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser uses the subject as its title and lets the user pick any app that accepts
        // plain text.
        context.startActivity(Intent.createChooser(intent, subject));
    }

    public static void setMarginStart(ViewGroup.MarginLayoutParams params, int margin) {
        // Start and end margins follow layout direction, so they swap sides in right-to-left
        // locales.
        params.setMarginStart(margin);
    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams params, int margin) {
        params.setMarginEnd(margin);
    }
}
