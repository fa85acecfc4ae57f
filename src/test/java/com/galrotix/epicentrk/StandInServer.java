package com.galrotix.epicentrk;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import stub.server.StubServer;

/** The stand-in server in-process, the app pointed at it, and what a test leaves behind cleared after it. */
public final class StandInServer {
    private StandInServer() {
    }

    public static StubServer start() throws Exception {
        // Android creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // FileProvider keeps the paths of the first test's app folders; each test has new ones.
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        StubServer server = StubServer.start(0);
        System.setProperty("epicentrk.config.url", server.baseUrl());
        return server;
    }

    public static void stop(StubServer server) {
        server.stop();
        System.clearProperty("epicentrk.config.url");
        // KeyStoreHelper is a process-wide singleton: leave no registered user to later tests.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "loyalityMTIKeyStore.jks").delete();
    }
}
