package com.caldarel.provider.javastruct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.protocol.codes.CommandCodes;
import java.util.Arrays;
import org.junit.Test;
import struct.JavaStruct;
import struct.StructException;
import util.codec.ByteUtils;
import util.codec.CrcUtils;

public class VendorFrameTest {

    @Test
    public void pidFramePacksAndUnpacksWithItsCrc() throws StructException {
        DevicePidBean pid = new DevicePidBean();
        pid.setPValue(300);
        SydBluetoothMessageBean<DevicePidBean> frame = new SydBluetoothMessageBean<>();
        frame.setBody(pid);
        byte[] bytes = frame.getByte();

        assertArrayEquals(new byte[]{(byte) 0xAF, (byte) 0xBF}, Arrays.copyOfRange(bytes, 0, 2));
        assertEquals((byte) 0x9E, bytes[bytes.length - 1]);
        byte[] body = Arrays.copyOfRange(bytes, 4, bytes.length - 1);
        assertArrayEquals(CrcUtils.checksum(body), Arrays.copyOfRange(bytes, 2, 4));

        MessageBean header = new MessageBean();
        JavaStruct.unpack(header, body);
        assertEquals(ByteUtils.bytesToShort(CommandCodes.pidMsgId), header.getMsgId());
        DevicePidBean back = new DevicePidBean();
        JavaStruct.unpack(back, body);
        assertArrayEquals(pid.data, back.data);
    }
}
