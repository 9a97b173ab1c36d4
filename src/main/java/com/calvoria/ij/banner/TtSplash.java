/*
 * Shows a full-screen splash ad in the given container through the SDK's TTAdNative. It prefers a
 * natively rendered image ad and falls back to the SDK's splash view. The constructor replaces a
 * zero timeout with 3000, validates the activity and container, creates TTAdNative and picks a
 * route. The isNativeLoad flag is shared between the two load methods and buildAdSlot, and decides
 * which position id, native type and ad count a request slot carries. Download callbacks on native
 * download ads update isDownloading, which the splash click handler reads to decide whether to
 * show a toast.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.h.ao.ASplash;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;
import com.calvoria.ij.h.view.AdNativeSplash;

import java.util.ArrayList;
import java.util.List;

public class TtSplash extends ASplash {
    private TTAdNative adNative;
    private TTNativeAd nativeAd;
    private TTSplashAd splashAd;

    /**
     * Number of ads requested on the native route, whereas the splash route always asks for 1.
     */
    private int adCount = 3;
    /**
     * Each load method sets this before calling buildAdSlot: loadNativeAd sets it true and
     * loadSplash sets it false. buildAdSlot reads it to choose the native or splash slot settings.
     */
    private boolean isNativeLoad;
    /**
     * Timeout handed to loadSplashAd, where 0 counts as unset and becomes 3000 in the constructor.
     */
    private int timeout = 0;
    private String splashPosId = "";
    private String nativePosId = "";
    /**
     * Written by TtDownloadListener and read by the splash click handler.
     */
    private boolean isDownloading = false;

    private TtSplash() {
    }

    public TtSplash(Activity activity, ViewGroup adContainer, View skipContainer, int timeout, final String target, ADSplashListener listener) {
        this.activity = activity;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.timeout = timeout;
        this.target = target;
        this.listener = listener;
        // A caller passing 0 gets 3000, while any non-zero value, negative ones included, is kept.
        if (this.timeout == 0) this.timeout = 3000;
        // Runs before initAndLoad. On failure it reports onError and throws, so adNative is never
        // created and no request is made.
        checkPreconditions();
        initAndLoad();
    }


    private void initAndLoad() {
        // adNative must exist before either load method runs, since both send their requests
        // through it.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        String nativeAdId = getNativePosId(activity);
        // A non-empty native position id selects the native route, while null or empty goes
        // straight to the splash ad.
        if (nativeAdId != null && nativeAdId.length() > 0) {
            loadNativeAd(nativeAdId);
        } else {
            loadSplash();
        }
    }

    private void loadSplash() {
        // runOnUiThread clears at once on the UI thread and otherwise posts, so the view change
        // happens on the UI thread even when loadSplash runs from a native callback.
        if (adContainer != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adContainer.removeAllViews();
                }
            });
        }
        // Must be false before buildAdSlot so the slot carries the splash id and an ad count of 1.
        isNativeLoad = false;
        String posId = getSplashPosId(activity);
        // With an empty id, the listener (if any) gets onError and no request is made.
        if (TsUtil.isEmpty(posId)) {
            if (listener != null) listener.onError(new ADError(-1, "广告条ID空"));
            return;
        }
        adNative.loadSplashAd(buildAdSlot(), new TtSplashListener(), timeout);
    }

    private void loadNativeAd(String nativeAdId) {
        checkPreconditions();
        // Set before buildAdSlot so the slot carries the native id, native type 2 and adCount.
        isNativeLoad = true;
        adNative.loadNativeAd(buildAdSlot(), new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                NSLog.i("ad", "没有原生自渲染，取splashTT");
                try {
                    loadSplash();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                if (list != null && list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Takes the first item whose image mode is not 5. For example, modes [5,
                        // 3, 3] select index 1.
                        if (list.get(i).getImageMode() != 5) {
                            nativeAd = list.get(i);
                            break;
                        }
                    }
                    // Falls back to the splash ad when no item qualified or the chosen one has no
                    // images.
                    if (nativeAd == null || nativeAd.getImageList() == null || nativeAd.getImageList().size() == 0) {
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
                    AdNativeSplash adNativeSplash = new AdNativeSplash(activity);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    adContainer.addView(adNativeSplash, params);
                    adNativeSplash.setSkipView(skipContainer);
                    adNativeSplash.setListener(listener);
                    // The logo is set only when the ad provides one, otherwise the view keeps its
                    // own.
                    if (nativeAd.getAdLogo() != null) {
                        adNativeSplash.setLogoImage(nativeAd.getAdLogo());
                    }
                    // Only the first image of the list is shown, even if more are present.
                    TTImage image = nativeAd.getImageList().get(0);
                    adNativeSplash.setImage(image.getImageUrl());
                    int interactionType = nativeAd.getInteractionType();
                    // Only download-type ads get the activity and a TtDownloadListener, which
                    // drives isDownloading and the progress toasts.
                    switch (interactionType) {
                        case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                            // 绑定下载监听
                            nativeAd.setActivityForDownloadApp(activity);
                            nativeAd.setDownloadListener(new TtDownloadListener());
                            break;
                    }
                    // 绑定广告事件监听
                    List<View> clickViewList = new ArrayList<>();
                    clickViewList.add(adNativeSplash.imageView);
                    List<View> creativeViewList = new ArrayList<>();
                    creativeViewList.add(adNativeSplash.imageView);
                    nativeAd.registerViewForInteraction(adNativeSplash, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                        }
                    });
                    // As in the native path of the other splash class, the skip view is shown once
                    // the native ad is placed.
                    if (skipContainer != null) {
                        skipContainer.setVisibility(View.VISIBLE);
                    }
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
        });
    }

    /**
     * Starts from 1080x1920 and, with an activity, reads the display width. Landscape and portrait
     * then replace both sizes with fixed values. Any other orientation keeps the display width
     * with height 1920; for example, an undefined orientation on a 720-pixel-wide display yields
     * 720x1920.
     */
    private AdSlot buildAdSlot() {
        int imageWidth = 1080;
        int imageHeight = 1920;
        if (activity != null) {
            // 创建TT广告请求参数AdSlot
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int orientation = activity.getResources().getConfiguration().orientation;
            imageWidth = dm.widthPixels;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageWidth = 1280;
                imageHeight = 755;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageWidth = 1080;
                imageHeight = 1920;
            }
        }
        AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidth, imageHeight);
        String posId;
        // The native route uses the native id, type 2 and adCount (3), while the splash route uses
        // the splash id and a count of 1.
        if (isNativeLoad) {
            posId = getNativePosId(activity);
            adSlotBuilder.setNativeAdType(2);
            adSlotBuilder.setAdCount(adCount);
        } else {
            posId = getSplashPosId(activity);
            adSlotBuilder.setAdCount(1);
        }
        adSlotBuilder.setCodeId(posId);
        return adSlotBuilder.build();
    }

    /**
     * Checks the activity first and the container second. Each failure notifies the listener, logs
     * and throws. The catch passes the checked Exception through sneakyThrow so the constructor
     * need not declare it.
     */
    private void checkPreconditions() {
        try {
            if (!TsUtil.isValidActivity(activity)) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "Activity is not running"));
                }
                Exception e = new Exception("Activity is not running");
                NSLog.e("ad", "adsplashTT.precondition", e);
                throw e;
            }

            if (adContainer == null) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "广告容器不能为null"));
                }
                Exception e = new Exception("广告容器不能为null");
                NSLog.e("ad", "adsplashTT.precondition", e);
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Splash lookups pass 2 and 2 and native lookups pass 9 and 2. The result is cached unless it
     * comes back empty.
     */
    private String getSplashPosId(Context context) {
        if (TextUtils.isEmpty(splashPosId)) {
            splashPosId = ADShow.getInstance().getPOSID(context, 2, target, 2);
            if (TextUtils.isEmpty(splashPosId)) {
                NSLog.e("ad", "开屏ID空", new Exception("2->2-> null"));
            }
        }
        return splashPosId;
    }

    private String getNativePosId(Context context) {
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId = ADShow.getInstance().getPOSID(context, 9, target, 2);
            if (TextUtils.isEmpty(nativePosId)) {
                NSLog.i("ad", "开屏原生ID空 2->9-> null");
            }
        }
        return nativePosId;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The return type
        // lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    /**
     * Handles the outcome of loadSplashAd. Errors and timeouts become onError, and a loaded ad
     * replaces the container's contents with the SDK's splash view.
     */
    class TtSplashListener implements TTAdNative.SplashAdListener {
        @MainThread
        @Override
        public void onError(int code, String message) {
            if (listener != null)
                listener.onError(new ADError(code, message));
            // The code and message are logged wrapped in a new Exception so a stack trace is
            // recorded.
            NSLog.e("ad", "adsplashTT.onNoAD", new Exception(code + "," + message));
        }

        @MainThread
        @Override
        public void onTimeout() {
            if (listener != null)
                listener.onError(new ADError(-1, "超时"));
            NSLog.e("ad", "adsplashTT.onNoAD", new Exception("-1,加载超时"));
        }

        @MainThread
        @Override
        public void onSplashAdLoad(TTSplashAd ttSplashAd) {
            // A null ad is ignored without calling the listener.
            if (ttSplashAd == null) return;
            splashAd = ttSplashAd;
            //获取SplashView
            View view = ttSplashAd.getSplashView();
            //把SplashView 添加到ViewGroup中
            adContainer.removeAllViews();
            adContainer.addView(view);
            // The caller's skip view is hidden here, the opposite of the native path, which shows
            // it.
            if (skipContainer != null) {
                if (skipContainer.getVisibility() == View.VISIBLE) {
                    skipContainer.setVisibility(View.GONE);
                }
            }
            // Show maps to onSuccess, click to onClicked, and both skip and time-over to
            // onDismissed.
            ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (listener != null) {
                        listener.onClicked();
                    }
                    // The toast appears only for download-type ads while isDownloading is set by a
                    // download listener.
                    if (splashAd != null) {
                        if (splashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            if (isDownloading) {
                                TsUtil.showToast(activity, "正在努力下载，请稍候");
                            }
                        }
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (listener != null)
                        listener.onSuccess();
                }

                @Override
                public void onAdSkip() {
                    if (listener != null)
                        listener.onDismissed();
                }

                @Override
                public void onAdTimeOver() {
                    if (listener != null)
                        listener.onDismissed();
                }
            });

        }
    }

    /**
     * isDownloading turns true only on the first active callback, so the progress toast shows once
     * per run. Pause, failure, finish and idle reset it, so a later active callback shows the
     * toast again.
     */
    class TtDownloadListener implements TTAppDownloadListener {
        @Override
        public void onIdle() {
            isDownloading = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!isDownloading) {
                isDownloading = true;
                TsUtil.showToast(activity, "下载中...");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            TsUtil.showToast(activity, "下载暂停");
            isDownloading = false;
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            TsUtil.showToast(activity, "下载失败");
            isDownloading = false;
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            TsUtil.showToast(activity, "下载完成");
            isDownloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    }
}
