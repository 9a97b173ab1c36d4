/*
 * Gathers device facts: an identifier hashed from Build fields, a JSON description of model, OS,
 * screen and app, and a dp-to-pixel conversion.
 */
package com.calvoria.ij.h.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备信息
 */
public class DeUtil {
    /**
     * Cached identifier, volatile so that a value written on one thread is seen by the others. Two
     * threads may both compute it at first, but they get the same string from the same input.
     */
    private static volatile String serialNo;

    /**
     * 设备标识：由 android.os.Build 的机型信息算出，同一设备上不变；不需要 Context，可在任何线程调用。
     */
    public static String getSerialNo() {
        if (serialNo == null) {
            String facts = Build.BRAND + "/" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.DEVICE + "/"
                    + Build.PRODUCT + "/" + Build.BOARD + "/" + Build.HARDWARE + "/" + Build.FINGERPRINT;
            // nameUUIDFromBytes makes an MD5-based version 3 UUID, so the same Build fields always
            // give the same 36-character string.
            serialNo = UUID.nameUUIDFromBytes(facts.getBytes(StandardCharsets.UTF_8)).toString();
        }
        return serialNo;
    }

    /**
     * 设备描述：机型、品牌、系统版本、屏幕尺寸、包名和应用版本（能取到的部分）。
     */
    public static JSONObject description(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("serial_no", getSerialNo());
            info.put("Model", Build.MODEL);
            info.put("Brand", Build.BRAND);
            info.put("Manufacturer", Build.MANUFACTURER);
            info.put("OsVersion", Build.VERSION.RELEASE);
            info.put("SdkInt", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each group has its own try, so a failure in one group still returns the keys added
        // before it; a missing package, for example, leaves PackageName set but no AppVersion.
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.put("ScreenWidth", metrics.widthPixels);
            info.put("ScreenHeight", metrics.heightPixels);
            info.put("Density", metrics.density);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String packageName = context.getPackageName();
            info.put("PackageName", packageName);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // A null versionName adds no AppVersion key, because JSONObject.put with a null value
            // removes the key.
            info.put("AppVersion", packageInfo.versionName);
            info.put("AppVersionCode", packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 2.75 is 13.75 + 0.5 = 14.25, which the cast cuts
     * to 14.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
