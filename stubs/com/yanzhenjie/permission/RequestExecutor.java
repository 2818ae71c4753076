// Stand-in for AndPermission's RequestExecutor (com.yanzhenjie:permission, an AAR only).
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
