/*
 * Carries an account's key type, key, secret and device identity. It is built through a fluent
 * Builder whose setters return the builder for chaining. build rejects a null value with a
 * RuntimeException, checking key type, key, secret, device id and device type in that order, so
 * the message names the first one unset. The built object keeps the builder itself, and its
 * getters read the builder's fields, so setter calls on that builder after build change what the
 * object returns.
 */
package app.sdk.client;

import app.sdk.enums.KeyType;

public final class AccountInfo {

    private Builder builder;

    private AccountInfo(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getDeviceId() {
        return builder.deviceId;
    }

    public String getDeviceType() {
        return builder.deviceType;
    }

    public String getKey() {
        return builder.key;
    }

    public KeyType getKeyType() {
        return builder.keyType;
    }

    public String getSecret() {
        return builder.secret;
    }

    public static final class Builder {
        private KeyType keyType;
        private String deviceId;
        private String deviceType;
        private String key;
        private String secret;

        private Builder() {
        }

        public Builder setKeyType(KeyType keyType) {
            this.keyType = keyType;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Only null is rejected; empty strings pass every check.
         */
        public AccountInfo build() {

            if (keyType == null) {
                throw new RuntimeException("Key type must be set!");
            }

            if (key == null) {
                throw new RuntimeException("Key must be set!");
            }

            if (secret == null) {
                throw new RuntimeException("Secret must be set!");
            }

            if (deviceId == null) {
                throw new RuntimeException("Device id must be set!");
            }

            if (deviceType == null) {
                throw new RuntimeException("Device type must be set!");
            }

            return new AccountInfo(this);
        }

        public Builder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }
    }
}
