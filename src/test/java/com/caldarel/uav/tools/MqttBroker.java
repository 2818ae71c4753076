/*
 * Starts an in-memory Moquette MQTT broker bound to the loopback interface on port 1883, so the
 * app's cloud link can connect to this machine during tests.
 */
package com.caldarel.uav.tools;

import io.moquette.broker.Server;

import java.io.IOException;
import java.util.Properties;

/**
 * The MQTT broker the app's cloud link (cloud.fleet.example:1883) reaches on this machine: Moquette on
 * 127.0.0.1:1883, in memory, for the start and the tests.
 */
public final class MqttBroker {
    private MqttBroker() {
    }

    /** Starts the broker; stop it with stopServer(). */
    public static Server start() throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "1883");
        // Only the plain TCP listener is opened. With persistence off nothing outlives the broker,
        // and anonymous clients are accepted, so the app needs no broker credentials.
        config.setProperty("websocket_port", "disabled");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("allow_anonymous", "true");
        Server server = new Server();
        // The port is fixed, so only one broker can run at a time; callers stop it in a finally
        // block.
        server.startServer(config);
        return server;
    }
}
