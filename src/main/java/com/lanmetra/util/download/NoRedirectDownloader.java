package com.lanmetra.util.download;

/**
 * An asynchronous download task whose connection step closes the final
 * connection instead of returning it, so no response body is read. The
 * response code and headers are still passed to the {@link DownloadListener}.
 */
public class NoRedirectDownloader extends AsyncHttpDownloader {
    /**
     * The primary constructor
     *
     * @param listener the download observer
     */
    public NoRedirectDownloader(DownloadListener listener) {
        super(listener);
        // connect() then closes the final connection, so only the response code and headers reach
        // the listener.
        followRedirects = false;
    }
}
