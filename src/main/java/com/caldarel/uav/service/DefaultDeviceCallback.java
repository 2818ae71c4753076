package com.caldarel.uav.service;

import transport.protocol.k;

/**
 * Single shared instance. The private constructor keeps INSTANCE the only one.
 */
public final class DefaultDeviceCallback implements k.g_2 {

    public static final DefaultDeviceCallback INSTANCE = new DefaultDeviceCallback();


    private DefaultDeviceCallback() {

    }

}
