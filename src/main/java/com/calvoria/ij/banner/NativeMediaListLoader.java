/*
 * Loads native media ads through the SDK and passes the raw ad list to a listener without
 * rendering anything. The constructor checks the activity, resolves the position ID and creates
 * the SDK object with a NativeMediaLoadListener; nothing loads until the caller invokes loadAd.
 * SDK results and errors flow back through that inner listener to the caller's listener.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeMediaListListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeMediaList;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.util.List;

import lombok.SneakyThrows;

public class NativeMediaListLoader extends ANativeMediaList {
    /**
     * Created once by the constructor; nothing here clears it.
     */
    private NativeMediaAD nativeMediaAd;
    private String posId = "";

    private NativeMediaListLoader() {

    }



    /**
     * A null activity is reported to the listener and then thrown from checkPreconditions before
     * any SDK object is created.
     */
    public NativeMediaListLoader(Activity activity, ADNativeMediaListListener listener) {
        this.activity = activity;
        this.listener = listener;
        checkPreconditions();
        String posId = obtainPosId(activity);
        nativeMediaAd = new NativeMediaAD(activity, ADShow.getInstance().getAppId(activity, 5, "GroupIndex", 1), posId, new NativeMediaLoadListener());
    }

    @Override
    public void loadAd(int count) {
        if (nativeMediaAd != null) {
            nativeMediaAd.loadAD(count > 0 ? count : 1);
        }

    }

    @SneakyThrows
    private void checkPreconditions() {
        if (activity == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity不能为null"));
            }
            Exception e = new Exception("Activity不能为null");
            NSLog.e("ad", "adnativecustom.precondition", e);
            throw e;
        }

        String posId = obtainPosId(activity);
        if (posId == null || posId.length() == 0) {
            NSLog.i("ad", "不支持的广告类型");
            if (listener != null) {
                listener.onError(new ADError(-1, "不支持的广告类型"));
            }
        }
    }

    class NativeMediaLoadListener implements NativeMediaAD.NativeMediaADListener {


        @Override
        public void onNoAD(AdError adError) {
            if (listener != null) {
                listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
            NSLog.e("ad", "adnativemedialist.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));

        }

        @Override
        public void onADLoaded(List<NativeMediaADData> adList) {
            // The SDK's list is handed on unchanged; the caller renders it and handles exposure
            // and clicks.
            if (listener != null) {
                listener.onLoaded(adList);
            }
        }


        @Override
        public void onADStatusChanged(NativeMediaADData ad) {
            if (ad.isAPP() && ad.getAPPStatus() == 4) {
            } else {
                NSLog.d("ad", TsUtil.getNativeADSts(ad));
            }
        }

        @Override
        public void onADError(NativeMediaADData ad, AdError adError) {
            // A missing SDK error becomes code -1 with a fixed message.
            if (listener != null && nativeMediaAd != null) {
                listener.onError(adError == null ? new ADError(-1, "曝光错误") : new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
            NSLog.e("ad", "adnativemedialist.onADError", adError == null ? new Exception("曝光错误") : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }

        @Override
        public void onADExposure(NativeMediaADData ad) {
        }

        @Override
        public void onADClicked(NativeMediaADData ad) {
            NSLog.i("ad", "广告点击");
        }

        @Override
        public void onADVideoLoaded(NativeMediaADData ad) {
            NSLog.i("ad", "视频素材加载完成");
        }
    }

    /**
     * Cached after the first non-empty lookup, so the constructor's second call reuses the ID
     * fetched during checkPreconditions.
     */
    private String obtainPosId(Context context) {
        if (TextUtils.isEmpty(posId)) {
            posId = ADShow.getInstance().getPOSID(context, 5, "GroupIndex", 1);
            if (TextUtils.isEmpty(posId)) {
                NSLog.e("ad", "原生视频广告（自渲染）ID空", new Exception("1->5-> null"));
            }
        }
        return posId;
    }
}
