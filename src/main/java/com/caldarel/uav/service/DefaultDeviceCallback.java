/*
 * Provides one shared ReadCallback instance; the private constructor keeps INSTANCE the only
 * object.
 */
package com.caldarel.uav.service;

import transport.protocol.FrameTransport;

public final class DefaultDeviceCallback implements FrameTransport.ReadCallback {

    public static final DefaultDeviceCallback INSTANCE = new DefaultDeviceCallback();


    private DefaultDeviceCallback() {

    }

}
