/*
 * Loads native ad data through the SDK's NativeAD and hands the raw items to an
 * ADNativeCustomListListener without rendering anything. The constructor validates the context,
 * resolves and caches the position id, then builds the NativeAD with ListAdLoadListener as its
 * callback. Nothing is fetched until the caller invokes loadAd. Results, empty loads and exposure
 * errors all arrive through ListAdLoadListener, which forwards them to the listener and logs them.
 */
package com.calvoria.ij.banner;

import android.content.Context;
import android.text.TextUtils;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeCustomListListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeCustomList;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Native ad list loader
 */
public class NativeCustomListAd extends ANativeCustomList {
    private NativeAD nativeAd;
    /**
     * An empty value means the id has not been resolved yet, so resolvePosId queries ADShow again
     * on every call until it gets a non-empty id.
     */
    private String posId = "";

    /**
     * Constructor
     */
    private NativeCustomListAd() {
    }

    /**
     * @param listener Advertising callback listener
     */
    public NativeCustomListAd(Context context, ADNativeCustomListListener listener) {
        this.context = context;
        this.listener = listener;
        // A null context notifies the listener and then throws out of the constructor, so no
        // NativeAD is created. An empty position id only reports an error, and construction goes
        // on with that empty id.
        checkPreconditions();
        // This local shadows the field; the id was already cached by checkPreconditions, so this
        // call returns the stored value.
        String posId = resolvePosId(context);
        nativeAd = new NativeAD(context, ADShow.getInstance().getAppId(context,
                5, "GroupIndex", 1), posId, new ListAdLoadListener());
    }

    /**
     * Load ads
     *
     * @param maxAdNum max ad num
     */
    @Override
    public void loadAd(int maxAdNum) {
        // A non-positive count is raised to 1, so loadAd(0) requests one ad.
        if (nativeAd != null) nativeAd.loadAD(maxAdNum <= 0 ? 1 : maxAdNum);
    }

    /**
     * Initialization inspection
     */
    private void checkPreconditions() {
        try {
            if (this.context == null) {
                if (listener != null) listener.onError(new ADError(-1, "Context不能为null"));
                Exception exception = new Exception("Context不能为null");
                NSLog.e("ad", "adnativecustomlist.precondition", exception);
                throw exception;
            }
            String pos = resolvePosId(context);
            if (pos == null || pos.length() == 0) {
                NSLog.i("ad", "不支持的广告类型");
                if (listener != null) listener.onError(new ADError(-1, "不支持的广告类型"));
            }
        } catch (Throwable throwable) {
            // sneakyThrow lets the checked Exception escape the constructor without a throws
            // clause.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Parse advertising position ID
     */
    private String resolvePosId(Context context) {
        if (TextUtils.isEmpty(posId)) {
            posId = ADShow.getInstance().getPOSID(context, 5, "GroupIndex", 1);
            if (TextUtils.isEmpty(posId)) {
                NSLog.e("ad", "原生视频广告（自渲染）ID空", new Exception("1->5-> null"));
            }
        }
        return posId;
    }

    /**
     * Rethrows any throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Ad data load listener
     */
    class ListAdLoadListener implements NativeAD.NativeAdListener {

        @Override
        public void onADLoaded(List<NativeADDataRef> list) {
            // The list is passed on as is, and no exposure or click is reported here.
            if (listener != null) listener.onLoaded(list);
        }

        @Override
        public void onNoAD(AdError adError) {
            if (listener != null) {
                listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
            NSLog.e("ad", "adnativecustomlist.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }

        @Override
        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
            if (!(nativeADDataRef.isAPP() && nativeADDataRef.getAPPStatus() == 4)) {
                NSLog.d("ad", TsUtil.getNativeADSts(nativeADDataRef));
            }
        }

        @Override
        public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
            if (listener != null && nativeAd != null) {
                // When the SDK gives no error object, the listener receives code -1.
                listener.onError(adError == null ? new ADError(-1, "曝光错误") : new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
            NSLog.e("ad", "adnativecustomlist.onADError", adError == null ? new Exception("曝光错误") : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }
    }
}
