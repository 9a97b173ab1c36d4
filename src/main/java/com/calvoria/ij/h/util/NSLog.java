/*
 * Wraps logcat with tags suffixed by ADShow.VERSION. d and w print only when ADShow.isDebug() is
 * true, while i always prints. e prints and also sends the message from a new thread through
 * ApiService.reportLog, with the medium code, serial number and a timestamp.
 */
package com.calvoria.ij.h.util;

import android.util.Log;

import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.net.ApiService;

import org.json.JSONObject;

public class NSLog {
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag + ADShow.VERSION, msg , tr);
        // The throwable is joined through string concatenation, so a null tr appends the text
        // "null" to the reported description.
        reportRemotely(tag + ADShow.VERSION + ">>"+msg +tr);
    }

    public static void d(String tag, String msg) {
        if (ADShow.isDebug()){
            Log.d(tag + ADShow.VERSION, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag + ADShow.VERSION, msg);
    }


    public static void w(String tag, String msg) {
        if (ADShow.isDebug()){
            Log.w(tag + ADShow.VERSION, msg);
        }
    }


    /**
     * The JSON body is built off the calling thread. Any exception while filling it or handing it
     * to reportLog is only printed, so remote reporting does not throw back into the logging
     * caller.
     */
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
