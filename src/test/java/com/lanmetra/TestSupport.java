/*
 * Server records each request to a registered path before its Reply runs, so a test can assert on
 * the method, path, body and headers it received; text builds a Reply from a status, a body and
 * header pairs. openHandler and delivered copy the steps of real navigation: the handler starts an
 * activity from a host, the intent goes through a parcel, and the target activity is built from
 * that copy. await polls a condition while draining the main looper, because work that background
 * threads post back to the main thread runs only when the looper is idled.
 */
package com.lanmetra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;

/** A test's HTTP server on 127.0.0.1, and waiting for work that ends on the main looper. */
public class TestSupport {
    /**
     * path holds the request URI as sent, including any query string, and body holds the whole
     * body decoded as UTF-8.
     */
    public static class Request {
        public String method;
        public String path;
        public String body;
        public com.sun.net.httpserver.Headers headers;
    }

    public interface Reply {
        void handle(HttpExchange exchange) throws IOException;
    }

    public static class Server implements AutoCloseable {
        private final HttpServer server;
        /**
         * Handler threads add to this list while the test thread reads it, so it has to be a
         * concurrent list.
         */
        public final List<Request> requests = new CopyOnWriteArrayList<>();

        public Server() throws IOException {
            // Port 0 lets the system choose a free port, which url reads back; a backlog of 0
            // means the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }

        public Server on(String path, final Reply reply) {
            server.createContext(path, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    Request request = new Request();
                    request.method = exchange.getRequestMethod();
                    request.path = exchange.getRequestURI().toString();
                    request.body = new String(readAll(exchange.getRequestBody()), "UTF-8");
                    request.headers = exchange.getRequestHeaders();
                    // The request is recorded before the reply is written, so a test that already
                    // sees it may still be waiting for the response.
                    requests.add(request);
                    reply.handle(exchange);
                    // The exchange ends here, so a Reply must write its whole response before it
                    // returns.
                    exchange.close();
                }
            });
            // Returns the server so registrations can be chained.
            return this;
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            // A delay of 0 stops at once, without waiting for exchanges still in progress.
            server.stop(0);
        }
    }

    /**
     * headers must come as name, value pairs; for example ("Location", "/x") adds one header.
     */
    public static Reply text(final int status, final String body, final String... headers) {
        return new Reply() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                for (int i = 0; i < headers.length; i += 2) {
                    exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
                }
                byte[] bytes = body.getBytes("UTF-8");
                // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
                // unknown length.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        };
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Opens the handler's screen from an activity, as a tap in the app does. */
    public static <T extends Activity> T openHandler(NavigationHandler handler) {
        // A plain host activity for the handler to navigate from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        handler.navigate(from);
        // The handler must start an activity, because a null intent fails inside delivered.
        Intent intent = delivered(shadowOf(from).getNextStartedActivity());
        @SuppressWarnings("unchecked")
        Class<T> target = (Class<T>) handler.getTargetActivityClass();
        T activity = Robolectric.buildActivity(target, intent).setup().get();
        // Moves the main looper clock forward 100 ms so that work posted within that time runs
        // before the screen is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** The intent as the system hands it to the activity it starts: through a parcel. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is reset before the copy is read.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras are unmarshalled lazily, and this loader lets them read app Parcelables such as
        // navigation handlers.
        copy.setExtrasClassLoader(NavigationHandler.class.getClassLoader());
        return copy;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds from now.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so one that already holds returns without idling.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("Timed out");
            // The sleep gives background threads time, and idle then runs whatever they posted to
            // the main looper.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
