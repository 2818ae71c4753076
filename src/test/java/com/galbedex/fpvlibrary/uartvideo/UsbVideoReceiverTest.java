package com.galbedex.fpvlibrary.uartvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The test stands where the USB video module is: it writes the module's 512-byte frames into the
 * shadowed connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbVideoReceiverTest.ModuleUsbManager.class)
public class UsbVideoReceiverTest {
    private static final int W = 100, H = 60;

    @Implements(UsbManager.class)
    public static class ModuleUsbManager extends ShadowUsbManager {
        static UsbDeviceConnection opened;

        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return opened = super.openDevice(device);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private UsbVideoReceiver receiver;

    @Before
    public void attachModule() {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface data = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new Parcelable[]{data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, null, null,
                "1.0", new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        receiver = new UsbVideoReceiver(context);
        assertTrue(receiver.open(device));
    }

    private static byte[] moduleFrame(byte type, byte[] payload, int offset, int length) {
        byte[] frame = new byte[512];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = type;
        System.arraycopy(payload, offset, frame, 4, length);
        return frame;
    }

    @Test
    public void streamDecodesToFramesOfItsSize() throws Exception {
        // frames of flat grey (luma 40, 60, ...) with noise, each a key frame
        H264Encoder encoder = H264Encoder.createH264Encoder();
        encoder.setKeyInterval(1);
        Random random = new Random(5);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int[] starts = new int[6];
        for (int f = 0; f < 6; f++) {
            Picture picture = Picture.create(W, H, ColorSpace.YUV420J);
            byte[] y = picture.getPlaneData(0);
            for (int i = 0; i < y.length; i++) {
                y[i] = (byte) (40 + 20 * f - 128 + random.nextInt(41) - 20);
            }
            ByteBuffer encoded = encoder.encodeFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture))).getData();
            starts[f] = stream.size();
            stream.write(encoded.array(), encoded.arrayOffset() + encoded.position(), encoded.remaining());
        }
        byte[] h264 = stream.toByteArray();

        final BlockingQueue<int[]> rendered = new LinkedBlockingQueue<>();
        GLHttpVideoSurface surface = new GLHttpVideoSurface(context) {
            @Override
            public void renderFrame(byte[] data, int width, int height) {
                long luma = 0;
                for (int i = 0; i < width * height; i++) {
                    luma += data[i] & 0xFF;
                }
                rendered.add(new int[]{width, height, data.length, (int) (luma / (width * height))});
                super.renderFrame(data, width, height);
            }
        };
        surface.init();
        final VideoDecoder decoder = new VideoDecoder();
        decoder.setSurface(surface);
        receiver.setListener(new UsbVideoReceiver.VideoListener() {
            @Override
            public void onNalUnit(byte[] nalUnit) {
                decoder.decodeH264(nalUnit, nalUnit.length);
            }

            @Override
            public void onCommandReply(byte[] reply) {
            }

            @Override
            public void onStatusReply(byte[] reply) {
            }

            @Override
            public void onInfoReply(byte[] reply) {
            }
        });

        // the stream is cut in the middle of frame 2: its middle third never arrives
        int third = (starts[3] - starts[2]) / 3;
        ByteArrayOutputStream cut = new ByteArrayOutputStream();
        cut.write(h264, 0, starts[2] + third);
        cut.write(h264, starts[3] - third, h264.length - starts[3] + third);
        byte[] sent = cut.toByteArray();
        for (int offset = 0; offset < sent.length; offset += 508) {
            int length = Math.min(508, sent.length - offset);
            shadowOf(ModuleUsbManager.opened).writeIncomingData(moduleFrame((byte) 0xA5, sent, offset, length));
        }

        // frames 0, 1, 3 and 4 come out (the last one waits for more stream)
        for (int luma : new int[]{40, 60, 100, 120}) {
            int[] frame;
            do {
                frame = rendered.poll(10, TimeUnit.SECONDS);
                assertNotNull("no frame of luma " + luma, frame);
                assertEquals(W, frame[0]);
                assertEquals(H, frame[1]);
                assertEquals(W * H * 3 / 2, frame[2]);
            } while (Math.abs(frame[3] - luma) > 4);
        }
        decoder.stopDecoding();
    }
}
