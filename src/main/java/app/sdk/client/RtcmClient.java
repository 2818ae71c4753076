/*
 * Bundles an account, a BDS3 format, an SDK config, an SDK callback and server info behind
 * getters. Each getter reads the field of the Builder the client was built from, so the client
 * holds a live reference to that builder rather than its own fields.
 */
package app.sdk.client;

import app.sdk.enums.Bds3Format;

import com.qxwz.sdk.core.IRtcmSDKCallback;

public class RtcmClient {

    private Builder builder;

    private RtcmClient(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public AccountInfo getAccount() {
        return builder.account;
    }

    public Bds3Format getBdsFormat() {
        return builder.bdsFormat;
    }

    public SdkConfig getConfig() {
        return builder.config;
    }

    public IRtcmSDKCallback getCallback() {
        return builder.callback;
    }

    public ServerInfo getServerInfo() {
        return builder.serverInfo;
    }

    public static final class Builder {
        private ServerInfo serverInfo;
        private AccountInfo account;
        private SdkConfig config;
        private Bds3Format bdsFormat;
        private IRtcmSDKCallback callback;

        private Builder() {
        }

        public Builder setAccount(AccountInfo account) {
            this.account = account;
            return this;
        }

        public Builder setCallback(IRtcmSDKCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Only account and callback are checked, account first, and a missing one raises a
         * RuntimeException. Server info, config and BDS3 format pass through build without any
         * check.
         */
        public RtcmClient build() {

            if (account == null) {
                throw new RuntimeException("Account Info must be set!");
            }

            if (callback == null) {
                throw new RuntimeException("Rtcm sdk callback must be set!");
            }

            return new RtcmClient(this);
        }
    }
}
