/*
 * Gathers device and app facts (version, ANDROID_ID, brand and model, an IPv4 address) and wraps
 * external storage and clipboard access. Lookups that can fail give an empty string, zero or null
 * instead of throwing.
 */
package com.wq.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and app information for the request header, and small storage and clipboard helpers.
 */
public class WqUtil {

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for basic package info only; any failure, including a null context, is
            // caught and becomes null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        // A null context or a package without a versionName both give an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is the int field, widened to long; 0 when the lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    public static String getDeviceID(Context context) {
        // A null setting becomes an empty string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getPhoneName() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /** The first non-loopback IPv4 address of the device, or null. */
    public static String getHostIP() {
        try {
            // Interfaces and their addresses are walked in enumeration order and IPv6 addresses
            // are skipped. If getNetworkInterfaces returns null, Collections.list throws, and the
            // catch below turns that into null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) return a.getHostAddress();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void copyToClipBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" only describes the clip; a missing clipboard service is ignored.
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
