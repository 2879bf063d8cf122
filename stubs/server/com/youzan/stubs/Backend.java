package com.youzan.stubs;

import java.io.IOException;

/**
 * Stand-in for the app's whole backend: starts the stub HTTP server, points the API host setting
 * at it and registers every stand-in service on it. Tests and the launcher start it.
 */
public class Backend {
    public final StubServer server;
    public final LogUploadService logUpload;
    public final OrderService orders;

    public Backend() throws IOException {
        server = new StubServer().useAsApiHost();
        logUpload = new LogUploadService(server);
        orders = new OrderService(server);
    }

    public void stop() {
        server.stop();
    }
}
