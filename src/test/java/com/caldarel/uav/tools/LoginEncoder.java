package com.caldarel.uav.tools;

import com.caldarel.uav.common.util.crypto.CryptoUtils;

import cloud.CloudServer;

/**
 * The cloud stand-in's check of a login: the auth the app sends (LoginHelper.requestLoginToken) for this password,
 * salt and time, by the same recipe over the app's own CryptoUtils.
 */
public final class LoginEncoder implements CloudServer.PasswordEncoder {
    @Override
    public String encode(String password, String salt, long timestamp) {
        // The salt must contain a ';'. Its first part is appended to the password and its second
        // part is passed to encode; without the separator, split[1] throws.
        String[] split = salt.split(";");
        String auth = CryptoUtils.encode(CryptoUtils.prepare(password + split[0]), split[1]);
        // Two slices of the encoded auth each get the timestamp appended and are encoded on their
        // own, and the results are joined. auth must be at least 256 characters long.
        return CryptoUtils.encodePart(auth.substring(0, 127) + timestamp)
                + CryptoUtils.encodePart(auth.substring(128, 256) + timestamp);
    }

    /** The cloud stand-in with its default user, checking logins by the app's recipe, and these devices of the user's. */
    public static CloudServer cloud(String... devices) {
        CloudServer.Settings settings = new CloudServer.Settings();
        settings.encoder = new LoginEncoder();
        for (String device : devices) {
            // Every device gets the same asset label.
            settings.assets.put(device, "植保机");
        }
        return new CloudServer(settings);
    }
}
