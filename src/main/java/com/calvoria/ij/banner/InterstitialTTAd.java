/*
 * Loads an interstitial ad through TTAdSdk along one of two paths and reports the outcome to the
 * caller's ADListener. If a native position id exists, a self-rendered native ad is drawn into a
 * FrameLayout container and shown inside a Dialog. Otherwise a template interaction ad is loaded,
 * and the SDK itself shows it. If the native load fails, the code falls back to the template path.
 * The constructor picks the path, which posts loadAd 100 ms later; the load listeners then report
 * success and show the ad when autoShow is set. The fields nativeAd, container, dialog,
 * interactionAd, useNativeAd and downloading are shared across these steps, and resetAd clears the
 * display state.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ij.h.util.DeUtil;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;
import com.calvoria.ij.h.view.AdNative1Image2Text;
import com.calvoria.ij.h.view.AdNative2Image2Text;
import com.calvoria.ij.h.view.AdNative3Image;
import com.qq.e.ads.nativ.ADSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告 - 穿山甲
 */
public class InterstitialTTAd extends AInterstitial {
    /**
     * Created once in the constructor and bound to the activity; loadAd silently does nothing
     * while it is null.
     */
    private TTAdNative nativeAdLoader;
    /**
     * The first ad of the latest native load; resetAd drops it.
     */
    private TTNativeAd nativeAd;
    /**
     * Set when a template ad loads. resetAd does not clear it, so showAsPopupWindow can show the
     * same template ad again after a close.
     */
    private TTInteractionAd interactionAd;
    /**
     * Hosts the native container. showDialogContainer builds a new one on every show, and resetAd
     * dismisses and drops it.
     */
    private Dialog dialog;
    /**
     * Passed to the AdSlot as the requested count, but renderNativeAd only ever uses the first ad
     * of the list.
     */
    private int adCount = 1;

    /**
     * Cached position ids; getTemplatePosId and getNativePosId repeat the lookup only while these
     * are still empty.
     */
    private String templatePosId = "";
    private String nativePosId = "";
    /**
     * Chooses both which loader call loadAd makes and which show path showAsPopupWindow takes; set
     * by loadTemplateAd and loadNativeAd.
     */
    private boolean useNativeAd; // 使用原生广告
    /**
     * Shared by both download listeners; a click while it is true only shows a please-wait toast.
     */
    private boolean downloading = false;

    /**
     * @param activity   activity
     * @param autoShow   auto show
     * @param target     target
     * @param adListener ad listener
     */
    public InterstitialTTAd(Activity activity, boolean autoShow,
                            String target, ADListener adListener) {
        // Runs before any field is assigned, so it only clears whatever container and dialog state
        // already exists; failures are logged and ignored.
        try {
            resetAd();
        } catch (Exception e) {
            NSLog.e("ad", "initInterstitialTT.destory", e);
        }

        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = adListener;
        this.target = target;
        nativeAdLoader = TTAdSdk.getAdManager().createAdNative(activity);
        // A non-empty native id selects the native path. The id stays cached in nativePosId, so
        // buildAdSlot reuses it without a second lookup.
        String posId = getNativePosId(activity);
        // loadNativeAd and loadTemplateAd call checkActivity outside any try, so an invalid
        // activity throws out of this constructor after the listener has already received onError.
        if (posId != null
                && posId.length() > 0) // 原生广告
            loadNativeAd();
        else
            // 模板广告
            loadTemplateAd();
    }

    /**
     * 加载模板广告
     */
    private void loadTemplateAd() {
        // Clears earlier display state and requires a valid activity before switching to the
        // template path.
        resetAd();
        checkActivity();
        useNativeAd = false;
        // The no-argument Handler binds to the calling thread's Looper. The 100 ms delay makes
        // loadAd run after the constructor has returned, and loadAd resets again before
        // requesting.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadAd();
            }

        }, 100);
    }

    /**
     * 加载原生自渲染广告
     */
    private void loadNativeAd() {
        // Same sequence as loadTemplateAd, except that it sets the native flag.
        resetAd();
        checkActivity();
        useNativeAd = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadAd();
            }

        }, 100);
    }

    /**
     * 构建广告请求参数
     *
     * @return 请求广告对象
     */
    private AdSlot buildAdSlot() {
        String posId;
        // Defaults to 600 x 600 px when there is no activity. Otherwise the size is a square of
        // screen width minus 100 px; for example, a 1080 px wide screen requests 980 x 980.
        int imageWidth = 600;
        int imageHeight = 600;
        if (activity != null) {
            WindowManager wm = activity.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            imageWidth = outMetrics.widthPixels - 100;
            imageHeight = imageWidth;
        }
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setAdCount(adCount);
        // Only the native path sets native ad type 2 and uses the native position id; the template
        // path uses the template id.
        if (useNativeAd) // 原生广告
        {
            posId = getNativePosId(activity);
            builder.setNativeAdType(2);
        } else
            // 模板广告
            posId = getTemplatePosId(activity);

        builder.setCodeId(posId);
        return builder.build();
    }

    /**
     * @return AdSize
     */
    private ADSize buildAdSize() {
        // Computes the ad width in dp from the shorter screen side. In landscape heightPixels is
        // used, so the width matches portrait. For example, 1080 px at density 3 gives (int)(360 +
        // 0.5) = 360, and after the 30 dp margin 330. With an undefined orientation the 340
        // default gives 310.
        int adWidth = 340;
        int adHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (activity != null) {
            WindowManager wm = activity.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                adWidth = (int) (outMetrics.heightPixels
                        / outMetrics.density + 0.5f);
            else if (orientation == Configuration.ORIENTATION_PORTRAIT)
                adWidth = (int) (outMetrics.widthPixels
                        / outMetrics.density + 0.5f);
        }
        return new ADSize(adWidth - 30, adHeight);
    }

    /**
     * Listener for the template path: it stores the loaded ad, wires click and download feedback,
     * then reports success and optionally shows the ad.
     */
    class InteractionLoadListener implements TTAdNative.InteractionAdListener {

        /**
         * Failure is reported to the caller with the SDK's code and message; the template path has
         * no further fallback.
         */
        public void onError(int code, String msg) {
            if (listener != null)
                listener.onError(new ADError(code, msg));
            NSLog.e("ad", "adinterstitialTT.onNoAD", new Exception(code + "," + msg));
        }

        public void onInteractionAdLoad(final TTInteractionAd ad) {
            // Kept so that a later show() can display this ad when autoShow was false.
            interactionAd = ad;
            ad.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {

                // Closing the template ad notifies the caller first, then clears native display
                // state; interactionAd itself is kept.
                public void onAdDismiss() {
                    if (listener != null)
                        listener.onClose();
                    try {
                        resetAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onAdClicked() {
                    // Taps during an active download only produce a please-wait toast.
                    if (interactionAd != null && interactionAd.getInteractionType() ==
                            TTAdConstant.INTERACTION_TYPE_DOWNLOAD && downloading) { // App下载
                        TsUtil.showToast(activity, "正在努力下载，请稍候");
                    }
                }

                public void onAdShow() {
                }
            });
            // Download tracking is attached only to download-type ads, so downloading stays
            // untouched for other interaction types.
            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) { // App下载
                ad.setDownloadListener(new TTAppDownloadListener() {//下载监听 防止重复下载

                    @Override
                    public void onIdle() {
                        downloading = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes,
                                                 String fileName, String appName) {
                        // The first active callback sets the flag and shows "下载中…". Every later
                        // active callback shows the please-wait toast; the native
                        // AppDownloadListener stays silent instead.
                        if (!downloading) {
                            downloading = true;
                            TsUtil.showToast(activity, "下载中...");
                        } else
                            TsUtil.showToast(activity, "正在努力下载，请稍候");
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes,
                                                 String fileName, String appName) {
                        TsUtil.showToast(activity, "下载暂停");
                        downloading = false;
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes,
                                                 String fileName, String appName) {
                        TsUtil.showToast(activity, "下载失败");
                        downloading = false;
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes,
                                                   String fileName, String appName) {
                        TsUtil.showToast(activity, "下载完成");
                        downloading = false;
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
            }
            // Success is reported before the auto-show, and the show happens only while the
            // activity is still valid.
            if (listener != null)
                listener.onSuccess();
            if (autoShow && TsUtil.isValidActivity(activity))
                ad.showInteractionAd(activity);
        }
    }

    /**
     * 原生自渲染广告加载监听，无广告时改取模板广告
     */
    class NativeLoadListener implements TTAdNative.NativeAdListener {

        /**
         * Listener for the native path; when no native ad arrives, it switches to the template
         * path.
         */
        @Override
        public void onError(int code, String message) {
            NSLog.i("ad", "adinterstitialTT.onNoAD无原生自渲染，取原生模板");
            // The switch is posted to the current thread's Looper. If loadTemplateAd throws, for
            // example from checkActivity, the listener receives that error and then this load's
            // original code and message, so it may get onError twice.
            Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        loadTemplateAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                        NSLog.e("ad",
                                "adinterstitialTT.onNoAD无原生自渲染，取原生模板发生错误", e);
                        if (listener != null)
                            listener.onError(new ADError(code, message));
                    }
                }
            });
        }

        @Override
        public void onNativeAdLoad(List<TTNativeAd> list) {
            // Rendering happens in renderNativeAd, which also reports success or failure.
            renderNativeAd(list);
        }
    }

    /**
     * Both the constructor's delayed post and a direct call come here. Reset happens first so that
     * a new load never shows stale views.
     */
    @Override
    public void loadAd() {
        try {
            resetAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // An invalid activity throws here after onError has already been sent; the catch below
            // only logs it.
            checkActivity();
            if (nativeAdLoader != null) {
                if (useNativeAd) // 原生广告
                    nativeAdLoader.loadNativeAd(buildAdSlot(), new NativeLoadListener());
                else
                    nativeAdLoader.loadInteractionAd(buildAdSlot(), new InteractionLoadListener());
            }
        } catch (Exception e) {
            NSLog.e("ad", "AInterstitialTT.loadAd", e);
        }
    }

    /**
     * 关闭广告
     */
    @Override
    public void closeAd() {
        // Public close only clears native display state; a loaded template ad stays in
        // interactionAd.
        try {
            resetAd();
        } catch (Exception e) {
            NSLog.e("ad", "closeAd", e);
        }
    }

    @Override
    public void show() {
        // Both public show entry points share the same UI-thread logic.
        showAsPopupWindow();
    }

    @Override
    public void showAsPopupWindow() {
        // Nothing happens when the activity is not valid. Nothing is shown until an ad has loaded:
        // an interaction ad on the template path, a rendered container on the native path.
        if (TsUtil.isValidActivity(activity))
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (useNativeAd) // 原生广告
                        showDialogContainer();
                    else if (interactionAd != null)
                        interactionAd.showInteractionAd(activity);
                }
            });
    }

    /**
     * 将自渲染部分view添加到container中
     *
     * @param ads 广告列表
     */
    private synchronized void renderNativeAd(final List<TTNativeAd> ads) {
        // Synchronized so that overlapping native loads cannot interleave container edits.
        try {
            checkActivity();
            // The container is created only on the native path and only when resetAd has dropped
            // the previous one.
            if (container == null && useNativeAd) // 原生广告
            {
                FrameLayout.LayoutParams adNativeFrameLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                adNativeFrameLayoutParams.gravity = Gravity.CENTER;
                container = new FrameLayout(activity);
            }
            // Removes the last render's view so the container holds one ad at a time.
            if (container != null && container.getChildCount() > 0)
                container.removeAllViews();
            nativeAd = null;
            // Only the first ad is used. An empty list throws here, the outer catch only logs it,
            // and the listener is not notified.
            nativeAd = ads.get(0);
            if (container != null) {
                if (nativeAd != null) {
                    TTNativeAd ad = nativeAd;
                    List<TTImage> images = nativeAd.getImageList();
                    ViewGroup adNativeBase = null;
                    // Image mode 4 uses the three-image layout, mode 2 the one-image layout, and
                    // any other mode the two-image layout.
                    if (ad.getImageMode() != 4) {

                        if (ad.getImageMode() == 2) {
                            final AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(
                                    activity);
                            // Only the first valid image is used as the big image.
                            for (TTImage img : images) {
                                if (img != null && img.isValid()) {
                                    adNative1Image2Text.setBigImage(img
                                            .getImageUrl());
                                    break;
                                }
                            }
                            adNative1Image2Text.setLogoImage(ad
                                    .getAdLogo());
                            adNative1Image2Text.setTitle(ad.getTitle());
                            adNative1Image2Text
                                    .setText(ad.getDescription());
                            // The layout's button closes the ad through CloseClickListener rather
                            // than passing the tap to the SDK.
                            adNative1Image2Text.buttonView.setVisibility(View.VISIBLE);
                            adNative1Image2Text.buttonView.setOnClickListener(new CloseClickListener(
                                    adNative1Image2Text, ad));
                            adNativeBase = adNative1Image2Text;
                        } else {
                            final AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(
                                    activity);
                            adNative2Image2Text.setTitle(ad.getTitle());
                            adNative2Image2Text.setText(ad.getDescription());
                            for (TTImage img : images) {
                                if (img != null && img.isValid()) {
                                    adNative2Image2Text.setBigImage(img
                                            .getImageUrl());
                                    break;
                                }
                            }
                            adNative2Image2Text.setLogoImage(ad
                                    .getAdLogo());
                            adNative2Image2Text.mediaView.setVisibility(View.GONE);
                            adNative2Image2Text.imageView.setVisibility(View.VISIBLE);
                            adNative2Image2Text.buttonView.setVisibility(View.VISIBLE);
                            adNative2Image2Text.buttonView.setOnClickListener(new CloseClickListener(
                                    adNative2Image2Text, ad));
                            adNativeBase = adNative2Image2Text;
                        }
                    } else { // 多图广告
                        // The three-image layout receives every valid image URL, in list order.
                        List<String> imageUrls = new ArrayList<String>();
                        for (TTImage img : images) {
                            if (img != null && img.isValid())
                                imageUrls.add(img.getImageUrl());
                        }
                        final AdNative3Image adNative3Image = new AdNative3Image(
                                activity);
                        adNative3Image.setText(ad.getDescription());
                        adNative3Image.setTitle(ad.getTitle());
                        adNative3Image.setImages(imageUrls);
                        adNative3Image.setLogoImage(ad.getAdLogo());
                        adNative3Image.buttonView.setVisibility(View.VISIBLE);
                        adNative3Image.buttonView.setOnClickListener(new CloseClickListener(adNative3Image, ad));
                        adNativeBase = adNative3Image;
                    }
                    if (adNativeBase != null) {
                        // Width comes from buildAdSize, converted from dp to px, and height wraps
                        // the content.
                        ViewGroup.LayoutParams params = buildLayoutParams();
                        container.addView(adNativeBase, params);
                        adNativeBase
                                .setBackgroundResource(android.R.color.white);
                        // Download-type ads get the activity and the shared download listener so
                        // the SDK can run the install flow.
                        switch (nativeAd.getInteractionType()) {
                            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD: // App下载
                                nativeAd.setActivityForDownloadApp(activity);
                                nativeAd.setDownloadListener(new AppDownloadListener());
                                break;
                        }
                        // The whole ad view is registered as both click and creative view, so a
                        // tap anywhere outside the close button goes to the SDK.
                        List<View> clickViewList = new ArrayList<View>();
                        clickViewList.add(adNativeBase);
                        List<View> creativeViewList = new ArrayList<View>();
                        creativeViewList.add(adNativeBase);
                        nativeAd.registerViewForInteraction(
                                adNativeBase, clickViewList,
                                creativeViewList,
                                new TTNativeAd.AdInteractionListener() {

                                    @Override
                                    public void onAdClicked(View view,
                                                            TTNativeAd ad) {
                                        if (ad != null
                                                && ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD
                                                && downloading) { // App下载
                                            TsUtil.showToast(activity, "正在努力下载，请稍候");
                                        }
                                    }

                                    @Override
                                    public void onAdCreativeClick(View view,
                                                                  TTNativeAd ad) {
                                    }

                                    @Override
                                    public void onAdShow(TTNativeAd ad) {
                                    }
                                });
                        // The show is posted to the UI thread and runs only while the activity is
                        // valid.
                        if (autoShow)
                            show();
                    } else
                        NSLog.i("ad", "不支持的原生广告类型：" + nativeAd.getImageMode());
                }
                // 广告加载成功
                if (listener != null && nativeAdLoader != null)
                    listener.onSuccess();
            } else { // 容器为空
                // Reached when the native flag is false by the time rendering runs. The caller
                // gets code -1, and state is cleared.
                if (listener != null && nativeAdLoader != null)
                    listener.onError(new ADError(-1, "广告容器为null"));
                try {
                    resetAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any rendering failure is only logged; the listener hears nothing from this path.
            NSLog.e("ad", "addAd", e);
        }
    }

    /**
     * @return LayoutParams
     */
    private ViewGroup.LayoutParams buildLayoutParams() {
        // For example, a 330 dp width becomes dip2px(activity, 330) px. A non-positive width other
        // than the two layout constants leaves MATCH_PARENT.
        ADSize adSize = buildAdSize();
        int width = adSize.getWidth();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (width == ViewGroup.LayoutParams.MATCH_PARENT)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        else if (width == ViewGroup.LayoutParams.WRAP_CONTENT)
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        else if (width > 0)
            params.width = DeUtil.dip2px(activity, width);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * 广告Dialog容器
     */
    private void showDialogContainer() { // 展示弹出广告
        // Nothing to show before the native ad has rendered or after resetAd dropped its container.
        if (container == null)
            return;
        // Only one dialog is kept; the earlier one is dismissed before the replacement is built.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = new Dialog(activity);
        // Back and outside taps cannot close it, so the close button or resetAd must dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Requested before setContentView, since window features cannot be changed once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // A second show moves the container out of the earlier dialog's content.
        if (container.getParent() != null)
            ((ViewGroup) container.getParent()).removeView(container);
        dialog.setContentView(container);
        // Both branches dim the content behind to half strength; the older-API branch sets the
        // attribute and the dim flag by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            dialog.getWindow().setDimAmount(0.5f);
        else {
            WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
            windowLayoutParams.dimAmount = 0.5f;
            dialog.getWindow().setAttributes(windowLayoutParams);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // A transparent window lets the ad view's white background set the visible card shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 关闭广告
     */
    private void resetAd() {

        // Clears nativeAd, the container and the dialog. It leaves interactionAd, useNativeAd, the
        // cached ids and downloading untouched, and the next render builds a fresh container.
        nativeAd = null;
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    /**
     * 关闭按钮监听器
     */
    class CloseClickListener implements View.OnClickListener {
        private ViewGroup adView;
        private TTNativeAd nativeAd;
        private boolean clicked;

        private CloseClickListener(ViewGroup adView, TTNativeAd nativeAd) {
            this.adView = adView;
            this.nativeAd = nativeAd;
        }

        @Override
        public void onClick(View v) {
            // Closing notifies the caller first, then tears down. If the first reset throws, a
            // second attempt is made and its failure is only printed.
            if (listener != null)
                listener.onClose();
            try {
                resetAd();
            } catch (Exception e) {
                NSLog.e("ad", "adnativecustomTT.closedClick", e);
                try {
                    resetAd();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查有效性
     */
    private void checkActivity() {
        // Reports the error to the listener before throwing, so callers that catch and only log
        // still leave the caller informed.
        if (!TsUtil.isValidActivity(activity)) {
            if (listener != null)
                listener.onError(new ADError(-1, "Activity is not running"));
            Exception ex = new Exception("Activity is not running");
            NSLog.e("ad", "adinterstitialTT.precondition", ex);
            // Throws the checked Exception without declaring it; every caller is either wrapped in
            // catch(Exception) or lets it propagate.
            throw InterstitialTTAd.<RuntimeException>rethrow(ex);
        }
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged at
        // runtime. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * @param context context
     * @return 模板广告posId
     */
    private String getTemplatePosId(Context context) {
        // Lazy lookup through ADShow with arguments 7, target and 2. An empty result is logged and
        // queried again on the next call.
        if (TextUtils.isEmpty(templatePosId)) {
            templatePosId = ADShow.getInstance().getPOSID(context, 7,
                    target, 2);
            if (TextUtils.isEmpty(templatePosId))
                NSLog.i("ad", "插屏ID空 2->7-> null");
        }
        return templatePosId;
    }

    /**
     * @param context context
     * @return 原生广告posId
     */
    private String getNativePosId(Context context) {
        // Same lazy lookup with 12 in place of 7; its result decides the path in the constructor.
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId = ADShow.getInstance().getPOSID(context, 12,
                    target, 2);
            if (TextUtils.isEmpty(nativePosId))
                NSLog.i("ad", "插屏ID空 2->12-> null");
        }
        return nativePosId;
    }

    /**
     * Download feedback for native ads. Unlike the template listener, repeated active callbacks
     * show no toast.
     */
    class AppDownloadListener implements TTAppDownloadListener {

        @Override
        public void onIdle() {
            downloading = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes,
                                     String fileName, String appName) {
            if (!downloading) {
                downloading = true;
                TsUtil.showToast(activity, "下载中...");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes,
                                     String fileName, String appName) {
            TsUtil.showToast(activity, "下载暂停");
            downloading = false;
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes,
                                     String fileName, String appName) {
            TsUtil.showToast(activity, "下载失败");
            downloading = false;
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName,
                                       String appName) {
            TsUtil.showToast(activity, "下载完成");
            downloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }
    }

}
