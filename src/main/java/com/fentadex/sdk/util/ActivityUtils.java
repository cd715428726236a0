/*
 * Static helpers that read device and app facts (package name, ANDROID_ID, model, brand, local
 * IPv4 address, version name) and switch the pay screen to full screen. Each call asks the
 * platform again; nothing is cached.
 */
package com.fentadex.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 设备与界面信息
 */
public final class ActivityUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        // On Android 8 and later, ANDROID_ID differs per app signing key and user, so two apps on
        // one device see different values.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 设备的第一个非回环IPv4地址，没有时为空串
     */
    public static String getIpAddress() throws SocketException {
        // Interfaces are walked in the order the platform lists them. On a device with both Wi-Fi
        // and mobile data, whichever comes first wins.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                // Only loopback and IPv6 addresses are skipped, so a private or link-local IPv4
                // address still counts as the answer.
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    /**
     * 宿主应用的版本名
     */
    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        // Looks up the calling app's own package, so NameNotFoundException is not expected in
        // practice. versionName is null if the manifest sets none.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * 支付界面全屏显示
     */
    public static void initFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
