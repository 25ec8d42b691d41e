package com.lanmetra.util.download;

import android.net.Uri;

/**
 * An asynchronous callback that is processed
 * once a remote URL is determined.
 */
public class UriListener {
    /**
     * Called after all redirects have been resolved from a file URL.
     * This method does not perform an actual file download. It only evaluates
     * HTTP redirects.
     * @param uri the final external URL. This can be null if the resolution fails.
     */
    public void onUriResolved(Uri uri) { }
}
