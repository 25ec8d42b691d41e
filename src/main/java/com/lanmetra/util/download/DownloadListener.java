package com.lanmetra.util.download;

import java.util.Map;

/**
 * A download observer that is passed to each
 * {@link AsyncHttpDownloader} request. This class can be overridden to inject
 * functionality into the fetch request.
 */
public class DownloadListener {
    /**
     * Called when an HTTP result is received.
     * @param bytes the output byte array. This will be null if outputting directly to a file.
     * @param responseCode the HTTP response code
     * @param headers the HTTP headers
     */
    public void onResult(byte[] bytes, int responseCode, Map<String,String> headers) {}

    /**
     * Called when an error is caught during the download.
     * @param error the thrown exception
     */
    public void onError(Exception error) {}

    /**
     * Called when the current HTTP request is cancelled
     * by {@link AsyncHttpDownloader#stop()}
     */
    public void onCancelled() {}

    /**
     * Called when the system follows an Http redirect. This
     * method will get called once for every redirect location received.
     * @param path the URL that the current HTTP request is redirected to
     */
    public void onRedirect(String path) {}

    /**
     * Called periodically during the download.
     * @param downloadedSize bytes downloaded so far
     * @param totalSize total size of the file, in bytes
     */
    public void onProgress(long downloadedSize, long totalSize){}
}
