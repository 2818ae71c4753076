// Stand-in for the OpenH264 JNI decoder (com.shenyaocn.android.OpenH264, not served): hands the
// H.264 stream on to jcodec's H264Decoder and gives the pictures out as I420.
package com.shenyaocn.android.OpenH264;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

public class Decoder {
    private H264Decoder decoder;
    private byte[][] planes;
    private Picture picture;

    /**
     * Whether a() has run and b() has not.
     */
    public boolean e() {
        return decoder != null;
    }

    public void a() {
        decoder = new H264Decoder();
    }

    /**
     * Decodes the NAL units in data[0, size); true when a picture came out. Parameter sets are
     * kept for the slices that follow; a damaged unit gives no picture.
     */
    public boolean a(byte[] data, int size) {
        ByteBuffer stream = ByteBuffer.wrap(data, 0, size);
        try {
            for (ByteBuffer rawSps : H264Utils.getRawSPS(stream.duplicate())) {
                SeqParameterSet sps = H264Utils.readSPS(rawSps);
                // whole macroblocks; the picture's crop gives the stream's size
                planes = Picture.create((sps.picWidthInMbsMinus1 + 1) << 4,
                        SeqParameterSet.getPicHeightInMbs(sps) << 4, ColorSpace.YUV420J).getData();
            }
            if (planes == null) {
                return false;
            }
            Picture decoded = decoder.decodeFrame(stream, planes);
            if (decoded == null) {
                return false;
            }
            picture = decoded;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public int d() {
        return picture.getCroppedWidth();
    }

    public int c() {
        return picture.getCroppedHeight();
    }

    /**
     * Copies the last picture as I420 (Y, then U, then V), d() * c() * 3 / 2 bytes.
     */
    public void a(byte[] out) {
        int pos = 0;
        for (int plane = 0; plane < 3; plane++) {
            int shift = plane == 0 ? 0 : 1;
            int stride = picture.getPlaneWidth(plane);
            int x0 = picture.getStartX() >> shift, y0 = picture.getStartY() >> shift;
            byte[] src = picture.getPlaneData(plane);
            for (int row = 0; row < c() >> shift; row++) {
                for (int col = 0; col < d() >> shift; col++) {
                    // jcodec keeps samples less 128
                    out[pos++] = (byte) (src[(y0 + row) * stride + x0 + col] + 128);
                }
            }
        }
    }

    public void b() {
        decoder = null;
        planes = null;
        picture = null;
    }
}
