/*
 * Two BDS3 format options with fixed integer codes 0 and 1, read through getCode.
 */
package app.sdk.enums;

public enum Bds3Format {
    QXWZ_SDK_BDS3_FORMAT_QX(0),
    QXWZ_SDK_BDS3_FORMAT_STD(1);

    private int code;

    Bds3Format(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
