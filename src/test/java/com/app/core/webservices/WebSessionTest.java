/*
 * Runs CacheSession subclasses against a local HttpServer and checks what WebService reads through
 * the HTTP cache. The server logs each request path, adding the If-None-Match tag when one is
 * sent. It answers 404 for /gone, 304 when the tag equals mVersion, and otherwise 200 with a JSON
 * body naming the path, gzipped for /gzip. Each test opens a Fetch and runs the main looper until
 * its close count rises. It then compares the parsed JSON, the session state and the request log.
 */
package com.app.core.webservices;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.core.network.HttpClientManager;
import com.app.core.webservices.WebSession.CacheStrategy;
import com.app.core.webservices.WebSession.SessionState;
import com.app.testing.AppSteps;
import com.app.testing.AppTestRunner;
import com.app.testing.MainLooper;
import com.app.testing.ServerTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The web layer against a server on 127.0.0.1: sessions, the HTTP cache and gzip bodies. */
@RunWith(AppTestRunner.class)
public class WebSessionTest extends ServerTest {
    /**
     * A single thread shared by every Fetch as its session executor.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    /**
     * Reads one URI as JSON per try and counts failures and closes; run waits on mCloses to know a
     * session has ended.
     */
    private static class Fetch extends CacheSession {
        final String mUri;
        JSONObject mJson;
        int mFailures;
        int mCloses;

        Fetch(String uri) {
            super(EXECUTOR, HttpClientManager.get().getDefaultHttpClient());
            mUri = uri;
        }

        @Override
        protected void onSessionTry() throws Exception {
            mJson = new WebService(this).getJsonContent(mUri);
        }

        @Override
        protected void onSessionSucceeded() {}

        @Override
        protected void onSessionFailed() {}

        @Override
        protected boolean onSessionException(Exception e, int retryCount) {
            // Counts each failed try, then leaves the retry decision to CacheSession.
            ++mFailures;
            return super.onSessionException(e, retryCount);
        }

        @Override
        protected void onSessionClosed() {
            ++mCloses;
        }
    }

    /**
     * Copy-on-write because the server's thread adds entries while the test thread reads the list.
     */
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private HttpServer mServer;
    /**
     * volatile because the test changes it while the server thread reads it. The value, quotes
     * included, is sent as the ETag and compared verbatim with If-None-Match.
     */
    private volatile String mVersion = "\"v1\"";

    @Before
    public void setUp() throws Exception {
        // the app's background init starts the network monitor and the http client
        AppSteps.waitForApp();
        // Port 0 binds a free port; uri reads back the one chosen.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String tag = ex.getRequestHeaders().getFirst("If-None-Match");
            // Example: a revalidation of /etag carrying tag "v1" is logged as /etag "v1".
            mRequests.add(tag == null ? path : path + " " + tag);
            if (path.equals("/gone")) {
                ex.sendResponseHeaders(404, 9);
                ex.getResponseBody().write("not found".getBytes(UTF_8));
                ex.close();
                return;
            }
            byte[] body = ("{\"name\":\"小美" + path + "\",\"v\":" + mVersion + "}").getBytes(UTF_8);
            // A matching tag gets a 304 with no body (length -1), so the client has to take the
            // body from its cache.
            if (mVersion.equals(tag)) {
                ex.sendResponseHeaders(304, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("ETag", mVersion);
            if (path.equals("/gzip")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // try-with-resources closes the gzip stream, writing its trailer before out is
                // read.
                try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                    gzip.write(body);
                }
                body = out.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // For /gzip the length sent is the compressed one.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        // Delay 0 stops the server at once and frees the port before the next test.
        mServer.stop(0);
    }

    private String uri(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    private Fetch run(String path, CacheStrategy strategy) throws Exception {
        return run(new Fetch(uri(path)), strategy);
    }

    private static Fetch run(final Fetch session, CacheStrategy strategy) throws Exception {
        // The count is taken before opening, so a reused session waits for its next close, not an
        // earlier one.
        final int closes = session.mCloses;
        if (strategy == null) {
            session.open();
        } else {
            session.open(strategy);
        }
        MainLooper.idleUntil(session.mUri, () -> session.mCloses > closes);
        return session;
    }

    @Test
    public void revalidatedEntryIsServedFromCache() throws Exception {
        assertEquals("小美/etag", run("/etag", null).mJson.getString("name"));
        // the server answers 304 without a body: the cached one is read
        assertEquals("小美/etag", run("/etag", null).mJson.getString("name"));
        // The second run sends the cached tag and is answered 304.
        assertEquals("[/etag, /etag \"v1\"]", mRequests.toString());
    }

    @Test
    public void changedAnswerReplacesTheCachedOne() throws Exception {
        run("/changed", null);
        mVersion = "\"v2\"";
        // The server's tag no longer matches the cached "v1", so it answers 200 with v2, which
        // replaces the cached entry.
        assertEquals("v2", run("/changed", null).mJson.getString("v"));
        // revalidated with the new tag: the 304 is answered from the cached v2
        assertEquals("v2", run("/changed", null).mJson.getString("v"));
        assertEquals("[/changed, /changed \"v1\", /changed \"v2\"]", mRequests.toString());
    }

    @Test
    public void cacheOnlyWithoutEntryFails() throws Exception {
        assertEquals(SessionState.FAILED, run("/missing", CacheStrategy.USE_CACHE_ONLY).getSessionState());
        // Cache-only sends no request, even when no entry exists.
        assertTrue(mRequests.isEmpty());
        // a try that reads a cached answer, then one with no entry, gets no answer for the second
        run("/a", CacheStrategy.DO_NOT_USE_CACHE);
        final Fetch both = new Fetch(uri("/a")) {
            @Override
            protected void onSessionTry() throws Exception {
                super.onSessionTry();
                mJson = new WebService(this).getJsonContent(uri("/missing"));
            }
        };
        // The missing second entry fails the whole try, even though the first read succeeded.
        assertEquals(SessionState.FAILED, run(both, CacheStrategy.USE_CACHE_ONLY).getSessionState());
    }

    @Test
    public void closeWhileARetryWaitsCancelsTheSession() throws Exception {
        final Fetch session = new Fetch(uri("/gone"));
        session.setMaxRetryCount(2);
        session.open();
        // the first retry runs at once, the second waits 2 s
        MainLooper.idleUntil("two failures", () -> session.mFailures == 2);
        session.close();
        assertTrue(session.getIsClosed());
        assertEquals(SessionState.CANCELLED, session.getSessionState());
        // onSessionClosed runs exactly once, for the cancel.
        assertEquals(1, session.mCloses);
    }

    @Test
    public void failedDownloadsGiveBackTheirConnections() throws Exception {
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download");
        final Fetch session = new Fetch(uri("/gone")) {
            @Override
            protected void onSessionTry() throws Exception {
                // more than the pool's two connections to one host
                for (int i = 0; i < 3; ++i) {
                    assertFalse(new WebService(this).saveContentAsFile(mUri, file, false)); System.out.println("POOL " + ((org.apache.http.impl.conn.PoolingClientConnectionManager) HttpClientManager.get().getDefaultHttpClient().getConnectionManager()).getTotalStats());
                }
            }
        };
        // Each refused download returns false without failing the try, so the session succeeds.
        // The third request reaching the server shows that the earlier two gave their connections
        // back.
        assertEquals(SessionState.SUCCEEDED, run(session, CacheStrategy.DISABLE_CACHE).getSessionState());
        assertEquals("[/gone, /gone, /gone]", mRequests.toString());
    }

    @Test
    public void cachedGzipBodyIsUnwrappedOnEveryRead() throws Exception {
        assertEquals("小美/gzip", run("/gzip", CacheStrategy.USE_CACHE_IF_EXISTS).mJson.getString("name"));
        // The second read is served from the cache, so /gzip is requested only once.
        assertEquals("小美/gzip", run("/gzip", CacheStrategy.USE_CACHE_IF_EXISTS).mJson.getString("name"));
        // two newer answers push /gzip out of memory into the file cache
        run("/a", CacheStrategy.DO_NOT_USE_CACHE);
        run("/b", CacheStrategy.DO_NOT_USE_CACHE);
        // The cache-only read comes from the file cache and must still unwrap the gzip body.
        assertEquals("小美/gzip", run("/gzip", CacheStrategy.USE_CACHE_ONLY).mJson.getString("name"));
        assertEquals("[/gzip, /a, /b]", mRequests.toString());
    }
}
