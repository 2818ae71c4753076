/*
 * Converts between integers and byte arrays and builds 14-byte command frames. Most decoders are
 * little-endian, reading the low byte first. intToBigEndianBytes and bytesToShortBigEndian work
 * big-endian, and the command builders place their int arguments big-endian. Each frame ends with
 * a two-byte CRC taken over its first 12 bytes. Callers must pass arrays long enough for the index
 * read, otherwise ArrayIndexOutOfBoundsException is thrown.
 */
package util.codec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 描述
 */

public class ByteUtils {


    /**
     * Reads four bytes little-endian from index i. For example, bytes 01 02 03 04 give 0x04030201.
     */
    public static int bytesToIntAt(byte[] buffer, int i) {
        return (buffer[i] & 0xFF) |
                (buffer[i + 1] & 0xFF) << 8 |
                (buffer[i + 2] & 0xFF) << 16 |
                (buffer[i + 3] & 0xFF) << 24;
    }

    public static short intToShort(int x) {
        // Values outside -32768..32767 make Short throw NumberFormatException. In range, the two
        // bytes are swapped, so 0x1234 gives 0x3412.
        return ShortUtils.swapShortBytes(new Short(String.valueOf(x)));//String对应短整型
    }

    //生成指令的方法
    public static byte[] buildCommand(int commandHead, int commandClass, int commandData) {
        // 参与校验的12个字节
        byte[] commandData8 = new byte[12];
        // Frame layout: bytes 0-1 are AB FA, 2 is head, 3 is class, 4-7 are the data big-endian,
        // 8-11 are zero and 12-13 are the CRC. Head and class keep only their low 8 bits.
        byte[] commandMsg = new byte[14];//一般不超过16个字节


        commandMsg[0] = (byte) 0xAB;
        commandMsg[1] = (byte) 0xFA;
        commandMsg[2] = (byte) commandHead;
        commandMsg[3] = (byte) commandClass;

        commandData8[0] = (byte) 0xAB;
        commandData8[1] = (byte) 0xFA;
        commandData8[2] = (byte) commandHead;
        commandData8[3] = (byte) commandClass;

        // A data value of 0x01020304 fills bytes 4 to 7 with 01 02 03 04.
        byte[] commandData4 = intToBigEndianBytes(commandData);
        commandMsg[4] = commandData4[0];
        commandMsg[5] = commandData4[1];
        commandMsg[6] = commandData4[2];
        commandMsg[7] = commandData4[3];
        commandMsg[8] = 0x00;
        commandMsg[9] = 0x00;
        commandMsg[10] = 0x00;
        commandMsg[11] = 0x00;

        commandData8[4] = commandData4[0];
        commandData8[5] = commandData4[1];
        commandData8[6] = commandData4[2];
        commandData8[7] = commandData4[3];

        commandData8[8] = 0x00;
        commandData8[9] = 0x00;
        commandData8[10] = 0x00;
        commandData8[11] = 0x00;

        // The CRC input is a copy of frame bytes 0 to 11. The first two bytes of the result become
        // bytes 12 and 13.
        byte[] checksum = CrcUtils.checksum(commandData8);
        commandMsg[12] = checksum[0]; // crc校验和
        commandMsg[13] = checksum[1]; // crc校验和

        return commandMsg;
    }

    //生成长指令的方法
    public static byte[] buildExtendedCommand(int commandHead, int commandClass, int commandDataLeft, int commandDataRight) {
        // 帧头2字节 + head 1字节 + class 1字节 + 两个int 8字节 + crc 2字节
        byte[] commandData8 = new byte[12];
        // The layout matches buildCommand, except that bytes 8 to 11 carry the second int instead
        // of zeros.
        byte[] commandMsg = new byte[14];//一般不超过16个字节


        commandMsg[0] = (byte) 0xAB;
        commandMsg[1] = (byte) 0xFA;
        commandMsg[2] = (byte) commandHead;
        commandMsg[3] = (byte) commandClass;

        commandData8[0] = (byte) 0xAB;
        commandData8[1] = (byte) 0xFA;
        commandData8[2] = (byte) commandHead;
        commandData8[3] = (byte) commandClass;

        // The left value goes to bytes 4 to 7 and the right value to bytes 8 to 11, both
        // big-endian.
        byte[] commandDataLeft4 = intToBigEndianBytes(commandDataLeft);
        byte[] commandDataRight4 = intToBigEndianBytes(commandDataRight);

        commandMsg[4] = commandDataLeft4[0];
        commandMsg[5] = commandDataLeft4[1];
        commandMsg[6] = commandDataLeft4[2];
        commandMsg[7] = commandDataLeft4[3];

        commandMsg[8] = commandDataRight4[0];
        commandMsg[9] = commandDataRight4[1];
        commandMsg[10] = commandDataRight4[2];
        commandMsg[11] = commandDataRight4[3];

        commandData8[4] = commandDataLeft4[0];
        commandData8[5] = commandDataLeft4[1];
        commandData8[6] = commandDataLeft4[2];
        commandData8[7] = commandDataLeft4[3];

        commandData8[8] = commandDataRight4[0];
        commandData8[9] = commandDataRight4[1];
        commandData8[10] = commandDataRight4[2];
        commandData8[11] = commandDataRight4[3];

        byte[] checksum = CrcUtils.checksum(commandData8);
        commandMsg[12] = checksum[0]; // crc校验和
        commandMsg[13] = checksum[1]; // crc校验和
        return commandMsg;
    }

    /**
     * Loads the whole file through a 1 KB buffer. It returns null when the file cannot be opened
     * or read.
     */
    public static byte[] readFile(File file) {
        byte[] buffer = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int l = -1;
            while ((l = fileInputStream.read(b)) != -1) {
                bos.write(b, 0, l);
            }
            fileInputStream.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;

    }

    /**
     * Copies length bytes starting at from. A negative length or a range past the end throws.
     */
    public static byte[] copyRange(byte[] firmwareData, int from, int length) {
        byte[] res = new byte[length];
        System.arraycopy(firmwareData, from, res, 0, length);
        return res;
    }

    /**
     * Reads an unsigned 16-bit value, low byte first, so FF FF gives 65535.
     */
    public static int bytesToUShort(byte[] buffer) {
        return ((buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8));
    }

    public static int bytesToUShortAt(byte[] buffer, int i) {
        return ((buffer[i] & 0xFF) | ((buffer[i + 1] & 0xFF) << 8));
    }


    /**
     * Works the same as bytesToIntAt at index 0.
     */
    public static int bytesToInt(byte[] b) {
        return b[0] & 0xFF | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    /**
     * The inverse of bytesToInt: the low byte goes into index 0.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * Builds the 64-bit pattern little-endian and reads it as an IEEE 754 double.
     */
    public static double bytesToDouble(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) (bytes[i] & 0xff)) << (8 * i);
        }
        return Double.longBitsToDouble(value);
    }

    /**
     * 根据int对应的数值说明
     *
     * @param data    数据
     * @param dataPos 偏移量
     * @return 以字节描述的int数值长度
     */
    public static int getFlagLength(byte[] data, int dataPos) {
        int value = (0xFF & data[dataPos]) |
                ((0xFF & data[dataPos + 1]) << 8) |
                ((0xFF & data[dataPos + 2]) << 16) |
                ((0xFF & data[dataPos + 3]) << 24);
        // Only the low four bits decide the result, and the highest set bit wins. For example,
        // 0x0A returns 4 and 0x05 returns 3.
        if ((value & 0x08) > 0) {
            return 4;
        }
        if ((value & 0x04) > 0) {
            return 3;
        }
        if ((value & 0x02) > 0) {
            return 2;
        }
        if ((value & 0x01) > 0) {
            return 1;
        }
        // With the low four bits clear, 0x10 returns -1. 0x80000000 is negative, so it falls
        // through and returns 0, as does 0.
        if (value > 0) {
            return -1;
        }
        return 0;
    }

    /**
     * 以大端模式，int转byte[]
     *
     * @param value int
     * @return byte[]
     */
    public static byte[] intToBigEndianBytes(int value) {
        // 0x01020304 gives 01 02 03 04, with the high byte first.
        byte[] data = new byte[4];
        data[0] = (byte) ((value >> 24) & 0xFF);
        data[1] = (byte) ((value >> 16) & 0xFF);
        data[2] = (byte) ((value >> 8) & 0xFF);
        data[3] = (byte) (value & 0xFF);
        return data;
    }

    /**
     * 按大端模式取value
     *
     * @param firmwareData 数据
     * @return value
     */
    public static short bytesToShortBigEndian(byte[] firmwareData) {
        // The first byte is sign-extended, but the cast to short drops the upper bits. So 0x80
        // 0x01 gives 0x8001, which is -32767.
        int result = firmwareData[0] << 8;
        result |= (0xFF & firmwareData[1]);
        return (short) result;
    }

    /**
     * This reads big-endian, the opposite order to shortToBytes.
     */
    public static short bytesToShort(byte[] data) {
        return bytesToShortBigEndian(data);
    }

    /**
     * Writes little-endian and keeps only the low 16 bits, so 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] shortToBytes(int value) {
        byte[] data = new byte[2];
        data[1] = (byte) ((value >> 8) & 0xFF);
        data[0] = (byte) (value & 0xFF);
        return data;
    }

}
