/*
 * One mutable static field shared across the process, defaulting to 0.
 */
package com.caldarel.uav.common;

/**
 * 进入地图时的登录状态：登录页传来的 loginJumpKey。
 */
public class LoginState {
    public static int status;
}
