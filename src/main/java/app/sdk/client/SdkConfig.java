/*
 * Configuration object held by RtcmClient and returned from its getConfig accessor.
 */
package app.sdk.client;

public final class SdkConfig {

    public int getType() {
        throw null;
    }

}
