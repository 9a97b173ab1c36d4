/*
 * Loads a batch of native media ads through the SDK's NativeMediaAD and renders each ad into a
 * custom view inside a host container. Either public constructor stores its settings and calls
 * initAd, which checks preconditions, creates the SDK object with a NativeMediaAdListener callback
 * and posts the first loadAd on the container. onADLoaded hands the ad list to renderAds, which
 * replaces any previous batch, builds one view per supported pattern type, reports exposure and
 * wires click, close and scroll listeners. adDataList and customViews are the state shared by
 * rendering, the inner listeners, bindVideo and the lifecycle methods; destroy clears both and
 * detaches the views.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeMediaListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeMedia;
import com.calvoria.ij.h.util.DeUtil;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;
import com.calvoria.ij.h.view.AdNative1Image2Text;
import com.calvoria.ij.h.view.AdNative2Image2Text;
import com.calvoria.ij.h.view.AdNative3Image;
import com.calvoria.ij.h.view.IAdNativeCustom;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class NativeMediaGroup extends ANativeMedia {
    /**
     * Set in initAd and nulled by destroy; the callbacks test it to tell whether the group is
     * still live before rendering or reporting.
     */
    private NativeMediaAD nativeMediaAd;
    /**
     * Cache filled by obtainPosId; while it is empty the ID is looked up again on each call.
     */
    private String posId = "";

    /**
     * Maps each rendered ad to its view, for lifecycle forwarding, video binding and close
     * handling; ads whose pattern type has no view never get an entry.
     */
    private Map<NativeMediaADData, IAdNativeCustom> customViews = new HashMap<>();
    /** The scroll listener of the shown batch, removed by destroyAds. */
    private ScrollListener scrollListener;
    /**
     * The current batch in render order; an ad's index here is what onClose and the SDK's onScroll
     * receive.
     */
    private List<NativeMediaADData> adDataList = new ArrayList<>();
    private String nativeVideoPosIdKey = "NativeVideoPosID";


    private NativeMediaGroup() {

    }



    /**
     * Uses the caller's container, which must be non-null or initAd's precondition check throws. A
     * loadCount of zero or less becomes 1, so 0 or -3 both request one ad.
     */
    public NativeMediaGroup(Activity activity, ViewGroup container, boolean autoShow, boolean canClosed,
                            boolean useDefaultController, int loadCount, ADNativeMediaListener listener) {
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.canClosed = canClosed;
        this.activity = activity;
        this.autoShow = autoShow;
        this.useDefaultController = useDefaultController;
        this.container = container;
        if (loadCount <= 0) {
            loadCount = 1;
        }
        this.loadCount = loadCount;
        this.listener = listener;
        initAd(container);
    }

    /**
     * Creates its own FrameLayout, centred and offset by the margins, and adds it to the
     * activity's content. isWindow then makes destroy detach that layout and renderAds wrap
     * several ads in a ScrollView. If activity is null no container is made and initAd's
     * precondition check throws.
     */
    @Deprecated
    public NativeMediaGroup(Activity activity, int leftMargin, int topMargin, boolean autoShow, boolean canClosed,
                            boolean useDefaultController, int loadCount, ADNativeMediaListener listener) {
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.canClosed = canClosed;
        this.activity = activity;
        this.autoShow = autoShow;
        this.useDefaultController = useDefaultController;
        if (loadCount <= 0) {
            loadCount = 1;
        }
        this.loadCount = loadCount;
        this.listener = listener;
        if (this.activity != null) {
            // The margins are given in dp and converted to pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DeUtil.dip2px(activity, topMargin);
            params.leftMargin = DeUtil.dip2px(activity, leftMargin);
            params.gravity = Gravity.CENTER;
            container = new FrameLayout(activity);
            this.activity.addContentView(container, params);
            isWindow = true;
        }
        initAd(container);
    }

    /**
     * Preconditions run before the SDK object exists, so a null activity or container throws
     * without any SDK setup. An empty position ID is only reported to the listener; the SDK object
     * is still built with it.
     */
    private void initAd(final ViewGroup container) {
        checkPreconditions();
        String posId = obtainPosId(activity);
        nativeMediaAd = new NativeMediaAD(activity, ADShow.getInstance().getAppId(activity, 5, "GroupIndex", 1), posId, new NativeMediaAdListener());
        nativeMediaAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        // The container stays hidden only until the first batch arrives, since renderAds makes it
        // visible again.
        if (!autoShow) {
            setVisible(false);
        }
        // The load runs from the container's message queue 100 ms later, after the constructor has
        // returned.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd(loadCount);
            }
        }, 100);
    }

    @Override
    public void loadAd(int count) {
        if (nativeMediaAd != null) {
            nativeMediaAd.loadAD(count > 0 ? count : 1);
        }

    }

    @Override
    public void setVisible(boolean isVisible) {
        if (container != null) {
            container.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void destroy() {
        // Ad data is released before the views that show it are removed. Without the SDK object a
        // pending or in-flight load is neither started nor rendered.
        nativeMediaAd = null;
        destroyAds();
        try {
            if (container != null) {
                container.removeAllViews();
                // Only a container this class added to the activity is detached; a caller's
                // container is just emptied.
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

    }

    @Override
    public void setVolumeOn(boolean isVolumeOn) {
        this.isVolumeOn = isVolumeOn;
        if (adDataList != null) {
            for (NativeMediaADData data : adDataList) {
                // pattern type 2 is the video ad
                if (data != null && data.getAdPatternType() == AdPatternType.NATIVE_VIDEO
                        && data.isPlaying()) {
                    data.setVolumeOn(this.isVolumeOn);
                }
            }
        }
    }

    /**
     * Synchronized with renderAds so a batch is not released while another is being built. Each
     * ad's SDK data is released, both collections are emptied and the scroll listener is
     * unregistered; an exception part way through skips the remaining steps and is only logged.
     */
    synchronized private void destroyAds() {
        if (adDataList != null) {

            try {
                for (NativeMediaADData data : adDataList) {
                    if (data != null) {
                        data.destroy();
                        data = null;
                    }

                }
                adDataList.clear();
                customViews.clear();
                if (scrollListener != null) {
                    scrollListener.scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                    scrollListener = null;
                }
            } catch (Exception e) {
                NSLog.e("ad", "destroy", e);
            }
        }
    }

    @Override
    public void onResume() {
        if (!customViews.isEmpty()) {
            for (IAdNativeCustom item : customViews.values()) {
                item.playResume();
            }
        }
    }

    @Override
    public void onStop() {
        if (!customViews.isEmpty()) {
            for (IAdNativeCustom item : customViews.values()) {
                item.playStop();
            }
        }
    }

    @SneakyThrows
    private void checkPreconditions() {
        if (activity == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity不能为null"));
            }
            Exception e = new Exception("Activity不能为null");
            NSLog.e("ad", "adnativeexpress.precondition", e);
            throw e;
        }

        if (container == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "广告位置容器不能为null"));
            }
            Exception e = new Exception("广告容器不能为null");
            NSLog.e("ad", "adnativeexpress.precondition", e);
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

    /**
     * Runs from onADLoaded. The old batch is released first, so a second load replaces rather than
     * appends. Any exception, including a failed precondition, is logged and not rethrown, so
     * rendering simply stops.
     */
    synchronized private void renderAds(final List<NativeMediaADData> adList) {
        destroyAds();
        try {
            checkPreconditions();

            if (container != null && container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
            }

            if (container != null && container.getChildCount() > 0) {
                container.removeAllViews();
            }
            customViews.clear();
            // The SDK's ads are copied into this class's list, so closing an ad removes it only
            // from adDataList.
            if (adDataList == null) {
                adDataList = adList;
            } else {
                adDataList.clear();
                adDataList.addAll(adList);
            }

            LinearLayout layout = null;
            if (container != null) {

                // A wrapping vertical layout is built only for two or more ads; a single ad view
                // goes straight into the container.
                if (adDataList.size() > 1) {
                    layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (isWindow) {
                        ScrollView scrollView = new ScrollView(activity);
                        container.addView(scrollView);
                        scrollView.addView(layout, params);
                        // The layout's parent is the new ScrollView, so the listener is registered
                        // on it at once.
                        attachScrollListener(layout);
                    } else {
                        // In a caller's container the search starts from the container's parent,
                        // so scrolling is tracked only if the caller placed it inside a
                        // ScrollView.
                        attachScrollListener(container);
                        container.addView(layout, params);
                    }
                }

                // customViews is keyed by the ad, so a close that shifts adDataList keeps each view
                // with its ad. The scroll listener passes each video ad its current index.
                for (int i = 0; i < adDataList.size(); i++) {
                    ViewGroup viewGroup = null;

                    NativeMediaADData adData = adDataList.get(i);
                    // pattern type 3: three images
                    if (adData.getAdPatternType() == 3) {
                        AdNative3Image adNativeImage = new AdNative3Image(activity);
                        adNativeImage.setText(adData.getDesc());
                        adNativeImage.setTitle(adData.getTitle());
                        adNativeImage.setImages(adData.getImgList());
                        // The close button is shown and given a listener only when canClosed is
                        // set.
                        adNativeImage.buttonView.setVisibility(canClosed ? View.VISIBLE : View.GONE);
                        adNativeImage.buttonView.setOnClickListener(canClosed ? new CloseClickListener(adNativeImage, adData) : null);
                        viewGroup = adNativeImage;
                    } else if (adData.getAdPatternType() == 1
                            || adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                        // pattern types 1 and 2: large image, or video shown as its image first
                        AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(activity);
                        adNative2Image2Text.setTitle(adData.getTitle());
                        adNative2Image2Text.setText(adData.getDesc());
                        adNative2Image2Text.setMediaImage(adData.getImgUrl());
                        adNative2Image2Text.setLogoImage(adData.getIconUrl());
                        // The video's view area stays hidden until bindVideo is called once its
                        // material has loaded.
                        adNative2Image2Text.mediaView.setVisibility(View.GONE);
                        adNative2Image2Text.imageView.setVisibility(View.VISIBLE);
                        adNative2Image2Text.buttonView.setVisibility(canClosed ? View.VISIBLE : View.GONE);
                        adNative2Image2Text.buttonView.setOnClickListener(canClosed ? new CloseClickListener(adNative2Image2Text, adData) : null);
                        viewGroup = adNative2Image2Text;
                    } else if (adData.getAdPatternType() == 4) {
                        // pattern type 4: icon with title and text
                        AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(activity);
                        adNative1Image2Text.setLogoImage(adData.getIconUrl());
                        adNative1Image2Text.setTitle(adData.getTitle());
                        adNative1Image2Text.setText(adData.getDesc());
                        adNative1Image2Text.buttonView.setVisibility(canClosed ? View.VISIBLE : View.GONE);
                        adNative1Image2Text.buttonView.setOnClickListener(canClosed ? new CloseClickListener(adNative1Image2Text, adData) : null);
                        viewGroup = adNative1Image2Text;
                    }

                    // Ads of other pattern types get no view, no exposure report and no click
                    // listener, but stay in adDataList and keep their indices.
                    if (viewGroup != null) {
                        customViews.put(adData, (IAdNativeCustom) viewGroup);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (layout == null) {
                            container.addView(viewGroup, params);
                        } else {
                            layout.addView(viewGroup, params);
                        }
                        // Exposure is reported as soon as the view has been added.
                        adData.onExposured(viewGroup);
                        viewGroup.setOnClickListener(new ItemClickListener(adData));
                    }


                    // Preloading leads to onADVideoLoaded, which binds the video to the view
                    // registered above.
                    if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                        adData.preLoadVideo();
                    }
                }

                // Success is reported only if the group was not destroyed while rendering.
                if (listener != null && nativeMediaAd != null) {
                    listener.onSuccess();
                }
            } else {
                // With no container the load is reported as an error and the group is torn down.
                if (listener != null && nativeMediaAd != null) {
                    listener.onError(new ADError(-1, "广告容器为null"));
                }
                try {
                    destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            NSLog.e("ad", "addAd", e);
        }

    }


    /**
     * Walks up from the group's parent and registers a scroll listener on the first ScrollView
     * ancestor. If there is none up to the window root, nothing is registered.
     */
    private void attachScrollListener(ViewGroup group) {
        if (group != null && group.getParent() instanceof ViewGroup) {
            if ((group.getParent()) instanceof android.widget.ScrollView) {
                android.widget.ScrollView scrollView = (ScrollView) (group.getParent());
                scrollListener = new ScrollListener(scrollView);
                scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                return;
            } else {
                attachScrollListener((ViewGroup) (group.getParent()));
            }
        }
    }

    /**
     * Called from onADVideoLoaded; the contains check skips ads that were closed or belong to an
     * earlier batch. The current isVolumeOn and useDefaultController are applied at bind time.
     */
    private void bindVideo(NativeMediaADData adData) {
        if (adDataList != null && customViews != null) {
            // Does nothing if the ad is no longer in the list or has no view.
            if (adDataList.contains(adData)) {
                if (customViews.get(adData) != null) {
                    customViews.get(adData).bindMediaView(adData, true, isVolumeOn, useDefaultController);
                }
            }
        }
    }

    /**
     * Forwards a tap anywhere on an ad's view to the SDK, passing the view that was tapped.
     */
    class ItemClickListener implements View.OnClickListener {
        private NativeMediaADData adData;

        private ItemClickListener(NativeMediaADData adData) {
            this.adData = adData;
        }

        @Override
        public void onClick(View v) {
            if (adData != null) {
                adData.onClicked(v);
            }
        }
    }


    /**
     * On every scroll each video ad gets its current index in adDataList. Indices shift after a
     * close: with ads a and video b, closing a makes b index 0.
     */
    class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        private ScrollView scrollView;

        private ScrollListener(ScrollView view) {
            this.scrollView = view;
        }

        @Override
        public void onScrollChanged() {
            if (adDataList != null) {
                try {
                    for (int i = 0; i < adDataList.size(); i++) {
                        NativeMediaADData adData = adDataList.get(i);
                        if (adData != null && adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                            adData.onScroll(i, scrollView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * onClose receives the ad's index before removal; with three ads, closing the second reports 1
     * and leaves two. Closing the last remaining ad destroys the group, and a second close of the
     * same ad finds nothing to remove. Any exception, such as a view without a parent, is logged
     * and the whole group is destroyed.
     */
    class CloseClickListener implements View.OnClickListener {
        private ViewGroup adView;
        private NativeMediaADData adData;

        private CloseClickListener(ViewGroup adView, NativeMediaADData adData) {
            this.adView = adView;
            this.adData = adData;
        }

        @Override
        public void onClick(View v) {
            try {
                if (adView != null && adDataList != null && adData != null) {

                    if (listener != null) {
                        listener.onClose(adDataList.indexOf(adData), adView);
                    }

                    if (adDataList.remove(adData)) {
                        customViews.remove(adData);
                        if (adDataList.size() == 0) {
                            destroy();
                        } else {
                            ViewGroup viewGroup = (ViewGroup) adView.getParent();
                            if (viewGroup.getChildCount() > 0) {
                                viewGroup.removeView(adView);
                            } else {
                                destroy();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                NSLog.e("ad", "adnativecustom.closedClick", e);
                try {
                    destroy();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }


    class NativeMediaAdListener implements NativeMediaAD.NativeMediaADListener {

        @Override
        public void onNoAD(AdError adError) {
            if (listener != null) {
                listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
            NSLog.e("ad", "adnativemedia.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }

        @Override
        public void onADLoaded(List<NativeMediaADData> adList) {
            // A load that finishes after destroy is dropped here.
            if (nativeMediaAd != null) {
                renderAds(adList);
            }
        }

        @Override
        public void onADStatusChanged(NativeMediaADData ad) {
            // Status changes of app ads with status 4 are not logged; all others are logged
            // through TsUtil.
            if (ad.isAPP() && ad.getAPPStatus() == 4) {
            } else {
                NSLog.d("ad", TsUtil.getNativeADSts(ad));
            }
        }

        @Override
        public void onADError(NativeMediaADData ad, AdError adError) {
            // A missing SDK error becomes code -1; the listener is skipped after destroy, but the
            // error is still logged.
            if (listener != null && nativeMediaAd != null) {
                listener.onError(adError == null ? new ADError(-1, "曝光错误") : new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
            NSLog.e("ad", "adnativemedia.onADError", adError == null ? new Exception("曝光错误") : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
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
            // Binding happens only here, after preLoadVideo has fetched the material.
            bindVideo(ad);
        }

    }


    /**
     * initAd reaches this twice, once through checkPreconditions and once directly; the first call
     * does the lookup and the second returns the cached value.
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
