package com.netease.mpay.oversea.context;

import android.app.Activity;
import android.os.Build;

/**
 * Reads what it needs from the Activity at once and keeps no reference to it.
 */
public class ActivityHelper {
    private final boolean permissionRequestDisabled;

    public ActivityHelper(Activity activity) {
        // 6.0 以下的系统或 target 低于 23 的应用没有运行时权限
        permissionRequestDisabled = Build.VERSION.SDK_INT < 23
                || activity.getApplicationInfo().targetSdkVersion < 23;
    }

    public boolean isPermissionRequestDisabled() {
        return permissionRequestDisabled;
    }
}
