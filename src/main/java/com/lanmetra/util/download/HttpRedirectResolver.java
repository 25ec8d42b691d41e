package com.lanmetra.util.download;

import android.net.Uri;
import android.util.Log;

import com.lanmetra.util.HttpUtils;
import com.lanmetra.util.PathUtils;

import java.util.Map;

/**
 * A class for determining the final external location of
 * an input file path by following its HTTP redirects. The
 * response body is not read.
 * <br>
 * When instantiating, you must override
 * {@link UriListener#onUriResolved(Uri)} to process the results from the URL.
 */
public class HttpRedirectResolver extends AsyncHttpDownloader {

    private UriListener listener;

    /**
     * The primary constructor
     * @param listener the callback that processes the resolved file path
     */
    public HttpRedirectResolver(UriListener listener) {
        this.listener = listener;
        // The base listener's results are turned into a Uri; the bytes carry the resolved URL
        // text, not a downloaded body.
        super.setListener(new DownloadListener() {
            @Override
            public void onCancelled() {
                deliverUri(null);
            }

            @Override
            public void onError(Exception error) {
                deliverUri(null);
            }

            @Override
            public void onResult(byte[] bytes, int responseCode, Map<String, String> headers) {
                deliverUri((bytes != null) ? Uri.parse(new String(bytes)) : null);
            }
        });
    }

    private void deliverUri(Uri uri) {
        if(listener != null) {
            listener.onUriResolved(uri);
        }
    }

    /**
     * Resolves the final URL. Asset paths and rtsp URLs are returned unchanged.
     * <br><br>
     * <em><strong>This method does not download the file; the returned bytes
     * hold the resolved URL.</strong></em>
     */
    @Override
    protected byte[] fetchBytes(String... urls) {
        String path = urls[0];
        byte[] result = null;
        ConnectionResult c = null;
        if(PathUtils.isAssetPath(path)){
            result = path.getBytes();
        }else{
            Uri uri = Uri.parse(path);
            // A path with no scheme is not rtsp; connect() then fails and the listener gets null.
            if(uri != null && "rtsp".equals(uri.getScheme())){
                result = path.getBytes();
            }else {
                try {
                    // Only the connection is used; its body is never read, and it is closed in the
                    // finally block.
                    c = connect(path);
                    if (c != null) {
                        Log.i("HttpRedirectResolver", "Redirect resolved to: " + c.finalUrl);
                        result = c.finalUrl.getBytes();
                    }
                } catch (Exception e) {
                    setError(e);
                }finally{
                    if(c != null){
                        HttpUtils.disconnect(c.connection);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resolves the URL on the background thread.
     * @param urls the URL to resolve. This must be an index 0.
     * @return a byte array containing the full external URL.
     */
    @Override
    protected byte[] doInBackground(String... urls) {
        return fetchBytes(urls);
    }


}
