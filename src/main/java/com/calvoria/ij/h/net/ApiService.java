/*
 * Holds one eagerly created instance that builds JSON POST requests against a base URL read from
 * the ij.api system property, with a built-in default when the property is unset. postDeviceInfo
 * passes the caller's callback through to the request. reportLog supplies its own callback, which
 * only writes the outcome to logcat.
 */
package com.calvoria.ij.h.net;

import android.util.Log;

public class ApiService {
    private  final  String TAG = "ApiService";
    /**
     * Endpoint names are appended directly to this value, so it must end with a slash, as in
     * ".../api/" + "Logs".
     */
    private final String baseUrl = System.getProperty("ij.api", "http://api.example:8090/api/");
    private static  ApiService instance = new ApiService();
    private ApiService(){

    }

    public static ApiService getInstance() {
        return instance;
    }

    public void postDeviceInfo(String data, HttpCallback httpCallback) {
        Request.newRequest(
                new Request.Builder().url(baseUrl + "Device").method(HttpMethod.POST).headers("Content-Type", "application/json; charset=UTF-8").string(data), httpCallback
        ).executeAsync();
    }

    public String getBaseUrl(){
        return baseUrl;
    }


    public void reportLog(String jsonString){
        Request.newRequest(
                new Request.Builder().url(baseUrl + "Logs").method(HttpMethod.POST).headers("Content-Type", "application/json; charset=UTF-8").string(jsonString), new HttpCallback() {
                    @Override
                    public void onComplete(Response response) {
                        Log.d(TAG,"report:"+response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG,"report:"+e.getMessage());
                    }
                }
        ).executeAsync();
    }
}
