/*
 * Loads and shows one ad banner inside an activity, using either the SDK's ready-made banner view
 * or a native ad drawn into an AdNativeBanner layout. Each constructor finds or creates the
 * container and sets defaultHeight, then setupAds picks the native path when a native position id
 * is configured and the template path otherwise. Load listeners wrap the result, put it in the
 * container and report to the ADListener. On the native path, refreshRunnable and the handler
 * schedule reloads only while the app process is foreground or visible. destroy cancels pending
 * refreshes and clears the container.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ij.config.AdSlot2;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.BannerPosition;
import com.calvoria.ij.h.ao.ABanner;
import com.calvoria.ij.h.util.DeUtil;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.ResoureExchange;
import com.calvoria.ij.h.util.TsUtil;
import com.calvoria.ij.h.view.AdNativeBanner;

import java.util.ArrayList;
import java.util.List;

public class TtBannerAdManager extends ABanner {
    /**
     * Created in setupAds from the SDK ad manager; loadAd and the refresh code do nothing with it
     * while it is null.
     */
    private TTAdNative adNative;
    /**
     * Current template banner; kept so its slide rotation can be stopped to 0 before it is
     * replaced or destroyed.
     */
    private TTBannerAd bannerAd;
    /**
     * Most recent native ad, the first element of the last non-empty load result.
     */
    private TTNativeAd nativeAd = null;
    /**
     * Number of ads requested per load, passed to the slot builder.
     */
    private int adCount = 1;
    /**
     * Chooses the load path for loadAd, buildAdSlot, setRefresh and the handler; setupAds sets it
     * through loadNativeBanner or scheduleLoad.
     */
    private boolean useNativeAd = false;
    /**
     * Cached position id; the fetch methods query again only while it is empty.
     */
    private String nativePosId = "";
    private String bannerPosId = "";

    private TtBannerAdManager() {
    }

    /**
     * Uses the given container; its layout height replaces the 50dp default only when it is a
     * fixed positive value.
     */
    public TtBannerAdManager(Activity activity, ViewGroup bannerContainer, boolean autoShow, String target, ADListener listener) throws Exception {
        super();
        try {
            // Clears anything a previous load may have left; handler and refreshRunnable are
            // already initialised here because field initialisers run before the constructor body.
            TtBannerAdManager.this.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity = activity;
        this.autoShow = autoShow;
        this.bannerContainer = bannerContainer;
        this.listener = listener;
        this.target = target;

        defaultHeight = DeUtil.dip2px(activity, 50.0F);
        if (this.bannerContainer != null) {
            ViewGroup.LayoutParams lp = this.bannerContainer.getLayoutParams();
            if (lp.height > 0) {
                defaultHeight = lp.height;
            }
        }

        setupAds(bannerContainer);
    }

    /**
     * Looks the container up by id; a lookup failure becomes a checked exception, while a null
     * result is left for checkPrecondition to report.
     */
    public TtBannerAdManager(Activity activity, int containerId, boolean autoShow, String target, ADListener listener) throws Exception {
        super();

        try {
            TtBannerAdManager.this.destroy();
        } catch (Exception e) {
            NSLog.e("ad", "initBannerTT.destory", e);
        }

        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        defaultHeight = DeUtil.dip2px(activity, 50.0F);
        if (this.activity != null) {
            try {
                bannerContainer = this.activity.findViewById(containerId);
                if (bannerContainer != null) {
                    ViewGroup.LayoutParams lp = bannerContainer.getLayoutParams();
                    if (lp.height > 0) {
                        defaultHeight = lp.height;
                    }
                }
            } catch (Exception e) {
                NSLog.e("ad", "initBannerTT", e);
                bannerContainer = null;
                throw new Exception("初始化失败,广告容器未找到");
            }
        }

        setupAds(bannerContainer);
    }

    /**
     * Creates its own FrameLayout container and overlays it on the activity's content at the top
     * or bottom edge.
     */
    public TtBannerAdManager(Activity activity, BannerPosition position, int offset, boolean autoShow, String target, ADListener listener) throws Exception {
        super();
        try {
            TtBannerAdManager.this.destroy();
        } catch (Exception e) {
            NSLog.e("ad", "initBannerTT.destory", e);
        }

        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;


        defaultHeight = DeUtil.dip2px(activity, 50.0F);

        if (this.activity != null) {
            // The overlay spans the full width at defaultHeight, with offset as the top or bottom
            // margin.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);
            if (position == BannerPosition.TOP) {
                layoutParams.topMargin = offset;
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            } else {
                layoutParams.bottomMargin = offset;
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            }
            bannerContainer = new FrameLayout(this.activity);
            this.activity.addContentView(bannerContainer, layoutParams);
            // Marks the container as owned by this manager, so destroy also detaches it from the
            // content view.
            this.isWindow = true;
        }

        setupAds(bannerContainer);
    }

    /**
     * Checks the native position id first, so when both ids are configured the native path wins;
     * an empty or null id falls back to the template banner.
     */
    private void setupAds(ViewGroup bannerContainer) throws Exception {
        adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        String posId = fetchNativePosId(this.activity);
        if (posId != null && posId.length() > 0) {
            loadNativeBanner(posId);
        } else {
            scheduleLoad();
        }

    }

    /**
     * Template path: checkPrecondition may throw before anything is scheduled, and the first load
     * runs 100 ms later through the container's message queue.
     */
    private void scheduleLoad() throws Exception {
        useNativeAd = false;
        checkPrecondition();

        try {
            if (handler != null) {
                handler.removeCallbacks(refreshRunnable);
            }

            bannerContainer.postDelayed(new Runnable() {
                public void run() {
                    loadAd();
                }
            }, 100L);
        } catch (Exception e) {
            NSLog.e("ad", "init", e);
            // Tears down only when a banner view exists, then turns the failure into a checked
            // exception for the constructor's caller.
            if (bannerView != null) {
                destroy();
            }

            throw new Exception("初始化失败");
        }

    }

    /**
     * Native path: loads at once, without the delay used for template banners.
     */
    private void loadNativeBanner(String posId) {
        useNativeAd = true;
        checkPrecondition();
        loadAd();
    }

    /**
     * Builds the request from the cached position id for the current path; the native path also
     * sets native ad type 1. Each request asks for 600x90 images and adCount ads.
     */
    private AdSlot buildAdSlot() {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 90)
                .setAdCount(adCount);
        String posId;
        if (useNativeAd) {
            posId = fetchNativePosId(activity);
            builder.setNativeAdType(1);
        } else {
            posId = fetchBannerPosId(activity);
        }
        builder.setCodeId(posId);
        return builder.build();
    }

    @Override
    public void setRefresh(int refresh) {
        if (refresh != this.refresh) {
            this.refresh = refresh;
            if (this.refresh < 30 && this.refresh != 0) {
                this.refresh = 30;
            }

            if (this.refresh > 120) {
                this.refresh = 120;
            }

            // A template banner is rebuilt so the new interval reaches the SDK's slide time, while
            // a native banner only reschedules the pending refresh.
            if (bannerView != null) {
                if (!useNativeAd) {
                    try {
                        destroy();
                    } catch (Exception e) {
                    }
                    loadAd();
                } else {
                    handler.removeCallbacks(refreshRunnable);
                    if (this.refresh > 0) {
                        handler.postDelayed(refreshRunnable, this.refresh * 1000);
                    }
                }
            }
        }

    }

    @Override
    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
        if (bannerView != null) {
            try {
                if (bannerView instanceof AdNativeBanner) {
                    AdNativeBanner adNativeBanner = (AdNativeBanner) bannerView;
                    adNativeBanner.buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                NSLog.e("ad", "banner setShowClose:", e);
            }
        }

    }

    @Override
    public void loadAd() {

        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }

        // An invalid activity is reported to the listener as error -1 and nothing is requested.
        if (!TsUtil.isValidActivity(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        if (adNative != null) {
            if (useNativeAd) {
                adNative.loadNativeAd(buildAdSlot(), new NativeAdLoadListener());
            } else {
                adNative.loadBannerAd(buildAdSlot(), new BannerAdLoadListener());
            }
        }

    }

    @Override
    public void removeBanner() {
        try {
            destroy();
        } catch (Exception e) {
            NSLog.e("ad", "remove banner", e);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void setBackgroundColor(String backgroundColor) {
        defaultBgColor = TsUtil.isEmpty(backgroundColor) ? "#00000000" : backgroundColor;
        if (bannerView != null) {
            try {
                bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            } catch (Exception ignored) {
            }
        }

    }

    @Override
    public void setTitleFontSize(float titleFontSize) {
        this.titleFontSize = titleFontSize;
        if (bannerView != null) {
            if (bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner) bannerView).setTitleFontSize(titleFontSize);
            }
        }

    }

    @Override
    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
        if (bannerView != null) {
            if (bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner) bannerView).setTitleColor(titleColor);
            }
        }

    }

    @Override
    public void setSubtitleFontSize(float subtitleFontSize) {
        this.subtitleFontSize = subtitleFontSize;
        if (bannerView != null) {
            if (bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner) bannerView).setSubtitleFontSize(subtitleFontSize);
            }
        }

    }

    @Override
    public void setSubtitleColor(String subtitleColor) {
        this.subtitleColor = subtitleColor;
        if (bannerView != null) {
            if (bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner) bannerView).setSubtitleColor(subtitleColor);
            }
        }

    }

    /**
     * Stops the native refresh and template rotation and empties the container. An overlay
     * container made by the position constructor is also detached from its parent, but only when a
     * banner view had been set.
     */
    private void destroy() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }

        if (bannerAd != null) {
            /* 广告移除 */
            bannerAd.setSlideIntervalTime(0);
            bannerAd = null;
        }

        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            if (bannerView != null) {
                if (isWindow) {
                    ViewGroup parent = (ViewGroup) bannerContainer.getParent();
                    if (parent != null) {
                        parent.removeView(bannerContainer);
                    }
                }

                bannerView = null;
            }
        }

    }

    /**
     * Reports an invalid activity or a missing container to the listener, then throws; sneakyThrow
     * lets the checked exception escape this method, which has no throws clause, so it reaches the
     * constructors.
     */
    private void checkPrecondition() {
        try {
            if (!TsUtil.isValidActivity(activity)) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "Activity is not running"));
                }

                Exception e = new Exception("Activity is not running");
                NSLog.e("ad", "adbannerTT.precondition", e);
                throw e;
            } else if (bannerContainer == null) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "广告位置容器不能为null"));
                }

                Exception e = new Exception("广告位置容器不能为null");
                NSLog.e("ad", "adbannerTT.precondition", e);
                throw e;
            }
        } catch (Throwable t) {
            // Rethrow the checked exception without declaring it
            throw sneakyThrow(t);
        }
    }

    /**
     * Depth-first pre-order walk that returns every descendant of view, not view itself; a plain
     * View yields an empty list.
     */
    private List<View> collectChildViews(View view) {
        List<View> views = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                View child = group.getChildAt(index);
                views.add(child);
                views.addAll(collectChildViews(child));
            }
        }
        return views;
    }

    /**
     * Only a non-empty id is cached, so an empty answer is queried again on the next call. A found
     * id also copies the slot's close setting into showClose, where the value 1 means show.
     */
    private String fetchBannerPosId(Context context) {
        if (TextUtils.isEmpty(bannerPosId)) {
            bannerPosId = ADShow.getInstance().getPOSID(context, 0, target, 2);
            if (TextUtils.isEmpty(bannerPosId)) {
                NSLog.e("ad", "广告条ID空", new Exception("2->0-> null"));
            } else {
                AdSlot2 slot = ADShow.getInstance().getSlot(context, 0, target, 2);
                if (slot != null) {
                    showClose = slot.getShowClose() == 1;
                }
            }
        }
        return bannerPosId;
    }

    /**
     * Same as fetchBannerPosId but with the native slot arguments; an empty result is logged at
     * info level because it only selects the template path.
     */
    private String fetchNativePosId(Context context) {
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId = ADShow.getInstance().getPOSID(context, 10, target, 2);
            if (TextUtils.isEmpty(nativePosId)) {
                NSLog.i("ad", "广告条ID空 2->10-> null");
            } else {
                AdSlot2 slot = ADShow.getInstance().getSlot(context, 10, target, 2);
                if (slot != null) {
                    showClose = slot.getShowClose() == 1;
                }
            }
        }
        return nativePosId;
    }


    /**
     * Created on the constructing thread's Looper, so messages sent from the refresh worker thread
     * run there. Message 1 reloads; 0 (app in background) and -1 (check failed) skip the load and,
     * on the native path or when no banner exists, schedule the next check after refresh seconds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (adNative != null && TsUtil.isValidActivity(activity)) {
                        loadAd();
                    }
                    break;
                case 0:
                case -1:
                    if (bannerView == null || useNativeAd) {
                        try {
                            handler.removeCallbacks(refreshRunnable);
                            if (refresh > 0) {
                                handler.postDelayed(refreshRunnable, refresh * 1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }
    };
    /**
     * Posted after each successful native load; it skips finished or destroyed activities and
     * checks foreground state on a worker thread before the handler decides whether to reload.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            boolean destroyed = activity == null || activity.isFinishing();
            if (!destroyed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                destroyed = activity.isDestroyed();
            }

            if (adNative != null && !destroyed) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean found = false;
                            boolean inForeground = false;
                            List<ActivityManager.RunningAppProcessInfo> runningProcesses = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                                if (processInfo.processName.equals(activity.getPackageName())) {
                                    found = true;
                                    int importance = processInfo.importance;
                                    // Only foreground or visible importance counts, so a process
                                    // in the background gets message 0 and no reload happens.
                                    if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                                        inForeground = true;
                                    }
                                    break;
                                }
                            }

                            // Nothing is scheduled when the app's process is not listed
                            if (!found) {
                                return;
                            }

                            if (inForeground) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            handler.sendEmptyMessage(-1);
                        }

                    }
                }).start();
            }

        }
    };
    /**
     * Shared by the download listener and the click handlers: set on the first active-download
     * callback and cleared by idle, pause, failure or finish.
     */
    private boolean downloading = false;

    /**
     * The unchecked cast to T is erased, so the original throwable is rethrown as is; the
     * RuntimeException return type only lets callers write throw sneakyThrow(t), and the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }

    /**
     * Close button handler attached by both load paths when showClose is set.
     */
    class CloseClickListener implements View.OnClickListener {
        private ViewGroup bannerLayout;
        private TTNativeAd nativeAd;

        private CloseClickListener(ViewGroup layout, TTNativeAd ad) {
            bannerLayout = layout;
            nativeAd = ad;
        }

        @Override
        public void onClick(View view) {
            try {
                // The listener hears onClose before the views are removed. If that fails, destroy
                // is tried once more.
                if (listener != null) {
                    listener.onClose();
                }

                destroy();
            } catch (Exception e) {
                NSLog.e("ad", "adnativecustombannerTT.closedClick", e);

                try {
                    destroy();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

        }
    }

    /**
     * Shows download progress toasts; the "downloading" toast appears once per download because
     * onDownloadActive fires repeatedly.
     */
    class DownloadStatusListener implements TTAppDownloadListener {
        @Override
        public void onIdle() {
            downloading = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!downloading) {
                downloading = true;
                TsUtil.showToast(activity, "下载中...");
            }

        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            TsUtil.showToast(activity, "下载暂停");
            downloading = false;
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            TsUtil.showToast(activity, "下载失败");
            downloading = false;
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            TsUtil.showToast(activity, "下载完成");
            downloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }
    }

    /**
     * Handles template banner loads: the SDK view is wrapped in an AdNativeBanner with the close
     * button on top.
     */
    class BannerAdLoadListener implements TTAdNative.BannerAdListener {
        @Override
        public void onBannerAdLoad(final TTBannerAd ad) {
            if (ad == null) {
                return;
            }

            // Stops rotation of the previous template ad before it is replaced, the same way
            // destroy does.
            if (bannerAd != null) {
                bannerAd.setSlideIntervalTime(0);
            }
            bannerAd = ad;

            // sdkBannerView holds the SDK's raw view; the inherited bannerView field, reached
            // through TtBannerAdManager.this below, holds the wrapper.
            final View sdkBannerView = ad.getBannerView();
            if (sdkBannerView == null) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "onNoAD"));
                }
                return;
            }

            // Hides the SDK's dislike icon by matching each ImageView's current drawable state
            // against the packaged tt_dislike_icon; only the first match is hidden. Any exception
            // during the search is printed and the banner is still shown.
            try {
                final int dislikeIconId = ResoureExchange.getInstance(activity).getDrawableId("tt_dislike_icon");
                Drawable dislikeIconDrawable = ContextCompat.getDrawable(activity, dislikeIconId);
                if (dislikeIconDrawable != null) {
                    Drawable.ConstantState constantState = dislikeIconDrawable.getConstantState();
                    if (constantState != null) {
                        List<View> views = collectChildViews(sdkBannerView);
                        for (View view : views) {
                            if (view instanceof ImageView) {
                                Drawable.ConstantState cs = ((ImageView) view).getDrawable().getCurrent().getConstantState();
                                if (constantState.equals(cs)) {
                                    view.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            /* 设定轮播间隔时间 */
            ad.setSlideIntervalTime(refresh * 1000);
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            AdNativeBanner adNativeBanner = new AdNativeBanner(activity);
            adNativeBanner.setHeight(defaultHeight);
            TextView buttonView = adNativeBanner.buttonView;
            // The button is taken out and added back after the SDK view so it becomes the last
            // child and is drawn above the ad.
            ViewGroup.LayoutParams buttonParams = buttonView.getLayoutParams();
            adNativeBanner.removeView(buttonView);
            adNativeBanner.addView(sdkBannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adNativeBanner.addView(buttonView, buttonParams);
            buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
            buttonView.setOnClickListener(showClose ? new CloseClickListener(adNativeBanner, nativeAd) : null);

            TtBannerAdManager.this.bannerView = adNativeBanner;

            // A container with a fixed height is filled completely; for MATCH_PARENT or
            // WRAP_CONTENT the banner gets defaultHeight instead.
            if (bannerContainer.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT && bannerContainer.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                bannerContainer.addView(TtBannerAdManager.this.bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                bannerContainer.addView(TtBannerAdManager.this.bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));
            }
            try {
                TtBannerAdManager.this.bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            } catch (Exception e) {
            }
            // Applies autoShow both ways, so autoShow false hides the container even though
            // loading succeeded.
            setVisible(autoShow);

            if (listener != null) {
                listener.onSuccess();
            }

            ad.setDownloadListener(new DownloadStatusListener());
            ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    // Clicks on a download ad while a download is running show a wait toast
                    // instead of starting a second download.
                    if (type == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        if (downloading) {
                            TsUtil.showToast(activity, "正在努力下载，请稍候");
                        }
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                }
            });
        }

        @Override
        public void onError(int errorCode, String message) {
            // Error 20001 is only logged and never reported; the template path schedules no retry
            // after an error.
            if (errorCode != 20001 && listener != null) {
                listener.onError(new ADError(errorCode, message));
            }

            NSLog.e("ad", "adbannerTT.onError", new Exception(errorCode + "," + message));
        }
    }

    /**
     * Handles native loads: builds the AdNativeBanner from the first ad, registers it for clicks
     * and schedules the next refresh.
     */
    class NativeAdLoadListener implements TTAdNative.NativeAdListener {
        @Override
        public void onNativeAdLoad(List<TTNativeAd> ads) {
            if (ads != null && ads.size() != 0) {
                nativeAd = ads.get(0);
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                }

                TTImage image = nativeAd.getIcon();
                List<String> imageUrlList = new ArrayList<>();
                if (image != null && image.isValid()) {
                    imageUrlList.add(image.getImageUrl());
                }

                AdNativeBanner adNativeBanner = new AdNativeBanner(activity);
                adNativeBanner.setHeight(defaultHeight);

                // With a valid icon the compact layout gets the image, title, description and
                // stored styles; otherwise the first valid image from the image list becomes the
                // big image.
                if (imageUrlList.size() > 0) {
                    adNativeBanner.setImages(imageUrlList);
                    adNativeBanner.setTitle(nativeAd.getTitle());
                    adNativeBanner.setText(nativeAd.getDescription());
                    adNativeBanner.setTitleFontSize(titleFontSize);
                    adNativeBanner.setSubtitleFontSize(subtitleFontSize);
                    adNativeBanner.setTitleColor(titleColor);
                    adNativeBanner.setSubtitleColor(subtitleColor);
                } else if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
                    image = nativeAd.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        adNativeBanner.setBigImage(image.getImageUrl());
                    }
                }
                adNativeBanner.setLogoImage(nativeAd.getAdLogo());

                adNativeBanner.buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
                adNativeBanner.buttonView.setOnClickListener(showClose ? new CloseClickListener(adNativeBanner, nativeAd) : null);


                int interactionType = nativeAd.getInteractionType();
                // Only download-type ads get the activity and the progress listener.
                switch (interactionType) {
                    case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                        nativeAd.setActivityForDownloadApp(activity);
                        nativeAd.setDownloadListener(new DownloadStatusListener());
                        break;
                }


                bannerView = adNativeBanner;

                try {
                    bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
                } catch (Exception ignored) {
                }

                // Applies the defaultBgImage resource as the big image stretched FIT_XY; a failed
                // lookup is printed and skipped.
                try {
                    int id = ResoureExchange.getInstance(activity).getDrawableId(defaultBgImage);
                    adNativeBanner.bigView.setScaleType(ImageView.ScaleType.FIT_XY);
                    adNativeBanner.setBigImage(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bannerContainer.addView(adNativeBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));

                List<View> clickViewList = new ArrayList<>();
                clickViewList.add(bannerView);
                List<View> creativeViewList = new ArrayList<>();
                creativeViewList.add(bannerView);
                // The whole banner is both the click view and the creative view, so a tap anywhere
                // on it counts as an ad click.
                nativeAd.registerViewForInteraction((ViewGroup) bannerView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        if (ad != null) {
                            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                                if (downloading) {
                                    TsUtil.showToast(activity, "正在努力下载，请稍候");
                                }
                            }
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                    }
                });

                // Each successful load replaces any pending refresh with one refresh seconds away,
                // for example refresh 60 gives a 60000 ms delay.
                handler.removeCallbacks(refreshRunnable);
                if (refresh > 0) {
                    handler.postDelayed(refreshRunnable, refresh * 1000);
                }

                if (listener != null && activity != null) {
                    listener.onSuccess();
                }

                if (autoShow) {
                    setVisible(true);
                }
            } else {
                // An empty or null result is not reported to the listener; a retry is scheduled 30
                // seconds later whatever the refresh setting.
                try {
                    handler.removeCallbacks(refreshRunnable);
                    handler.postDelayed(refreshRunnable, 30 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onError(int errorCode, String message) {
            handler.removeCallbacks(refreshRunnable);
            // A positive code other than 20001 and 40020 is reported and no retry is scheduled.
            // Every other code, including 0 and negatives, retries silently: 40020 after 1800 s,
            // -8 after 60 s, and anything else such as 20001 after 30 s.
            if (errorCode != 20001 && errorCode != 40020 && errorCode > 0) {
                if (listener != null) {
                    if (activity != null) {
                        listener.onError(new ADError(errorCode, message));
                    }
                }
            } else {
                // Retry later; the wait in seconds depends on the error code
                int retry = 30;
                if (errorCode == 40020) {
                    retry = 1800;
                } else if (errorCode == -8) {
                    retry = 60;
                }
                try {
                    handler.postDelayed(refreshRunnable, retry * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
