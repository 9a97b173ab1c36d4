package com.calvoria.ij.h.util;

import android.util.Log;

import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.net.ApiService;

import org.json.JSONObject;

public class NSLog {
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag + "1.1.4", msg , tr);
        reportRemotely(tag + "1.1.4" + ">>"+msg +tr);
    }

    public static void d(String tag, String msg) {
        if (ADShow.isDebug()){
            Log.d(tag + "1.1.4", msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag + "1.1.4", msg);
    }


    public static void w(String tag, String msg) {
        if (ADShow.isDebug()){
            Log.w(tag + "1.1.4", msg);
        }
    }


    private static void reportRemotely(final String description){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("MediumCode", ADShow.MediumCode);
                    jsonObj.put("serial_no",DeUtil.getSerialNo() );
                    jsonObj.put("Description", description);
                    jsonObj.put("LogTime", TsUtil.formatDate());
                    ApiService.getInstance().reportLog(jsonObj.toString());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
