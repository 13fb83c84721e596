package es.rentador.congresoaecc.testing;

import org.junit.After;
import org.junit.Before;

import server.EventServer;

/**
 * Base of the tests that run against the stand-in event server (stubs/server) and its data.
 */
public abstract class ServerTest extends AppTest {

    protected EventServer server;

    @Before
    public void startServer() throws Exception {
        // Built here, after Robolectric has installed its security provider (see ANDROID-BUILD.md).
        server = EventServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
