package util.codec;

/**
 * 描述 short数值工具类
 */

public class ShortUtils {

    /**
     * 将对应的短整数前面字节和后面字节位置互换
     * s & 0x00FF：获得s短整型数据二进制码的低八位
     * s & 0xFF00：获得s短整型数据二进制码的高八位
     *
     * @param s 待转换的短整型数
     * @return 转换后的短整型数
     */
    public static short swapShortBytes(short s) {
        // Masking before shifting stops sign extension: 0xFF00 becomes 0x00FF, and 0x1234 becomes
        // 0x3412.
        return (short) (((s & 0xFF00) >>> 8) + ((s & 0x00FF) << 8));
    }
}
