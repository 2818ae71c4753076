/*
 * Server details held by RtcmClient and returned from its getServerInfo accessor.
 */
package app.sdk.client;

public final class ServerInfo {

    public String getHost() {
        throw null;
    }

}
