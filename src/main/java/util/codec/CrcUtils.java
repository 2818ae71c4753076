/*
 * Computes a two-byte CRC over a whole byte array with a bitwise loop rather than a lookup table.
 */
package util.codec;

/**
 * 描述 帧校验：CRC-16/MODBUS（多项式 0xA001，初值 0xFFFF），结果高字节在前
 */

public class CrcUtils {

    public static byte[] checksum(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            // Masking with 0xFF stops sign extension, so a byte such as -1 contributes 255.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // For example, the nine ASCII digits 1 to 9 give 0x4B37, returned as the bytes 0x4B, 0x37.
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
