/*
 * Drives AsyncHttpDownloader, HttpRedirectResolver and NoRedirectDownloader against a local
 * TestSupport.Server, which is built fresh before each test and closed after it. Each listener
 * records what its callbacks deliver and also serves as a Callable<Boolean>, which
 * TestSupport.await uses to wait until the work has ended. The tests cover in-memory and file
 * downloads, redirect chains, error statuses, a refused connection, cancellation, and request
 * method, body and headers. They also cover local files and assets, and resolving a URL to its
 * final location.
 */
package com.lanmetra.util.download;

import static com.lanmetra.TestSupport.await;
import static com.lanmetra.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import com.lanmetra.TestSupport;
import com.lanmetra.util.HeaderUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpDownloaderTest {
    private TestSupport.Server server;

    /**
     * onResult, onError and onCancelled each end a download and set done last. onRedirect and
     * onProgress only record their data. call() reports done so TestSupport.await can wait on it.
     */
    static class Recorder extends DownloadListener implements Callable<Boolean> {
        /**
         * Volatile because a callback thread writes it and the waiting test thread reads it. The
         * fields written before done are therefore visible once done reads true.
         */
        volatile boolean done;
        byte[] bytes;
        /**
         * The value -2 marks that onResult never ran. It differs from real statuses and from the
         * -1 that an asset read reports.
         */
        int code = -2;
        Map<String, String> headers;
        Exception error;
        boolean cancelled;
        final List<String> redirects = new ArrayList<>();
        /**
         * Keeps only the last downloaded size reported, not a history.
         */
        volatile long progress;

        @Override
        public void onResult(byte[] bytes, int responseCode, Map<String, String> headers) {
            this.bytes = bytes;
            this.code = responseCode;
            this.headers = headers;
            done = true;
        }

        @Override
        public void onError(Exception error) {
            this.error = error;
            done = true;
        }

        @Override
        public void onCancelled() {
            cancelled = true;
            done = true;
        }

        @Override
        public void onRedirect(String path) {
            redirects.add(path);
        }

        @Override
        public void onProgress(long downloadedSize, long totalSize) {
            progress = downloadedSize;
        }

        @Override
        public Boolean call() {
            return done;
        }
    }

    @Before
    public void startServer() throws Exception {
        // /moved answers 307 with a relative Location. The /a chain below needs server.url(), so
        // it is added once the server exists.
        server = new TestSupport.Server()
                .on("/data", text(200, "hello", "X-Id", "7"))
                .on("/missing", text(404, "not here"))
                .on("/echo", text(201, "made"))
                .on("/accepted", text(202, "queued"))
                .on("/moved", text(307, "", "Location", "/echo"));
        // A three-hop chain, 301 then 302 then 303, that ends at /data.
        server.on("/a", text(301, "", "Location", server.url("/b")))
                .on("/b", text(302, "", "Location", server.url("/c")))
                .on("/c", text(303, "", "Location", server.url("/data")));
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void downloadsIntoMemoryWithStatusHeadersAndProgress() throws Exception {
        Recorder recorder = new Recorder();
        new AsyncHttpDownloader(recorder).start(server.url("/data"));
        await(recorder);
        assertEquals("hello", new String(recorder.bytes));
        assertEquals(200, recorder.code);
        assertEquals("7", HeaderUtils.getHeader("X-Id", recorder.headers));
        // The final progress equals the 5 bytes of "hello".
        assertEquals(5, recorder.progress);
    }

    @Test
    public void followsEachRedirectAndReportsIt() throws Exception {
        Recorder recorder = new Recorder();
        new AsyncHttpDownloader(recorder).start(server.url("/a"));
        await(recorder);
        assertEquals("hello", new String(recorder.bytes));
        // Each hop is reported once, by the absolute URL it moves to, including the final /data.
        assertEquals(Arrays.asList(server.url("/b"), server.url("/c"), server.url("/data")), recorder.redirects);

        Recorder temporary = new Recorder();
        RequestParams params = new RequestParams();
        params.body = "sent".getBytes();
        // A body with no method set is sent as POST. After the 307, the test expects the same
        // method and body to be repeated at /echo. A null file path keeps the result in memory.
        new AsyncHttpDownloader(temporary).startWithParams(server.url("/moved"), null, params);
        await(temporary);
        assertEquals("made", new String(temporary.bytes));
        // The last request the server saw is the one repeated after the redirect.
        TestSupport.Request again = server.requests.get(server.requests.size() - 1);
        assertEquals("POST /echo sent", again.method + " " + again.path + " " + again.body);
    }

    @Test
    public void deliversAnErrorStatusWithItsBodyAndAFailedConnectionAsAnError() throws Exception {
        Recorder status = new Recorder();
        // An error status arrives through onResult with its body, not through onError.
        new AsyncHttpDownloader(status).start(server.url("/missing"));
        await(status);
        assertEquals(404, status.code);
        assertEquals("not here", new String(status.bytes));

        Recorder refused = new Recorder();
        // Port 1 refuses the connection, so onError fires and code stays -2, which shows onResult
        // never ran.
        new AsyncHttpDownloader(refused).start("http://127.0.0.1:1/nothing");
        await(refused);
        assertNotNull(refused.error);
        assertEquals(-2, refused.code);

        Recorder accepted = new Recorder();
        new AsyncHttpDownloader(accepted).start(server.url("/accepted"));
        await(accepted);
        assertEquals(202, accepted.code);
    }

    @Test
    public void stopEndsInCancelled() throws Exception {
        // The latch holds /slow's reply, so the request is still open when stop() is called.
        final CountDownLatch release = new CountDownLatch(1);
        server.on("/slow", new TestSupport.Reply() {
            @Override
            public void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
                try {
                    // Bounded at 5 seconds so the handler thread ends even if the latch is never
                    // released.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new java.io.IOException(e);
                }
                text(200, "late").handle(exchange);
            }
        });
        Recorder recorder = new Recorder();
        AsyncHttpDownloader downloader = new AsyncHttpDownloader(recorder).start(server.url("/slow"));
        // Stopping before the server answers must end in onCancelled with no bytes, even though
        // "late" is sent afterwards.
        downloader.stop();
        release.countDown();
        await(recorder);
        assertTrue(recorder.cancelled);
        assertNull(recorder.bytes);
    }

    @Test
    public void sendsMethodBodyAndHeadersIntoAFile() throws Exception {
        File out = File.createTempFile("download", ".txt");
        RequestParams params = new RequestParams();
        params.method = "PUT";
        params.body = "{\"a\":1}".getBytes();
        params.contentType = "application/json";
        params.headers = Arrays.<Header>asList(new BasicHeader("X-Token", "abc"));
        Recorder recorder = new Recorder();
        // With a file path, the body is written to that file and onResult gets null bytes.
        new AsyncHttpDownloader(recorder).startWithParams(server.url("/echo"), out.getPath(), params);
        await(recorder);
        assertEquals(201, recorder.code);
        assertNull(recorder.bytes);
        assertEquals("made", new String(Files.readAllBytes(out.toPath())));
        // Index 0 works because this request is the only one the fresh server saw.
        TestSupport.Request request = server.requests.get(0);
        assertEquals("PUT", request.method);
        assertEquals("{\"a\":1}", request.body);
        assertEquals("application/json", request.headers.getFirst("Content-Type"));
        assertEquals("abc", request.headers.getFirst("X-Token"));
    }

    @Test
    public void readsALocalFileAndAnAssetWithoutHttp() throws Exception {
        File local = File.createTempFile("local", ".txt");
        Files.write(local.toPath(), "on disk".getBytes());
        Recorder file = new Recorder();
        // A plain file path is read from disk instead of being fetched.
        new AsyncHttpDownloader(file).start(local.getPath());
        await(file);
        assertEquals("on disk", new String(file.bytes));

        File out = File.createTempFile("asset", ".html");
        Recorder asset = new Recorder();
        // The asset URL is read from the app's assets. The -1 code and the empty request list show
        // that no HTTP request was made.
        new AsyncHttpDownloader(asset).startToFile("file:///android_asset/about.html", out.getPath());
        await(asset);
        assertEquals(-1, asset.code);
        assertTrue(new String(Files.readAllBytes(out.toPath())).contains("About us"));
        assertTrue(server.requests.isEmpty());
    }

    /**
     * Same completion pattern as Recorder: uri is set before the volatile done flag.
     */
    static class UriRecorder extends UriListener implements Callable<Boolean> {
        volatile boolean done;
        Uri uri;

        @Override
        public void onUriResolved(Uri uri) {
            this.uri = uri;
            done = true;
        }

        @Override
        public Boolean call() {
            return done;
        }
    }

    /**
     * http URLs are followed to their last location, asset and rtsp URLs come back unchanged, and
     * a path without a scheme resolves to null.
     */
    @Test
    public void resolverGivesTheLastLocationAndKeepsAssetAndRtspPaths() throws Exception {
        UriRecorder redirected = new UriRecorder();
        new HttpRedirectResolver(redirected).start(server.url("/a"));
        await(redirected);
        assertEquals(server.url("/data"), redirected.uri.toString());

        UriRecorder asset = new UriRecorder();
        new HttpRedirectResolver(asset).start("file:///android_asset/about.html");
        await(asset);
        assertEquals("file:///android_asset/about.html", asset.uri.toString());

        UriRecorder rtsp = new UriRecorder();
        new HttpRedirectResolver(rtsp).start("rtsp://127.0.0.1/stream");
        await(rtsp);
        assertEquals("rtsp://127.0.0.1/stream", rtsp.uri.toString());

        UriRecorder plain = new UriRecorder();
        new HttpRedirectResolver(plain).start("music/song.mp3");
        await(plain);
        assertNull(plain.uri);
    }

    @Test
    public void noRedirectDownloaderGivesStatusAndHeadersWithoutABody() throws Exception {
        Recorder recorder = new Recorder();
        // Expected to report status and headers with null bytes.
        new NoRedirectDownloader(recorder).start(server.url("/data"));
        await(recorder);
        assertEquals(200, recorder.code);
        assertEquals("7", HeaderUtils.getHeader("X-Id", recorder.headers));
        assertNull(recorder.bytes);
    }
}
