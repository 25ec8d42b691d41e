package com.lanmetra.util.download;

import android.os.Environment;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.CommonUtils;
import com.lanmetra.util.FileUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * A simple class for conditionally queuing downloads. New downloads are
 * only started while fewer than 3 downloads are active.
 * This class is especially useful for larger file requests -
 * such as audio or video.
 */
public class DownloadManager {

    /**
     * A listener that handles the request's progress, failure, and
     * successes. This class must be passed to
     *
     * <ul>
     *     <li>{@link DownloadManager#download(String, Object, DownloadCallback)}</li>
     *     <li>{@link DownloadManager#download(String, Object, DownloadCallback,  String)}</li>
     * </ul>
     *
     */
    public interface DownloadCallback {
        /**
         * Called when the request is successfully written to {@code fileName} or memory.
         * @param data The raw data downloaded, or null if downloaded to file.
         * @param url The url of the file that was downloaded
         * @param fileName The target output filename or null if writing to memory
         * @param tag The user define tag
         */
        void onDownloadComplete(byte[] data, String url, String fileName, Object tag);

        /**
         * Called when the request fails with an error or an HTTP error status.
         * @param url The url of the file that was downloaded
         * @param fileName The target output filename or null if writing to memory
         * @param tag The user define tag
         */
        void onDownloadFailed(String url, String fileName, Object tag);

        /**
         * An observer that gets called periodically during the download.
         * @param url The url of the file that was downloaded
         * @param tag The user define tag
         * @param downloadedSize The download progress so far, in bytes
         * @param totalSize The total number of bytes that must be downloaded
         * @param estimatedTimeLeftInMs the estimated time left before completion, or -1 if unknown
         */
        void onProgressChanged(String url, Object tag, long downloadedSize, long totalSize, long estimatedTimeLeftInMs);

        /**
         * Called right before the request is started. Returning false skips the download.
         *
         * @param url The url of the file that will be downloaded
         * @param fileName The target output filename or null if writing to memory
         * @param tag The user define tag
         * @return true if the download should commence, otherwise false.
         */
        boolean shouldBeginDownload(String url, String fileName, Object tag);
    }

    private class DownloadEntry {
        public Object tag;
        public String url;
        public DownloadCallback callback;
        public AsyncHttpDownloader task;
        public String fileName;
        public boolean isFileDownload;
        public long startTime;
        public long startOffset;
        public long lastProgressTime;

        public void clear() {
            tag = null;
            url = null;
            fileName = null;
            task = null;
        }
    }

    private static DownloadManager instance;
    /**
     * Holds duplicate URLs and demoted in-memory entries; entries are retried there until they can
     * start.
     */
    private static ConcurrentLinkedQueue<DownloadEntry> backlogQueue;
    /**
     * Holds in-memory requests (entries with no fileName); they are started before backlog
     * entries.
     */
    private static ConcurrentLinkedQueue<DownloadEntry> priorityQueue;
    /**
     * Keyed by URL, so the same URL can run only once at a time; later duplicates wait in the
     * backlog.
     */
    private static ConcurrentHashMap<String, DownloadEntry> activeDownloads;
    /**
     * Lets only one file download run at a time; it is released in releaseEntry.
     */
    private static AtomicBoolean fileDownloadBusy;

    private static long progressIntervalMs = 500;

    static {
        backlogQueue = new ConcurrentLinkedQueue<>();
        priorityQueue = new ConcurrentLinkedQueue<>();
        activeDownloads = new ConcurrentHashMap<>();
        fileDownloadBusy = new AtomicBoolean(false);
        instance = new DownloadManager();
    }

    private DownloadManager() {
        // When a custom TLS socket factory is needed, a TLSv1.2 context is installed as the
        // process-wide default for HttpsURLConnection; a failure here is only logged.
        if (AppUtil.needsTlsSocketFactory(TheChurchApp.getInstance())) {
            try {
                SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
                sslcontext.init(null, null, null);
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(sslcontext.getSocketFactory()));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A convenience method for accessing external file paths
     * associated with a given class. Mirrors
     * {@link #getExternalDirPath(String)}, where the directory name
     * is the class' simple name.
     * @param theClass a class instance. This class's name will be used
     *                 to find the path.
     * @return the device path.
     */
    public static String getClassCacheDir(Class<?> theClass) {
        // Keeps only the text after the last dot, for example a.b.Foo gives Foo.
        String name = theClass.getName().replaceAll(".*\\.", "");
        return getExternalDirPath(name);
    }

    /**
     * Gets the full physical path and filename associated with a
     * URL string path. This method does not use an HTTP request
     * to find the name. Instead it parses the URL path and file
     * extension to get the final path.
     * <br><br>
     *         <em><strong>Warning</strong> This method does not actually download any content.</em>
     * @param folderName the external directory name
     * @param filepath the URL string path
     * @return the physical path and filename, or null if the directory is unavailable
     */
    public static String getCachedFilePath(String folderName, String filepath) {
        String dir = getExternalDirPath(folderName);
        if (dir != null) {
            String filename = buildFileName(filepath);
            return String.format("%s/%s", dir, filename);
        }
        return null;
    }

    /**
     * Queues a download request using the properties specified by the parameters.
     * This variant of {@link #download(String, Object, DownloadCallback, String)}
     * outputs a byte array into the callback {@link DownloadCallback#onDownloadComplete(byte[], String, String, Object)} method.
     * <br><br>
     * <em><strong>Note</strong> This method is asynchronous and does not block the
     * calling thread.</em>
     * @param urlString The URL string of the file to fetch
     * @param tag A user defined tag object
     * @param callback a listener for events
     */
    public static void download(String urlString, Object tag, DownloadCallback callback) {
        instance.queueDownload(urlString, tag, callback, null);
    }

    /**
     * Queues a download request using the properties specified by the parameters.
     * @param urlString The URL string of the file to fetch
     * @param tag A user defined tag object
     * @param callback a listener for events
     * @param fileName An optional output filename. If this parameter is null, the
     *                 output will be written to a byte array in memory.
     */
    public static void download(String urlString, Object tag, DownloadCallback callback, String fileName) {
        instance.queueDownload(urlString, tag, callback, fileName);
    }

    /**
     * Indicates if the external storage is accessible for reading and writing.
     * @return true if the external storage is mounted, false otherwise
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * An optional download controller that allows any active downloads
     * to be cancelled.
     * @param urlString the target file to be cancelled
     * @return true if the request was active and asked to stop.
     */
    public static boolean cancel(String urlString) {
        // The entry and its task are read once, since releaseEntry and clear may run meanwhile.
        DownloadEntry entry = activeDownloads.get(urlString);
        AsyncHttpDownloader task = (entry != null) ? entry.task : null;
        if (task != null) {
            task.stop();
            return true;
        }
        return false;
    }

    static void pumpQueue() {
        startNextDownload();
    }

    private static void notifyProgress(long progress, long total, DownloadEntry item) {
        if (item.callback != null) {
            long currentTime = System.currentTimeMillis();
            // Progress reports are sent at most once per 500 ms for each entry.
            if (currentTime > progressIntervalMs + item.lastProgressTime) {
                // startOffset is the size of the existing output file, so bytes already on disk
                // are not counted as transferred.
                long currentTransferSize = progress - item.startOffset;
                long estimatedTimeLeftInMs;
                if (currentTransferSize > 0) {
                    // Elapsed time × remaining bytes / bytes transferred. For example, 1000 ms for
                    // 200 bytes with 800 left gives 4000.
                    estimatedTimeLeftInMs = ((System.currentTimeMillis() - item.startTime) * (total - progress) / currentTransferSize);
                } else {
                    estimatedTimeLeftInMs = -1;
                }
                item.lastProgressTime = currentTime;
                item.callback.onProgressChanged(item.url, item.tag, progress, total, estimatedTimeLeftInMs);
            }
        }
    }

    private static void enqueue(DownloadEntry item) {
        if (activeDownloads.containsKey(item.url)) {
            Log.d("Downloader", "Download already in progress. Adding to backlog. " + item.url);
            backlogQueue.add(item);
        } else {
            if (!item.isFileDownload) {
                // Once 6 in-memory requests are waiting, the oldest is moved to the backlog to
                // make room for the new one.
                if (priorityQueue.size() >= 6) {
                    DownloadEntry lastEntry = priorityQueue.poll();
                    if (lastEntry != null) {
                        backlogQueue.add(lastEntry);
                    }
                    priorityQueue.add(item);
                    // lastEntry can only be null if the queue was emptied concurrently, and then
                    // this line throws.
                    Log.d("Downloader", "Maximum priority items reached. Demoting " + lastEntry.url + " in favor of " + item.url);
                } else {
                    priorityQueue.add(item);
                }
            } else {
                backlogQueue.add(item);
            }
        }
        // The limit of 3 is checked only when enqueuing; each completion also pulls the next item
        // through pumpQueue().
        if (activeDownloads.size() < 3) {
            startNextDownload();
        }
    }

    private static void notifyFailure(DownloadEntry entry, Exception err) {
        if (err != null) {
            Log.e("Downloader", "Error loading " + entry.url + ": " + err.toString());
            err.printStackTrace();
        }
        // The entry is released before the callback, so a callback that starts the same URL again
        // is not sent to the backlog.
        releaseEntry(entry);
        if (entry.callback != null) {
            entry.callback.onDownloadFailed(entry.url, entry.fileName, entry.tag);
        }
    }

    private void queueDownload(String url, Object tag, DownloadCallback callback, String fileName) {
        if (url == null) {
            return;
        }
        DownloadEntry item = new DownloadEntry();
        item.url = url;
        item.tag = tag;
        item.callback = callback;
        // In-memory and file entries are routed to opposite queues in enqueue.
        item.isFileDownload = fileName != null;
        item.fileName = fileName;
        enqueue(item);
    }

    private static void notifySuccess(byte[] res, DownloadEntry entry) {
        Log.d("Downloader", "File Loaded: " + entry.url);
        releaseEntry(entry);
        if (entry.callback != null) {
            entry.callback.onDownloadComplete(res, entry.url, entry.fileName, entry.tag);
        }
    }

    /**
     * Returns a boolean indicating if the current {@code urlString} is
     * currently downloading in the background.
     * @param urlString the file URL
     * @return true if the current file is being downloaded.
     */
    public static boolean isDownloading(String urlString) {
        return activeDownloads.containsKey(urlString);
    }

    /**
     * Obtains a valid android file system path for writing specific types of files. Use
     * this method if the externalDirName does not need to be tied to a specific class
     * object.
     * @param externalDirName The type of directory targeted. For example:
     *                        {@link android.os.Environment#DIRECTORY_MUSIC} or
     *                        {@link android.os.Environment#DIRECTORY_PODCASTS}
     * @return the full path, or null if unavailable
     */
    public static String getExternalDirPath(String externalDirName) {
        File f = TheChurchApp.getInstance().getExternalFilesDir(externalDirName);
        if (f != null) {
            return f.getAbsolutePath();
        }
        return null;
    }

    private static void startNextDownload() {
        DownloadEntry item = priorityQueue.poll();
        if (item == null) {
            // Nothing in the priority queue, so take the next usable backlog item
            for (int i = 0; i < backlogQueue.size(); i++) {
                DownloadEntry nextItem = backlogQueue.poll();
                // a URL that is still downloading waits; file downloads run one at a time,
                // guarded by the file download lock
                if (!activeDownloads.containsKey(nextItem.url)
                        && (!nextItem.isFileDownload || fileDownloadBusy.compareAndSet(false, true))) {
                    item = nextItem;
                    break;
                } else {
                    // if we couldn't get the file download lock, put it back and keep on trying
                    backlogQueue.add(nextItem);
                }
            }
        }
        if (item == null) {
            return;
        }
        startDownload(item);
    }

    private static void releaseEntry(DownloadEntry entry) {
        if (entry.url != null) {
            // Only this entry's own registration is removed.
            activeDownloads.remove(entry.url, entry);
        }
        if (entry.isFileDownload) {
            // Releasing an entry frees the file slot whether or not that entry held it.
            fileDownloadBusy.set(false);
        }
    }

    /**
     * Builds a File Name using the input {@code url}. The query string is removed,
     * and a number is inserted before the original file extension (if it exists).
     * <br><br>
     * <em><strong>Warning:</strong> This method won't escape
     * invalid characters in any proper OS file system.</em>
     * @param url The input URL path
     * @return A file name derived from the URL
     */
    public static String buildFileName(String url) {
        String cleaned = url.replaceAll("\\?.*", "");
        String filename = cleaned.substring(cleaned.lastIndexOf('/') + 1);
        // substring never returns null, so this check has no effect. A URL ending in / gives an
        // empty name.
        if (filename == null) {
            filename = "";
        }
        String extension = FileUtils.getExtension(filename);
        if (extension.length() > 0) {
            extension = "." + extension;
            filename = filename.substring(0, filename.length() - extension.length());
        }
        // A unique id goes between the name and the extension. For example, song.mp3 with id 7
        // gives song7.mp3.
        filename = String.format("%s%d%s", filename, AppUtil.nextUniqueId(), extension);
        if (filename.length() > 127) {
            // Keeps the first 63 and the last 63 characters, so the id and extension stay.
            filename = filename.substring (0, 63) + filename.substring (filename.length() - 63);
        }
        return filename;
    }

    private static void startDownload(final DownloadEntry entry) {
        if (entry == null) {
            return;
        }
        // If the URL is invalid, nothing starts and the download fails; a declined or failed file
        // entry gives back the file slot taken in startNextDownload, and the next entry starts.
        if(CommonUtils.isValidUrl(entry.url)) {
            if (entry.callback != null && !entry.callback.shouldBeginDownload(entry.url, entry.fileName, entry.tag)) {
                releaseEntry(entry);
                pumpQueue();
                return;
            }
            AsyncHttpDownloader downloader = new AsyncHttpDownloader(new DownloadListener() {
                @Override
                public void onCancelled() {
                    releaseEntry(entry);
                    pumpQueue();
                }

                @Override
                public void onProgress(long downloadedSize, long totalSize) {
                    notifyProgress(downloadedSize, totalSize, entry);
                }

                @Override
                public void onError(Exception error) {
                    notifyFailure(entry, error);
                    // The entry is cleared only after the callbacks, which read url, fileName and
                    // tag.
                    entry.clear();
                    pumpQueue();
                }

                @Override
                public void onResult(byte[] bytes, int responseCode, Map<String, String> headers) {
                    // Error statuses arrive through onResult, not onError, so they are sorted here
                    // by code.
                    if (responseCode < 400) {
                        notifySuccess(bytes, entry);
                    } else {
                        notifyFailure(entry, null);
                    }
                    entry.clear();
                    pumpQueue();
                }
            });

            entry.task = downloader;
            entry.startTime = System.currentTimeMillis();
            // This is measured before the download starts, to serve as the progress baseline.
            entry.startOffset = FileUtils.getFileSize(entry.fileName);
            entry.lastProgressTime = 0;

            // The entry is registered before the task starts, so duplicates enqueued meanwhile go
            // to the backlog.
            activeDownloads.put(entry.url, entry);
            if (entry.fileName != null) {
                downloader.startToFile(entry.url, entry.fileName);
            } else {
                downloader.start(entry.url);
            }
        } else {
            notifyFailure(entry, null);
            pumpQueue();
        }
    }
}
