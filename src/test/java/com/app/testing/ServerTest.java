/*
 * Starts one StubServer for each test class and publishes its base URI as the system property
 * lezhur.base_uri; after the class the property is cleared and the server stopped.
 */
package com.app.testing;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.server.StubServer;

/**
 * Base of the tests that run the app against the stand-in server. The server starts before
 * Robolectric makes the app, so the app's background init reads its URI.
 */
public abstract class ServerTest {
    private static StubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StubServer(0).start();
        // Must be set before Robolectric creates the app, because the app's init reads it.
        System.setProperty("lezhur.base_uri", sServer.getBaseUri());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("lezhur.base_uri");
        sServer.stop();
    }

    protected static StubServer server() {
        return sServer;
    }
}
