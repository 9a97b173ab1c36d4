/*
 * Wraps a native media ad from the qq.e ad SDK as a "paster" view inside a container. The
 * container is either supplied by the caller or created as a centered FrameLayout added over the
 * activity content. Construction checks preconditions, builds the SDK loader and schedules
 * loadAd(). The SDK listener then hands results to bindAds(), which picks one ad, inflates a
 * matching AdNativePasterView and reports success or error. Exposure and media binding happen at
 * once when autoShow is set, otherwise on setVisible(true). destroy() is the shared teardown used
 * by hide, close, error paths and the constructors.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeMediaPasterListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeMediaPaster;
import com.calvoria.ij.h.util.DeUtil;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;
import com.calvoria.ij.h.view.AdNative2I2T;
import com.calvoria.ij.h.view.AdNative3I;
import com.calvoria.ij.h.view.AdNativePasterView;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativePasterAd extends ANativeMediaPaster {

    /**
     * Cached position id, filled lazily by fetchPosId() and reused once non-empty.
     */
    private String posId = "";
    private NativeMediaAD nativeAd;
    /**
     * The single ad currently bound to the view. bindAds() replaces it and releaseCurrentAd()
     * nulls it, both under this object's monitor.
     */
    private NativeMediaADData currentAd;
    /**
     * Holds the view built by bindAds(). It is nulled by destroy(), which turns the lifecycle
     * forwarders into no-ops.
     */
    private AdNativePasterView pasterView;

    private NativePasterAd() {
    }

    /**
     * @param activity             Activity
     * @param container            广告位容器
     * @param autoShow             是否自动显示，true:自动显示
     * @param useDefaultController 是否使用默认的视频控制器
     * @param delayShowClosed      倒计时显示关闭按钮的时间
     */
    public NativePasterAd(Activity activity, ViewGroup container, boolean autoShow, boolean useDefaultController, int delayShowClosed, ADNativeMediaPasterListener listener) {
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.delayShowClosed = delayShowClosed;
        this.activity = activity;
        this.autoShow = autoShow;
        this.useDefaultController = useDefaultController;
        this.container = container;
        this.listener = listener;

        setupAd(this.container);
    }

    /**
     * @param activity             Activity
     * @param leftMargin           广告位距离左边的距离
     * @param topMargin            广告位距离顶部的距离
     * @param autoShow             是否自动显示，true:自动显示
     * @param useDefaultController 是否使用默认的视频控制器
     * @param delayShowClosed      倒计时显示关闭按钮的时间
     */
    @Deprecated
    public NativePasterAd(Activity activity, int leftMargin, int topMargin, boolean autoShow, boolean useDefaultController, int delayShowClosed, ADNativeMediaPasterListener listener) {
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.delayShowClosed = delayShowClosed;
        this.activity = activity;
        this.autoShow = autoShow;
        this.useDefaultController = useDefaultController;
        this.listener = listener;

        if (this.activity != null) {
            // The dp margins become pixels via DeUtil.dip2px. Gravity.CENTER centers the
            // wrap-content container within the content area.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DeUtil.dip2px(activity, topMargin);
            params.leftMargin = DeUtil.dip2px(activity, leftMargin);
            params.gravity = Gravity.CENTER;
            this.container = new FrameLayout(this.activity);
            this.activity.addContentView(this.container, params);
            // Marks the container as owned by this class, so destroy() detaches it and loadAd()
            // re-attaches it.
            isWindow = true;
        }

        // A null activity leaves the container unset, and the precondition check in setupAd then
        // throws out of this constructor.
        setupAd(this.container);
    }

    /**
     * 设置广告相关信息
     */
    private void setupAd(ViewGroup parent) {
        // Throws, undeclared, for a null activity or container, so the constructor fails before
        // the loader is built. An empty position id is only reported and setup continues.
        checkPreconditions();

        // This local shadows the field; fetchPosId() has already cached the value in the field
        // during checkPreconditions().
        final String posId = fetchPosId(activity);
        // The app id and position id are both looked up with the keys 5, "GroupIndex" and 1. The
        // NativeAdListener receives every load result for this instance.
        nativeAd = new NativeMediaAD(activity, ADShow.getInstance().getAppId(activity, 5, "GroupIndex", 1), posId, new NativeAdListener());
        nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        if (!autoShow) {
            // Without autoShow the container stays hidden until setVisible(true) is called.
            container.setVisibility(View.GONE);
        }
        // The load is posted to the container's message queue with a 100 ms delay rather than run
        // from inside the constructor. parent is the container, which the precondition check
        // guarantees is non-null.
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 100);

    }


    /**
     * Exposure needs the ad, the view and the activity all present; any missing one makes this a
     * silent no-op.
     */
    private void exposeAd() {
        if (currentAd != null) {
            if (pasterView != null) {
                if (activity != null) {
                    // Sizes the media area for the current orientation before the exposure is
                    // reported.
                    pasterView.setMediaViewLayoutParams(activity.getResources().getConfiguration().orientation);
                    currentAd.onExposured(pasterView);
                    // 2: 视频广告
                    if (currentAd.getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
                        // Non-video ads get a close-button countdown, and -1 selects the 5-second
                        // default. For example, -1 gives 5 and 3 stays 3. Video ads get the raw
                        // value later through bindAd().
                        int showDelay = delayShowClosed == -1 ? 5 : delayShowClosed;
                        pasterView.setDelayShowClosed(showDelay);
                    }
                }
            }
        }
    }

    @Override
    public void loadAd() {
        if (nativeAd != null) {
            // Reset so the next video ad is bound again by onADVideoLoaded() or setVisible(true).
            hasBindView = false;
            // A window container that destroy() detached goes back over the activity content.
            if (isWindow && container.getParent() == null) {
                activity.addContentView(container, container.getLayoutParams());
            }
            // loadCount comes from the base class and is passed through as the number of ads
            // requested. Results arrive in NativeAdListener.
            nativeAd.loadAD(loadCount);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                exposeAd();
                // Covers the non-autoShow path, where onADVideoLoaded() did not bind the video.
                // hasBindView stops a second bind on repeated calls.
                if (currentAd != null && currentAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO && !hasBindView) {
                    bindAd(currentAd);
                }
            } else {
                // Hiding destroys the ad and its views, and detaches a window container. A later
                // setVisible(true) shows nothing until loadAd() runs again.
                try {
                    destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 销毁广告
     */
    @Override
    public void destroy() {
        // The ad is released first, and container cleanup follows inside its own try, so a view
        // failure still leaves currentAd released.
        releaseCurrentAd();
        try {
            if (container != null) {
                container.removeAllViews();
                if (isWindow) {
                    ViewGroup parent = (ViewGroup) container.getParent();
                    if (parent != null) {
                        parent.removeView(container);
                    }
                }
            }
        } catch (Exception e) {
            NSLog.e("ad", "destory", e);
        }
        pasterView = null;
    }

    /**
     * 音量控制
     */
    @Override
    public void setVolumeOn(boolean volumeOn) {
        // The flag is always stored so that a later bindAd() starts playback with it. It is
        // applied immediately only to a video that is already playing.
        this.isVolumeOn = volumeOn;
        if (currentAd != null) {
            if (currentAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                if (currentAd.isPlaying()) {
                    currentAd.setVolumeOn(isVolumeOn);
                }
            }
        }
    }

    /**
     * 释放当前广告
     */
    private synchronized void releaseCurrentAd() {
        if (currentAd != null) {
            try {
                // A failing SDK destroy is only logged; currentAd is still cleared below.
                currentAd.destroy();
            } catch (Exception e) {
                NSLog.e("ad", "destroy", e);
            }
            currentAd = null;
        }
    }


    class NativeAdListener implements NativeMediaAD.NativeMediaADListener {
        @Override
        public void onNoAD(AdError adError) {
            if (listener != null) {
                // Converts the SDK error into an ADError with the same code and message for the
                // caller.
                listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
            NSLog.e("ad", "adnativemediapaster.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }

        @Override
        public void onADLoaded(List<NativeMediaADData> list) {
            // Everything from choosing an ad to reporting success or failure happens in bindAds().
            bindAds(list);
        }

        @Override
        public void onADStatusChanged(NativeMediaADData adItem) {
            if (adItem.isAPP()) {
                // App-type ads skip logging for status 4; every other status change is logged
                // through TsUtil.getNativeADSts.
                if (adItem.getAPPStatus() != 4) {
                    NSLog.d("ad", TsUtil.getNativeADSts(adItem));
                }
            } else {
                NSLog.d("ad", TsUtil.getNativeADSts(adItem));
            }
        }

        @Override
        public void onADError(NativeMediaADData adItem, AdError adError) {
            if (listener != null) {
                // Errors are forwarded only while the loader still exists. A null SDK error
                // becomes code -1.
                if (nativeAd != null) {
                    listener.onError(adError == null ? new ADError(-1, "曝光错误") : new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            }
            NSLog.e("ad", "adnativemediapaster.onADError", adError == null ? new Exception("曝光错误") : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }

        @Override
        public void onADVideoLoaded(NativeMediaADData nativeMediaADData) {
            NSLog.i("ad", "视频素材加载完成");
            if (listener != null) {
                if (nativeAd != null) {
                    // Video ads report success here, once the material has loaded, instead of in
                    // bindAds().
                    listener.onSuccess();
                }
            }
            if (autoShow) {
                exposeAd();
                // With autoShow the video is exposed and bound as soon as it is ready. Otherwise
                // setVisible(true) does this later.
                bindAd(nativeMediaADData);
            }
        }

        @Override
        public void onADExposure(NativeMediaADData nativeMediaADData) {
            NSLog.i("ad", "广告曝光");
        }

        @Override
        public void onADClicked(NativeMediaADData nativeMediaADData) {
            NSLog.i("ad", "广告点击");
        }
    }

    /**
     * 绑定广告
     */
    private synchronized void bindAds(List<NativeMediaADData> list) {
        // Drops any previous ad before checking preconditions, so a failed check still leaves no
        // stale ad.
        releaseCurrentAd();
        try {

            // A thrown precondition failure is caught by the outer catch below and only logged,
            // after the listener has been told.
            checkPreconditions();

            if (container != null) {
                container.setVisibility(autoShow ? View.VISIBLE : View.GONE);
            }

            if (container != null && container.getChildCount() > 0) {
                container.removeAllViews();
            }

            currentAd = null;
            //存在为视频广告的可能性则播放视频广告
            for (int i = 0; i < list.size(); i++) {
                // The first video ad wins. For example, a list of [type 1, video] selects index 1.
                if (list.get(i).getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    currentAd = list.get(i);
                    break;
                }
            }
            //否则顺次播放
            if (currentAd == null) {
                // With no video in the list, the first item is used; for [type 3, type 1] that is
                // the type-3 ad. An empty list makes get(0) throw, which the outer catch logs
                // without calling the listener.
                currentAd = list.get(0);
            }


            View resultView = null;

            if (container != null) {

                // 3: 三图广告；1: 双图双文；2: 视频广告
                if (currentAd.getAdPatternType() == 3) {
                    AdNative3I adView = new AdNative3I(activity);
                    adView.setImages(currentAd.getImgList());
                    adView.mediaView.setVisibility(View.GONE);
                    adView.imgLayout.setVisibility(View.VISIBLE);
                    // The close button tears the ad down through CloseClickListener and then
                    // notifies onClose.
                    adView.buttonView.setOnClickListener(new CloseClickListener(adView, currentAd));
                    resultView = adView;
                } else if (currentAd.getAdPatternType() == 1 || currentAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    // Video ads also start with the static image; the media view is revealed later
                    // by bindAd().
                    AdNative2I2T adView = new AdNative2I2T(activity);
                    adView.setMediaImage(currentAd.getImgUrl());
                    adView.mediaView.setVisibility(View.GONE);
                    adView.imageView.setVisibility(View.VISIBLE);
                    adView.buttonView.setOnClickListener(new CloseClickListener(adView, currentAd));
                    resultView = adView;
                }

                if (resultView != null) {
                    // The cast requires both AdNative3I and AdNative2I2T to be AdNativePasterView
                    // types.
                    pasterView = (AdNativePasterView) resultView;
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    container.addView(resultView, params);
                    // Clicks anywhere on the paster view are reported to the SDK for the chosen
                    // ad.
                    pasterView.setOnClickListener(new AdClickListener(currentAd));
                } else {
                    if (listener != null) {
                        if (nativeAd != null) {
                            listener.onError(new ADError(-1, "不支持的广告展示类型"));
                        }
                    }
                    // Pattern types other than 3, 1 and video reach this branch. It reports the
                    // failure, tears everything down and returns before any success callback.
                    NSLog.e("ad", "不支持的广告展示类型:" + currentAd.getAdPatternType(), new Exception("不支持的广告展示类型"));
                    try {
                        destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            } else {
                if (listener != null) {
                    if (nativeAd != null) {
                        listener.onError(new ADError(-1, "广告容器为null"));
                    }
                }
                try {
                    destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            //视频广告先预加载，其他类型直接回调成功
            if (currentAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                // Success for video is deferred to onADVideoLoaded(), which fires once this
                // preload finishes.
                currentAd.preLoadVideo();
            } else {
                if (listener != null) {
                    if (nativeAd != null) {
                        listener.onSuccess();
                    }
                }
            }
            //自动显示，曝光广告
            if (autoShow) {
                // For video ads this runs before the material is loaded, so onADVideoLoaded()
                // exposes again when binding.
                exposeAd();
            }
        } catch (Exception e) {
            NSLog.e("ad", "addAd", e);
        }
    }

    /**
     * 绑定广告到MediaView
     */
    private void bindAd(NativeMediaADData data) {
        if (currentAd != null) {
            if (pasterView != null) {
                // Set before binding so setVisible(true) does not bind the same ad a second time.
                hasBindView = true;
                pasterView.setDelayShowClosed(delayShowClosed);
                // The listener is passed into the view, so playback events can reach the caller
                // directly from there.
                pasterView.bindMediaView(data, true, isVolumeOn, useDefaultController, listener);
            }
        }
    }

    class AdClickListener implements View.OnClickListener {
        private NativeMediaADData ad;

        private AdClickListener(NativeMediaADData ad) {
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            if (ad != null) {
                // Forwards the click to the SDK, which records it for this particular ad.
                ad.onClicked(v);
            }
        }
    }

    /**
     * 关闭广告
     */
    class CloseClickListener implements View.OnClickListener {
        private ViewGroup adView;
        private NativeMediaADData ad;
        private boolean clicked;

        private CloseClickListener(ViewGroup adView, NativeMediaADData ad) {
            this.adView = adView;
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            try {
                // The teardown runs only while this view's ad is still current. onClose below is
                // sent in every case, including when nothing was torn down.
                if (adView != null && currentAd != null && ad != null) {
                    destroy();

                }
            } catch (Exception e) {
                NSLog.e("ad", "adnativecustom.closedClick", e);
                try {
                    // A failed first teardown is retried once, and a second failure is only
                    // printed.
                    destroy();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            if (listener != null) {
                listener.onClose();
            }
        }
    }

    //****************************************************
    //*******************一些生命周期的处理***********************
    //****************************************************

    /**
     * 对应Activity的Resume
     */
    @Override
    public void onResume() {
        if (pasterView != null) {
            // No-op after destroy(), since pasterView is then null.
            pasterView.playResume();
        }
    }

    /**
     * 对应Activity的Stop
     */
    @Override
    public void onStop() {
        if (pasterView != null) {
            pasterView.playStop();
        }
    }

    /**
     * 横竖屏适配监听
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (pasterView != null) {
            // The view is resized first, then the SDK is told about the new configuration.
            pasterView.setMediaViewLayoutParams(newConfig.orientation);
        }
        if (currentAd != null) {
            currentAd.onConfigurationChanged(newConfig);
        }
    }

    //****************************************************
    //***********************一些校验型的逻辑****************
    //****************************************************

    /**
     * 校验广告的某些前置条件
     */
    private void checkPreconditions() {
        if (activity == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity不能为null"));
            }

            Exception e = new Exception("Activity不能为null");
            NSLog.e("ad", "adnativeexpress.precondition", e);
            // sneakyThrow lets this checked Exception leave a method that declares no throws.
            throw sneakyThrow(e);
        }

        if (container == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "广告位置容器不能为null"));
            }

            Exception e = new Exception("广告容器不能为null");
            NSLog.e("ad", "adnativeexpress.precondition", e);
            throw sneakyThrow(e);
        }

        String posId = fetchPosId(activity);
        // A missing position id is reported but not thrown, so the caller goes on with an empty
        // id.
        if (posId == null || posId.length() == 0) {
            NSLog.i("ad", "不支持的广告类型");
            if (listener != null) {
                listener.onError(new ADError(-1, "不支持的广告类型"));
            }
        }
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the checked cast compiles away
        // and the original exception is rethrown as is. The declared return type only lets callers
        // write throw; the method never returns.
        throw (T) thrown;
    }

    //****************************************************
    //***********************一些初始化获取值的操作***********
    //****************************************************

    /**
     * 获取广告位
     */
    private String fetchPosId(Context context) {
        if (TextUtils.isEmpty(posId)) {
            // Looked up only while the cache is empty. An empty result stays uncached, so the next
            // call asks ADShow again.
            posId = ADShow.getInstance().getPOSID(context, 5, "GroupIndex", 1);
            if (TextUtils.isEmpty(posId)) {
                NSLog.e("ad", "原生视频广告（自渲染）ID空", new Exception("1->5-> null"));
            }
        }

        return posId;
    }
}
