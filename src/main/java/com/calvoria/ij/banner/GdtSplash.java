/*
 * Shows a full-screen splash ad inside the given container. It prefers a natively rendered image
 * ad and falls back to the SDK's own splash ad. The constructor stores its arguments on inherited
 * fields, validates them and then starts loading. When a native position id is configured, a
 * native request goes out first. Each native failure path (no ad, an error, an empty list, or only
 * video items) calls loadSplash instead. The caller learns the outcome only through the
 * ADSplashListener calls, and position ids are looked up once and cached in fields.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.h.ao.ASplash;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;
import com.calvoria.ij.h.view.AdNativeSplash;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtSplash extends ASplash {
    private NativeAD nativeAd;
    /**
     * Holds the first non-video item from a native load. It stays null when every item is video,
     * which triggers the splash fallback.
     */
    private NativeADDataRef nativeAdData = null;
    private SplashAD gdtSplashAd;
    /**
     * Passed unchanged to the SplashAD constructor, and zero unless the caller supplies another
     * value.
     */
    private int fetchDelay = 0;
    /**
     * Cached position ids, where empty means not looked up yet. A lookup that returns empty is
     * therefore repeated on the next call.
     */
    private String splashPosId = "";
    private String nativePosId = "";

    private GdtSplash() {
    }

    public GdtSplash(Activity activity, ViewGroup adContainer, View skipContainer, int fetchDelay, String target, ADSplashListener listener) {
        this.activity = activity;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.fetchDelay = fetchDelay;
        this.target = target;
        this.listener = listener;
        // Validation must come before load(). On an invalid activity or a null container it
        // reports onError and throws, so the constructor aborts and no request is made.
        checkPreconditions();
        load();
    }

    private void load() {
        // A non-empty native position id selects the native route, while null or an empty string
        // goes straight to the splash ad.
        String nativeAdId = getNativePosId(activity);
        if (nativeAdId != null && nativeAdId.length() > 0) {
            loadNativeAd(nativeAdId);
        } else {
            loadSplash();
        }
    }

    private void loadSplash() {
        // runOnUiThread runs the clearing at once when already on the UI thread and otherwise
        // posts it. This keeps the view change on the UI thread whichever thread reaches
        // loadSplash.
        if (adContainer != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adContainer.removeAllViews();
                }
            });
        }
        String posId = getSplashPosId(activity);
        // With an empty id and a listener set, the error is reported and no SplashAD is created.
        if (TsUtil.isEmpty(posId) && listener != null) {
            listener.onError(new ADError(-1, "开屏ID空"));
            return;
        }
        // The app id and position id are both fetched with 2 and 1 as the second and last
        // arguments. The SDK reports back through GdtSplashListener.
        gdtSplashAd = new SplashAD(activity, adContainer, skipContainer, ADShow.getInstance().getAppId(activity, 2, target, 1), posId, new GdtSplashListener(), fetchDelay);
    }

    private void loadNativeAd(String nativeAdId) {
        checkPreconditions();
        // The app id here uses 9 as its second argument, matching the lookup in getNativePosId.
        nativeAd = new NativeAD(activity, ADShow.getInstance().getAppId(activity, 9, target, 1), nativeAdId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // Picks the first item that is not NATIVE_VIDEO. For example, [video, image,
                // image] selects index 1 and stops.
                if (list != null && list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
                            nativeAdData = list.get(i);
                            break;
                        }
                    }
                    if (nativeAdData == null) {
                        try {
                            loadSplash();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    // The native view fills the container and receives the skip view, the
                    // listener, the item's image URL and the item itself as click handler.
                    AdNativeSplash adNativeSplash = new AdNativeSplash(activity);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    adContainer.addView(adNativeSplash, params);
                    adNativeSplash.setSkipView(skipContainer);
                    adNativeSplash.setListener(listener);
                    adNativeSplash.setImage(nativeAdData.getImgUrl());
                    adNativeSplash.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
                    adNativeSplash.setOnClickListener(nativeAdData);
                    // The skip view becomes visible only once the native ad is in place.
                    if (skipContainer != null) {
                        skipContainer.setVisibility(View.VISIBLE);
                    }
                    // The exposure is reported to the SDK against the container before the
                    // listener hears of success.
                    nativeAdData.onExposured(adContainer);
                    if (listener != null && activity != null) {
                        listener.onSuccess();
                    }
                    return;
                }
                // A null or empty list also falls back to the splash ad.
                try {
                    loadSplash();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                NSLog.i("ad", "没有原生自渲染，取splash");
                try {
                    loadSplash();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                NSLog.i("ad", "没有原生自渲染，取splash");
                try {
                    loadSplash();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts the native request, and the outcome arrives in the listener above.
        if (nativeAd == null) {
            loadSplash();
        } else {
            nativeAd.loadAD(3);
        }
    }

    /**
     * Checks the activity first and the container second. Each failure notifies the listener, logs
     * and throws. The catch passes the checked Exception through sneakyThrow, so the constructor
     * need not declare it.
     */
    private void checkPreconditions() {
        try {
            if (!TsUtil.isValidActivity(activity)) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "Activity is not running"));
                }
                Exception e = new Exception("Activity is not running");
                NSLog.e("ad", "adsplash.precondition", e);
                throw e;
            }

            if (adContainer == null) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "广告容器不能为null"));
                }
                Exception e = new Exception("广告容器不能为null");
                NSLog.e("ad", "adsplash.precondition", e);
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private String getSplashPosId(Context context) {
        if (TextUtils.isEmpty(splashPosId)) {
            splashPosId = ADShow.getInstance().getPOSID(context, 2, target, 1);
            if (TextUtils.isEmpty(splashPosId)) {
                NSLog.e("ad", "开屏ID空", new Exception("1->2-> null"));
            }
        }
        return splashPosId;
    }

    private String getNativePosId(Context context) {
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId = ADShow.getInstance().getPOSID(context, 9, target, 1);
            if (TextUtils.isEmpty(nativePosId)) {
                NSLog.i("ad", "开屏原生ID空 1->9-> null");
            }
        }
        return nativePosId;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler
        // sees the path end.
        throw (T) thrown;
    }

    /**
     * Forwards SDK splash callbacks to the listener. Dismiss, present, click and tick are
     * forwarded only once gdtSplashAd is assigned, while onNoAD is forwarded regardless.
     */
    class GdtSplashListener implements SplashADListener {

        @Override
        public void onADDismissed() {
            if (listener != null && gdtSplashAd != null)
                listener.onDismissed();
        }

        @Override
        public void onNoAD(AdError adError) {
            if (listener != null)
                listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            // The error code and message are logged wrapped in a new Exception so a stack trace is
            // recorded.
            NSLog.e("ad", "adsplash.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }

        @Override
        public void onADPresent() {
            if (listener != null && gdtSplashAd != null)
                listener.onSuccess();
            // The caller's skip view is shown only once the ad is presented.
            if (skipContainer != null) {
                skipContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onADClicked() {
            if (listener != null && gdtSplashAd != null)
                listener.onClicked();
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            if (listener != null && gdtSplashAd != null)
                listener.onTick(millisUntilFinished);
        }

        @Override
        public void onADExposure() {

        }

    }


}
