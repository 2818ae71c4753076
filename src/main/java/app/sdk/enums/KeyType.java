/*
 * Each key type carries a fixed integer code, 1 or 2, read through getCode; AccountInfo.Builder
 * requires one.
 */
package app.sdk.enums;

/**
 * Description : 提供的账户信息中，key的类型
 */
public enum KeyType {
    QXWZ_SDK_KEY_TYPE_AK(1),
    QXWZ_SDK_KEY_TYPE_DSK(2);

    private final int code;

    KeyType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
