/*
 * Repacks an I420 frame (Y, then the U plane, then the V plane) into other 4:2:0 layouts. The luma
 * copies over unchanged. NV12 interleaves U,V pairs, NV21 interleaves V,U pairs, and YV12 swaps
 * the two planes. dst must hold at least w*h*3/2 bytes.
 */
package com.galbedex.fpvlibrary.uartvideo;

public class YuvConverter {
    public static void i420ToNv12(byte[] src, byte[] dst, int w, int h)
    {
        int yLen = w * h;
        int uvLen = yLen / 4;
        System.arraycopy(src, 0, dst, 0, yLen);
        for (int i = 0; i < uvLen; ++i) {
            // Chroma sample i becomes the pair at yLen+2i: U goes first, then V.
            dst[yLen+i*2+1] = src[yLen+uvLen+i];
            dst[yLen+i*2] = src[yLen+i];
        }
    }
    public static void i420ToNv21(byte[] src, byte[] dst, int w, int h) {
        int yLen = w * h;
        int uvLen = yLen / 4;
        System.arraycopy(src, 0, dst, 0, yLen);
        for (int i = 0; i < uvLen; ++i) {
            dst[yLen+i*2+1] = src[yLen+i];//u
            dst[yLen+i*2] = src[yLen+uvLen+i];//v
        }
    }
    public static void i420ToYv12(byte[] src, byte[] dst, int w, int h) {
        int yLen = w * h;
        int uvLen = yLen / 4;
        System.arraycopy(src, 0, dst, 0, yLen);
        for (int i = 0; i < uvLen; ++i) {
            dst[yLen+uvLen+i] = src[yLen+i];
            dst[yLen+i] = src[yLen+uvLen+i];
        }
    }
}
