/*
 * Static helpers that turn raw numeric readings into display values: a grade level offset, a
 * per-minute rate, and two scaled quantities. The last three return locale-formatted strings with
 * at most two decimals.
 */
package com.caldarel.uav.support;

import java.text.NumberFormat;

public class UnitFormatter {
    /**
     * 转换梯度等级至界面表示等级
     *
     * @param gradeSetNum 设置值
     * @return 返回表示等级
     */
    public static int convertLevel(int gradeSetNum) {
        // Integer division truncates, so 30 gives 3 + 4 = 7 and 39 also gives 7.
        return (gradeSetNum / 10) + 4;
    }

    /**
     * 每分钟转速
     *
     * @param speed 每秒速度
     */
    public static String formatPerMinute(float speed) {
        // Divides by 1000 and multiplies by 60, e.g. 1500 gives 90, formatted as "90"; the
        // formatter may add locale grouping separators.
        float temp = speed / 1000 * 60;
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(temp);
    }

    /**
     * 转换作业高度
     */
    public static String formatSpan(int heightDifference,int relativeAlt){
        // The division by 60 is integer division, done before the value becomes a double, e.g.
        // |100| + |50| = 150, and 150 / 60 = 2, so 2 * 0.012566667 is about 0.0251, shown as
        // "0.03".
        double temp=(Math.abs(heightDifference)+Math.abs(relativeAlt))/60;
        temp=temp*0.012566667;
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(temp);
    }

    public static String formatScaledValue(float value){
        // 567 * 502 = 284634, so a value of 10 gives 2846340 / 10^7 = 0.284634, shown as "0.28".
        float temp= (float) ((value*567.0f*502.0f)/Math.pow(10,7));
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(temp);
    }
}
