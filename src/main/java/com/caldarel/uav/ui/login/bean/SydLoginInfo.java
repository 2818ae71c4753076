/*
 * A mutable holder with a getter and setter per field; unset ints read 0 and unset strings read
 * null.
 */
package com.caldarel.uav.ui.login.bean;

/**
 * Login info response with code, salt and the user's id, name and phone. The salt holds two
 * parts separated by ';'.
 */
public class SydLoginInfo {

    /**
     * Kept as the raw int; no value of code is interpreted in this class.
     */
    private int code;
    /**
     * Stored exactly as received; splitting at ';' into its two parts is left to the callers.
     */
    private String salt;
    private int userId;
    private String userName;
    private String phone;

    public int getCode() {
        return code;
    }

    public String getPhone() {
        return phone;
    }

    public String getSalt() {
        return salt;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Prints every field, salt and phone included, with strings in single quotes and a null
        // shown as null.
        return "SydLoginInfo{" +
                "code=" + code +
                ", salt='" + salt + '\'' +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
