// Stand-in for AndPermission's Action (com.yanzhenjie:permission, an AAR only).
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
