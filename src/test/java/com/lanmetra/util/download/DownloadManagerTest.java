/*
 * Tests DownloadManager's static download, cancel and cache-path helpers against a local server
 * that is rebuilt for each test. Callback records each callback as a text event and counts as done
 * once a complete or failed event appears, so TestSupport.await can wait on it. The /slow route
 * blocks on the release latch, which lets a test observe a download while it is in progress.
 */
package com.lanmetra.util.download;

import static com.lanmetra.TestSupport.await;
import static com.lanmetra.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmetra.TestSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private TestSupport.Server server;
    /**
     * JUnit makes a new instance for each test, so each test gets its own latch. stopServer
     * releases it at the latest.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    static class Callback implements DownloadManager.DownloadCallback, Callable<Boolean> {
        /**
         * CopyOnWriteArrayList because download threads append while the test thread reads and
         * iterates.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Returned from shouldBeginDownload. Setting it to false declines the download.
         */
        boolean begin = true;
        byte[] data;

        @Override
        public void onDownloadComplete(byte[] data, String url, String fileName, Object tag) {
            this.data = data;
            events.add("complete " + tag + " " + fileName);
        }

        @Override
        public void onDownloadFailed(String url, String fileName, Object tag) {
            events.add("failed " + tag);
        }

        @Override
        public void onProgressChanged(String url, Object tag, long downloadedSize, long totalSize, long estimatedTimeLeftInMs) {
            events.add("progress " + downloadedSize + "/" + totalSize);
        }

        @Override
        public boolean shouldBeginDownload(String url, String fileName, Object tag) {
            events.add("begin " + tag);
            return begin;
        }

        @Override
        public Boolean call() {
            for (String event : events) {
                if (event.startsWith("complete") || event.startsWith("failed")) return true;
            }
            return false;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new TestSupport.Server()
                .on("/song.mp3", text(200, "music"))
                .on("/gone", text(410, "gone"))
                .on("/slow", new TestSupport.Reply() {
                    @Override
                    public void handle(com.sun.net.httpserver.HttpExchange exchange) throws IOException {
                        try {
                            release.await(5, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        text(200, "slow").handle(exchange);
                    }
                });
    }

    @After
    public void stopServer() {
        // Releases any /slow handler still blocked before the server closes, so close does not
        // wait on it.
        release.countDown();
        server.close();
    }

    @Test
    public void downloadsIntoMemoryWithProgress() throws Exception {
        Callback callback = new Callback();
        DownloadManager.download(server.url("/song.mp3"), "tag", callback);
        await(callback);
        assertEquals("music", new String(callback.data));
        // shouldBeginDownload is asked first. "null" is the file name, since this is an in-memory
        // download.
        assertEquals("begin tag", callback.events.get(0));
        assertTrue(callback.events.contains("progress 5/5"));
        assertTrue(callback.events.contains("complete tag null"));
    }

    @Test
    public void downloadsIntoAFileAndReportsAnErrorStatusAsAFailure() throws Exception {
        // The cache path is built from the URL, and the query string is dropped, as the last test
        // shows.
        String path = DownloadManager.getCachedFilePath("Music", server.url("/song.mp3?x=1"));
        Callback file = new Callback();
        DownloadManager.download(server.url("/song.mp3"), "file", file, path);
        await(file);
        assertTrue(file.events.contains("complete file " + path));
        assertEquals("music", new String(Files.readAllBytes(new File(path).toPath())));

        Callback failed = new Callback();
        DownloadManager.download(server.url("/gone"), "gone", failed);
        await(failed);
        // Unlike AsyncHttpDownloader, which delivers a 404 through onResult, DownloadManager
        // reports the 410 status as a failure.
        assertTrue(failed.events.contains("failed gone"));
    }

    @Test
    public void aDeclinedDownloadIsNotRequested() throws Exception {
        Callback callback = new Callback();
        callback.begin = false;
        DownloadManager.download(server.url("/song.mp3"), "no", callback);
        // Checked right after download() returns, so the begin callback runs on the calling
        // thread. A declined download leaves no active entry and sends no request.
        assertEquals("[begin no]", callback.events.toString());
        assertFalse(DownloadManager.isDownloading(server.url("/song.mp3")));
        assertTrue(server.requests.isEmpty());

        Callback declinedFile = new Callback();
        declinedFile.begin = false;
        DownloadManager.download(server.url("/song.mp3"), "nofile", declinedFile, DownloadManager.getCachedFilePath("Music", "a.mp3"));
        Callback invalid = new Callback();
        // An unusable URL fails at once, without asking shouldBeginDownload.
        DownloadManager.download("no address", "bad", invalid, DownloadManager.getCachedFilePath("Music", "c.mp3"));
        assertEquals("[failed bad]", invalid.events.toString());
        Callback file = new Callback();
        DownloadManager.download(server.url("/song.mp3"), "file", file, DownloadManager.getCachedFilePath("Music", "b.mp3"));
        // Waiting for this later download gives the declined one time to show any late callback,
        // and the assertion below expects none.
        await(file);
        assertEquals("[begin nofile]", declinedFile.events.toString());
    }

    @Test
    public void theSameUrlWaitsForTheFirst() throws Exception {
        final String url = server.url("/slow");
        Callback first = new Callback();
        Callback second = new Callback();
        DownloadManager.download(url, 1, first);
        // The second call for the same URL gets no callback, not even begin, while the first is
        // blocked.
        DownloadManager.download(url, 2, second);
        assertTrue(DownloadManager.isDownloading(url));
        assertEquals("[begin 1]", first.events.toString());
        assertTrue(second.events.isEmpty());

        release.countDown();
        // Waiting on the second suffices, since the first is expected to have completed by then.
        // Two server requests show the second fetches again instead of sharing the first's result.
        await(second);
        assertTrue(first.events.contains("complete 1 null"));
        assertTrue(second.events.contains("complete 2 null"));
        assertEquals(2, server.requests.size());
    }

    @Test
    public void cancelStopsAnActiveDownload() throws Exception {
        final String url = server.url("/slow");
        Callback callback = new Callback();
        DownloadManager.download(url, "c", callback);
        // cancel returns true for an active download. After the download stops being active,
        // neither complete nor failed may have been recorded.
        assertTrue(DownloadManager.cancel(url));
        release.countDown();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !DownloadManager.isDownloading(url);
            }
        });
        assertFalse(callback.call());
    }

    @Test
    public void cachePathsLandInTheExternalFilesDirectory() {
        String dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DownloadManagerTest").getAbsolutePath();
        // The class's simple name becomes the subdirectory under the app's external files
        // directory.
        assertEquals(dir, DownloadManager.getClassCacheDir(DownloadManagerTest.class));
        String path = DownloadManager.getCachedFilePath("DownloadManagerTest", "http://host/a/song.mp3?x=1");
        // The name is built from the last path segment with the query dropped and digits added
        // before the extension, for example song<digits>.mp3.
        assertTrue(path, path.matches(java.util.regex.Pattern.quote(dir) + "/song\\d+\\.mp3"));
    }

    @Test
    public void buildFileNameKeepsTheStartAndEndOfALongName() {
        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 200; i++) longName.append('n');
        String name = DownloadManager.buildFileName("http://host/" + longName + ".mp3");
        // A 204-character name, 200 n's plus ".mp3", is cut to 126 characters. The result keeps
        // the leading n's and the extension, with digits between them.
        assertEquals(126, name.length());
        assertTrue(name, name.startsWith("nnnn") && name.endsWith(".mp3"));
        assertTrue(name.matches("n+\\d+\\.mp3"));
    }
}
