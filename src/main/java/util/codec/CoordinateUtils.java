package util.codec;

import java.text.DecimalFormat;

/**
 * 描述  坐标工具类
 */

public class CoordinateUtils {
    /**
     * 将 度.分 格式的坐标
     * 换算成以度为单位的小数
     *
     * @param decimal 待转换的经度或者纬度
     * @return 换算后的经度或者纬度
     */
    public static double decimalToDegMin(double decimal) {
        // Input is degrees.minutes: 30.30 gives 30 + 30/60 = 30.5. A negative input keeps its sign
        // in both parts, so -30.30 gives -30.5.
        int intDeg = (int) decimal;//取整数部分
        double left = decimal - intDeg;//减去整数部分就是小数部分
        double rightDegMin = left * 100;//小数部分乘100得到分
        double rightMin = rightDegMin / 60;//60分=1度 换算结果作为 10进制小数 配合浮点型
        return new Double(intDeg) + rightMin;//拼接 得到最终结果
    }

    /**
     * 两个数值的比例
     *
     * @param divisor  被除数
     * @param dividend 除数
     * @return 比例
     */
    public static float ratio(int divisor, int dividend) {
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        // Float division, so a zero dividend gives Infinity or NaN instead of throwing.
        return (float) divisor / dividend;

    }

}
