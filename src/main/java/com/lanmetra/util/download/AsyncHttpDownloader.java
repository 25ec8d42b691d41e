package com.lanmetra.util.download;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.FileUtils;
import com.lanmetra.util.HttpUtils;
import com.lanmetra.util.Logger;
import com.lanmetra.util.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * An asynchronous downloader that streams responses to a byte array in memory
 * or an output file. This class can fetch any remote URL, a local file path
 * or an asset path.
 * <br>
 * Downloads are started with {@link #start(String)}, {@link #startToFile(String, String)}
 * or {@link #startWithParams(String, String, RequestParams)}, which run the task on
 * {@link AsyncTask#THREAD_POOL_EXECUTOR}.
 */
public class AsyncHttpDownloader extends AsyncTask<String,Boolean,byte[]> {
    /**
     * The listener is cleared by reset() after every delivery, so a reused instance must be given
     * a listener again before it reports anything.
     */
    private DownloadListener listener;
    private Throwable error = null;
    private File outputFile = null;
    private volatile boolean cancelled = false;
    private String contentType = null;
    private List<Header> headers = null;

    protected class ConnectionResult{
        public HttpURLConnection connection;
        public String finalUrl;
    }

    protected boolean followRedirects = true;

    private int responseCode = -1;
    private String method = null;
    private byte[] postBody = null;
    private Map<String, String> responseHeaders = null;


    /**
     * The default constructor. After creation, you should call {@link #setListener(DownloadListener)}
     * before starting the download.
     */
    protected AsyncHttpDownloader(){
        reset();
    }

    /**
     * The primary constructor
     * @param listener the download observer
     */
    public AsyncHttpDownloader(DownloadListener listener){
        reset();
        this.listener = listener;
    }

    private Map<String,String> toSingleValueMap(Map<String, List<String>> headerMap){
        if(headerMap != null){
            Map<String,String> map = new HashMap<>();
            for(Map.Entry<String, List<String>> entry : headerMap.entrySet()){
                map.put(entry.getKey(),entry.getValue().get(0));
            }
            return map;
        }
        return null;
    }

    private void copyStream(InputStream is, OutputStream os, int fileSize)
            throws IOException {
        byte[] buffer = new byte[4096];
        long total = 0;
        int bytesRead;
        // A read of 0 also ends the loop, as does stop(); the stream is closed here, but the
        // output stream is left to the caller.
        while (!cancelled && (bytesRead = is.read(buffer)) > 0) {
            os.write(buffer, 0, bytesRead);
            // Flushing after every 4096-byte chunk keeps file output current as progress is
            // reported.
            os.flush();
            total += bytesRead;
            // fileSize comes from getContentLength() or available() and may be -1 when unknown, so
            // the total passed on can be negative.
            onProgress(total, fileSize);
        }
        is.close();
    }

    private void downloadToFile(String url, File outputFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(outputFile);
        try {
            downloadToStream(url, fos);
        } finally {
            fos.close();
        }
    }


    private void downloadToStream(String uri, OutputStream os) throws IOException {
        ConnectionResult result = null;
        try {
            // A connect failure is recorded in error rather than thrown, so a partial file or
            // empty byte array can still be returned and the error is reported later in
            // deliverResult.
            result = connect(uri);
        } catch (Exception e){
            error = e;
        }
        if(result != null) {
            try {
                // Error statuses have their body read from the error stream, because
                // getInputStream() throws for them.
                InputStream im = HttpUtils.isErrorStatus(responseCode) ? result.connection.getErrorStream() : result.connection.getInputStream();
                copyStream(im, os, result.connection.getContentLength());
            } finally {
                result.connection.disconnect();
            }
        }
    }

    private void configureConnection(HttpURLConnection connection) throws IOException {
        HttpUtils.applyDefaults(connection);
        HttpUtils.applyHeaders(headers, connection);
        // Redirects are handled by the loop in connect(), which needs each 3xx response and its
        // Location header.
        connection.setInstanceFollowRedirects(false);
        if(method == null){
            // The method is chosen once per request and kept in the field; connect() clears it
            // after each non-307 hop, so later hops fall back to GET.
            method = (postBody!= null) ? "POST" : "GET";
        }

        // Below API 21 the method is sent as PUT, with the real verb carried in the
        // X-HTTP-Method-Override header.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && "PATCH".equals(method)){
            method = "PUT";
            connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        }

        connection.setRequestMethod(method);

        // The body is written here, before getResponseCode() is called in connect(), because the
        // connection sends the request on first read.
        if(postBody != null){
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(postBody.length);
            connection.setRequestProperty("Content-Length", Integer.toString(postBody.length));
            connection.setRequestProperty("Content-Type", contentType);

            OutputStream out = connection.getOutputStream();
            out.write(postBody);
            out.flush();
            out.close();
            Logger.debug("AsyncHttpDownloader","Uploaded:" + postBody.length + " bytes");

        }
    }

    /**
     * The method, body, headers and response fields are not cleared here, so a second start on the
     * same instance reuses them.
     */
    private void reset(){
        error = null;
        listener = null;
        outputFile = null;
        cancelled = false;
    }

    private byte[] downloadToBytes(String url) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        downloadToStream(url,os);
        return os.toByteArray();
    }


    private byte[] loadLocal(String url) throws IOException {
        byte[] bytes = null;
        InputStream is;
        if (FileUtils.fileExists(url)) {
            is = new FileInputStream(url);
        } else {
            String trimmed = PathUtils.toAssetPath(url);
            is = TheChurchApp.getInstance().getAssets().open(trimmed);
        }
        // In file mode, local content is written to the file and null is returned, matching the
        // network file path.
        if(outputFile != null){
            FileOutputStream fos = new FileOutputStream(outputFile);
            try {
                copyStream(is, fos, is.available());
            } finally {
                fos.close();
            }
            return null;
        }
        // available() serves as both the buffer size hint and the reported total size.
        ByteArrayOutputStream os = new ByteArrayOutputStream(is.available());
        copyStream(is,os,is.available());
        bytes = os.toByteArray();
        os.close();
        return bytes;
    }

    /**
     * Starts the download task in the background using the {@link AsyncTask#THREAD_POOL_EXECUTOR}
     * and writes the result into memory.
     * @param url the remote or local URL
     */
    public AsyncHttpDownloader start(String url){
        // A null path leaves outputFile as set by any earlier call, which is null on a fresh
        // instance.
        return startToFile(url, null);
    }

    /**
     * Starts the download task in the background using the {@link AsyncTask#THREAD_POOL_EXECUTOR}
     * @param url the remote or local URL
     * @param outputFilePath the output file to write to. If this value is null, this
     *                       class will instead write to a memory byte array.
     */
    public AsyncHttpDownloader startToFile(String url, String outputFilePath){
        if(outputFilePath !=  null) {
            this.outputFile = new File(outputFilePath);
        }
        // An AsyncTask can be executed only once, so each instance serves a single download.
        super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
        return this;
    }

    /**
     * Starts the download task in the background using the {@link AsyncTask#THREAD_POOL_EXECUTOR}
     * @param url the remote or local URL
     * @param outputFilePath an optional output file path to write to. This can be null.
     * @param params an optional parameter object to pass additional HTTP parameters to the request.
     */
    public AsyncHttpDownloader startWithParams(String url, String outputFilePath, RequestParams params){
        if(params != null) {
            this.method = params.method;
            this.postBody = params.body;
            this.contentType = params.contentType;
            this.headers = params.headers;
        }
        return startToFile(url, outputFilePath);
    }

    /**
     * Requests the current request to stop. This method does not immediately
     * abort the request if the HTTP request has not yet responded, however it
     * stops copying data and reports a cancellation once finished.
     */
    public void stop(){
        cancelled = true;
    }


    /**
     * A progress call back which is forwarded to the associated {@link DownloadListener}.
     * @param downloadedSize the bytes that have downloaded so far
     * @param totalSize the total size of the file, in bytes
     */
    public void onProgress(long downloadedSize, long totalSize){
        if(listener != null){
            listener.onProgress(downloadedSize,totalSize);
        }
    }

    /**
     * Sets the listener associated with this download task.
     * @param listener the download observer
     */
    protected void setListener(DownloadListener listener){
        this.listener = listener;
    }

    /**
     * Sets the download error associated with this download.
     * @param error a thrown {@link Throwable} during the download
     */
    public void setError(Throwable error){
        this.error = error;
    }

    /**
     * Output the result and calls the {@link DownloadListener} to process
     * the results.
     * @param bytes  an byte array of data that was fetched. This can be null.
     */
    protected void deliverResult(byte[] bytes){
        // An empty body is delivered as null, so listeners cannot tell an empty response from file
        // output.
        if(bytes != null && bytes.length <= 0){
            bytes = null;
        }
        if(listener != null){
            // A cancellation is reported before any error or response code is checked.
            if(cancelled) {
                listener.onCancelled();
            } else if(!HttpUtils.isErrorStatus(responseCode)){
                // A recorded exception is only reported when the status is not an error status; an
                // HTTP error status wins over the exception.
                if (error != null) {
                    listener.onError(new Exception(error));
                } else {
                    listener.onResult(bytes, responseCode, responseHeaders);
                }
            }else{
                listener.onResult(bytes, responseCode, responseHeaders);
            }
        }
        reset();
    }


    /**
     * Fetches the actual bytes from the URL. This is the primary
     * driver for this class and where the majority of the work is done.
     */
    protected byte[] fetchBytes(String... urls) {
        byte[] bytes = null;

        try {
            String url = urls[0];
            // Existing local files and asset paths are read directly, without HTTP.
            if(FileUtils.fileExists(url) || PathUtils.isAssetPath(url)) {
                bytes = loadLocal(url);
            }else if(outputFile == null){
                bytes = downloadToBytes(url);
            }else{
                downloadToFile(url, outputFile);
            }
        } catch (OutOfMemoryError|Exception e) {
            error = e;
        }
        return bytes;
    }

    /**
     * Opens a connection and follows HTTP 301, 302, 303 and 307 redirects
     * @param uri the URL of the source file
     * @return a {@link ConnectionResult} object containing the
     *          opened {@link HttpURLConnection}, or null if cancelled or
     *          {@link #followRedirects} is false
     * @throws IOException
     */
    protected ConnectionResult connect(String uri) throws IOException {
        URL url = new URL(uri);
        HttpURLConnection connection = null;
        do {
            Log.d("AsyncHttpDownloader", "Trying to download:" + url.toString());
            // The connection from the previous redirect hop is closed before the next one is
            // opened.
            HttpUtils.disconnect(connection);
            connection = (HttpURLConnection)url.openConnection();
            configureConnection(connection);

            // Below API 19 a missing authentication challenge error gets one more attempt;
            // any other error is thrown.
            boolean responseRetrieved = false;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    responseCode = connection.getResponseCode();
                    responseRetrieved = true;
                } catch( IOException e) {
                    String message = e.getMessage();

                    if( message != null && message.contains( "No authentication challenges found")) {
                        // Re-Connect With No Auth Challenges
                        responseCode = connection.getResponseCode();
                        responseRetrieved = true;
                    } else {
                        throw e;
                    }
                }
            }

            if(!responseRetrieved){
                responseCode = connection.getResponseCode();
            }

            responseHeaders = toSingleValueMap(connection.getHeaderFields());

            String location = connection.getHeaderField("Location");
            if(location != null) {
                Log.d("AsyncHttpDownloader", "Found redirect URL: " + location);

                location = location.replaceAll(" ","%20");
                location = location.replaceAll("feed://","http://");
                if(listener != null) {
                    listener.onRedirect(location);
                }
                // Any Location header moves the target, even on a non-3xx response; finalUrl then
                // reports that location. A relative location is resolved against the current URL.
                url = new URL(url, location);
            }

            // resets the method, post body and content type
            // unless the request has to be repeated for a 307 redirect
            if(responseCode != 307){
                method = null;
                postBody = null;
                contentType = null;
            }

        } while (!cancelled && (responseCode  == HttpURLConnection.HTTP_MOVED_TEMP ||
                responseCode  == HttpURLConnection.HTTP_MOVED_PERM ||
                responseCode == HttpURLConnection.HTTP_SEE_OTHER || responseCode == 307));
        // With followRedirects false, the last connection is closed and null is returned even
        // though the response code and headers were recorded.
        if(!cancelled && followRedirects){
            ConnectionResult result = new ConnectionResult();
            result.connection = connection;
            result.finalUrl = url.toString();
            return result;
        }else{
            HttpUtils.disconnect(connection);
        }
        return null;
    }

    /**
     * A convenience method for fetching bytes from the proper network or
     * disk location.
     * @param urls the URL to fetch from. This must be an index 0.
     * @return the proper byte array or null if writing directly to a file.
     */
    @Override
    protected byte[] doInBackground(String... urls) {
        return fetchBytes(urls);
    }

    /**
     * Forwards the request to the listener on the main thread.
     * @param bytes the fetched data, or null
     */
    @Override
    protected void onPostExecute(byte[] bytes){
        deliverResult(bytes);
    }




}
