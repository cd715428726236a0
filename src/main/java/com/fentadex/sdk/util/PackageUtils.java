/*
 * Treats a package as installed when PackageManager can return its info.
 */
package com.fentadex.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包工具
 */
public final class PackageUtils {

    /**
     * 判断某个应用是否已安装
     * @param packageName 应用包名
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // From Android 11, other apps are visible here only if the manifest declares them
            // under queries.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
