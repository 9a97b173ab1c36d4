/*
 * Maps ad SDK app status codes to Chinese button labels, and offers small stateless helpers for
 * timestamps, random draws, toasts and Activity or string checks.
 */
package com.calvoria.ij.h.util;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class TsUtil {
    /**
     * A null ad gets a placeholder and a non-app ad gets the details label. For app ads, status 4
     * includes the progress only when it is above zero, so 37 gives "下载中37%" while 0 gives just
     * "下载中".
     */
    public static String getNativeADSts(NativeADDataRef adDataRef) {

        if (adDataRef == null) {
            return "……";
        }

        if (!adDataRef.isAPP()) {
            //非应用广告
            return "查看详情";
        }
        switch (adDataRef.getAPPStatus()) {
            case 0:
                return "点击下载";
            case 1:
                return "点击启动";
            case 2:
                return "点击更新";
            case 4:
                return adDataRef.getProgress() > 0 ? "下载中" + adDataRef.getProgress() + "%" : "下载中";
            case 8:
                return "下载完成";
            case 16:
                return "下载失败,点击重试";
            default:
                return "查看详情";
        }
    }


    /**
     * Unlike the overload above, this one does not check adData for null. Status 4 shows the raw
     * progress even at 0, giving "0%".
     */
    public static String getNativeADSts(NativeMediaADData adData) {

        if (!adData.isAPP()) {
            //非应用广告
            return "浏览";
        }
        String buttonText = "";
        switch (adData.getAPPStatus()) {
            case 0:
                buttonText = "下载";
                break;
            case 1:
                buttonText = "启动";
                break;
            case 2:
                buttonText = "更新";
                break;
            case 4:
                buttonText = adData.getProgress() + "%";
                break;
            case 8:
                buttonText = "安装";
                break;
            case 16:
                buttonText = "下载失败，重新下载";
                break;
            default:
                buttonText = "浏览";
                break;
        }
        return buttonText;
    }


    /**
     * Gives the same labels as the media overload except for statuses 4 and 16, which get short
     * fixed texts because no progress value is available here.
     */
    public static String getNativeADSts(int status) {
        String buttonText = "";
        switch (status) {
            case 0:
                buttonText = "下载";
                break;
            case 1:
                buttonText = "启动";
                break;
            case 2:
                buttonText = "更新";
                break;
            case 4:
                buttonText = "下载中";
                break;
            case 8:
                buttonText = "安装";
                break;
            case 16:
                buttonText = "下载失败";
                break;
            default:
                buttonText = "浏览";
                break;
        }
        return buttonText;
    }

    public static String formatDate() {
        Date date = new Date();
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // the background threads NSLog starts. The output uses the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    public static int random(int min, int max) {
        Random rand = new Random();
        // Draws 0..max, then folds the draw into min..max with the modulo. For example, min=3 and
        // max=5 draws 0..5, mod 3 gives 0..2, and adding 3 gives 3..5. max must be at least 0, or
        // nextInt throws.
        int draw = rand.nextInt(max + 1);
        return draw % (max - min + 1) + min;
    }

    public static int randomWithRange() {
        Random rand = new Random();
        // Six of the ten entries are 1, so this returns 1 with probability 0.6 and 0 otherwise.
        int[] ex = {0, 0, 1, 1, 1, 1, 0, 1, 1, 0};
        return ex[rand.nextInt(10)];
    }

    public static void showToast(Activity context, String msg) {

        if (context == null || context.isFinishing()) {
            return;
        }

        // Activity.isDestroyed exists only from API 17, so older devices rely on the isFinishing
        // check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!context.isDestroyed()) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }

    }


    public static boolean isValidActivity(Activity context) {
        if (context == null || context.isFinishing()) {
            return false;
        }

        // Uses the same API 17 split as showToast. The result is true only when the Activity is
        // not finishing and, where the check exists, not destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!context.isDestroyed()) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

}
