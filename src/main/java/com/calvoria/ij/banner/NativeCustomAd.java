package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeCustomListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeCustom;
import com.calvoria.ij.h.util.DeUtil;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;
import com.calvoria.ij.h.view.AdNative1Image2Text;
import com.calvoria.ij.h.view.AdNative2Image2Text;
import com.calvoria.ij.h.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom-rendered native ad
 */
public class NativeCustomAd extends ANativeCustom {
    /**
     * posId starts empty so resolvePosId queries it on first use and then keeps the first
     * non-empty value.
     */
    private String label = "", posId = "";
    private List<NativeADDataRef> adRefs = new ArrayList<>();
    private NativeAD nativeAd;


    /**
     * Constructor
     */
    private NativeCustomAd() {
    }

    /**
     * Constructor
     *
     * @param width       Advertising width, in dp units, can be passed as -1 or -2, representing consistent with the container and WARP CONTENT, respectively
     * @param height      Advertising height, in dp units, can be passed as -1 or -2, representing consistent with the container and WARP CONTENT, respectively
     * @param container   Advertising Position Container
     * @param autoDisplay Whether to automatically display the advertisement, if not automatically display,
     *                    call {@link ANativeCustom#setVisible(boolean)} after the successful callback {@link ADNativeCustomListener#onSuccess()}
     * @param canClose    Is the current advertisement closable
     * @param maxAdNum    Number of advertisements to load
     * @param listener    Advertising callback listener
     */
    public NativeCustomAd(Activity activity, int width, int height, ViewGroup container, boolean autoDisplay, boolean canClose, int maxAdNum, ADNativeCustomListener listener) {
        // destroy() runs before any field is assigned, so container is still null here and only
        // the ad list is cleared.
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.width = width;
        this.height = height;
        this.activity = activity;
        this.autoShow = autoDisplay;
        this.container = container;
        // A count of zero or less is raised to 1: maxAdNum 0 or -3 loads 1 ad, 5 loads 5.
        this.loadCount = maxAdNum <= 0 ? 1 : maxAdNum;
        this.canClosed = canClose;
        this.listener = listener;
        initAd(container);
    }

    /**
     * Creates its own container and adds it to the activity content at the given margins.
     * <p>
     * Usage example：
     * <pre>
     *     NativeCustomAd nativeCustomAd;//Global Variables
     *     nativeCustomAd = new NativeCustomAd(......);
     *     //After closing the advertisement, release the resource
     *     nativeCustomAd.destroy();
     * </pre>
     *
     * @param width       Advertising width, in dp units, can be passed as -1 or -2, representing consistent with the container and WARP CONTENT, respectively
     * @param height      Advertising height, in dp units, can be passed as -1 or -2, representing consistent with the container and WARP CONTENT, respectively
     * @param leftMargin  Spacing from the left side of the page
     * @param topMargin   Spacing from the top of the page
     * @param autoDisplay Whether to automatically display the advertisement, if not automatically display,
     *                    call {@link ANativeCustom#setVisible(boolean)} after the successful callback {@link ADNativeCustomListener#onSuccess()}
     * @param canClose    Is the current advertisement closable
     * @param maxAdNum    Number of advertisements to load
     * @param listener    Advertising status callback listener
     */
    @Deprecated
    public NativeCustomAd(Activity activity, int width, int height, int leftMargin, int topMargin, boolean autoDisplay, boolean canClose, int maxAdNum, ADNativeCustomListener listener) {
        // Same early destroy() as the other constructor; nothing is attached yet.
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.activity = activity;
        this.autoShow = autoDisplay;
        this.loadCount = maxAdNum <= 0 ? 1 : maxAdNum;
        this.canClosed = canClose;
        this.listener = listener;
        // With a null activity no container is created, so initAd reports onError and throws from
        // checkPreconditions.
        if (this.activity != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DeUtil.dip2px(activity, topMargin);
            layoutParams.leftMargin = DeUtil.dip2px(activity, leftMargin);
            layoutParams.gravity = Gravity.CENTER;
            // This container belongs to this object (isWindow), so destroy() also detaches it from
            // the activity content.
            this.container = new FrameLayout(activity);
            this.container.setBackgroundColor(Color.parseColor("#ffffff"));
            this.activity.addContentView(this.container, layoutParams);
            this.isWindow = true;
        }
        initAd(container);
    }

    /**
     * Load and initialize advertisements
     */
    private void initAd(ViewGroup container) {
        // Throws out of the constructor when activity or container is null, after
        // listener.onError. An empty position ID only reports onError and construction goes on.
        checkPreconditions();
        // Returns the ID already cached by checkPreconditions when it was non-empty.
        String posId = resolvePosId(activity);
        nativeAd = new NativeAD(activity, ADShow.getInstance().getAppId(activity,
                5, "GroupIndex", 1), posId, new AdLoadListener());
        // When not auto-displayed the container stays GONE until setVisible(true); renderAds only
        // makes it visible when autoShow is set.
        if (!autoShow) setVisible(false);
        // Load slightly delayed
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                // loadCount is read when the runnable runs, not when it is posted.
                loadAd(loadCount);
            }
        }, 100);
    }

    /**
     * Load ads
     *
     * @param maxAdNum max ad num
     */
    @Override
    public void loadAd(int maxAdNum) {
        if (nativeAd != null) nativeAd.loadAD(maxAdNum <= 0 ? 1 : maxAdNum);
    }

    /**
     * The controller controls whether the current advertisement container can be seen
     *
     * @param visible
     */
    @Override
    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden ad takes no layout space.
        if (container != null) container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Destruction ad
     * Please use after closing an ad or exiting a page
     */
    @Override
    public void destroy() {
        try {
            if (container != null) {
                // Views are always removed, but the container is only detached when this class
                // created it; a caller-supplied container stays in the caller's layout.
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
        } finally {
            // Runs even if removing views throws, so the ad data is always dropped. Without the SDK
            // object a pending or in-flight load is neither started nor rendered.
            clearAdData();
            nativeAd = null;
        }
    }

    /**
     * Synchronized with renderAds, so the list is not cleared while a render is filling it.
     */
    private synchronized void clearAdData() {
        if (adRefs != null) {
            try {
                for (NativeADDataRef data : adRefs) {
                    if (data != null) {
                        data = null;
                    }
                }
                adRefs.clear();
            } catch (Exception e) {
                NSLog.e("ad", "destroy", e);
            }
        }
    }

    /**
     * Check parameters
     */
    private void checkPreconditions() {
        // A throw here surfaces as the original checked Exception through sneakyThrow. Inside
        // renderAds it is caught and logged, so rendering stops without a second callback.
        try {
            if (this.activity == null) {
                if (listener != null) listener.onError(new ADError(-1, "Activity不能为null"));
                Exception exception = new Exception("Activity不能为null");
                NSLog.e("ad", "adnativecustom.precondition", exception);
                throw exception;
            }
            if (this.container == null) {
                if (listener != null)
                    listener.onError(new ADError(-1, "广告位置容器不能为null"));
                Exception exception = new Exception("广告容器不能为null");
                NSLog.e("ad", "adnativecustom.precondition", exception);
                throw exception;
            }
            String pos = resolvePosId(activity);
            if (pos == null || pos.length() == 0) {
                NSLog.i("ad", "不支持的广告类型");
                if (listener != null) listener.onError(new ADError(-1, "不支持的广告类型"));
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * render
     *
     * @param ads
     */
    private synchronized void renderAds(List<NativeADDataRef> ads) {
        // Each load replaces the previous ads entirely; nothing from an earlier batch is kept.
        clearAdData();
        try {
            checkPreconditions();
            if (container != null && autoShow) container.setVisibility(View.VISIBLE);
            // Existing children, including an earlier ScrollView or column, are dropped before the
            // new batch is added.
            if (container != null && container.getChildCount() > 0) container.removeAllViews();

            if (adRefs == null) this.adRefs = ads;
            else {
                adRefs.clear();
                adRefs.addAll(ads);
            }

            if (container != null) {
                LinearLayout childContainer = null;
                // Multiple ads are stored in a vertically arranged container
                if (adRefs.size() > 1) {
                    childContainer = new LinearLayout(activity);
                    childContainer.setOrientation(LinearLayout.VERTICAL);
                    childContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                    ViewGroup.LayoutParams childContainerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The self-created container is WRAP_CONTENT in the activity content, so the
                    // column is wrapped in a ScrollView to keep lower ads reachable.
                    if (isWindow) {
                        ScrollView scrollView = new ScrollView(activity);
                        container.addView(scrollView);
                        scrollView.addView(childContainer, childContainerLayoutParams);
                    } else {
                        container.addView(childContainer, childContainerLayoutParams);
                    }

                }

                // Pattern types 3, 4, 1 and 2 have a template. Any other type is logged and
                // skipped, and adds no view.
                for (NativeADDataRef ad : adRefs) {
                    ViewGroup adView = null;
                    if (ad.getAdPatternType() == 3) {// three images
                        AdNative3Image adNative3Image = new AdNative3Image(activity);
                        adNative3Image.setText(ad.getDesc());
                        adNative3Image.setTitle(ad.getTitle());
                        adNative3Image.setImages(ad.getImgList());
                        // Without canClosed the close button is hidden and has no click handler.
                        adNative3Image.buttonView.setVisibility(canClosed ? View.VISIBLE : View.GONE);
                        adNative3Image.buttonView.setOnClickListener(canClosed ? new CloseClickListener(adNative3Image, ad) : null);
                        adView = adNative3Image;
                    } else if (ad.getAdPatternType() == 4) {// one image, two texts
                        AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(activity);
                        adNative1Image2Text.setLogoImage(ad.getIconUrl());
                        adNative1Image2Text.setTitle(ad.getTitle());
                        adNative1Image2Text.setText(ad.getDesc());
                        adNative1Image2Text.buttonView.setVisibility(canClosed ? View.VISIBLE : View.GONE);
                        adNative1Image2Text.buttonView.setOnClickListener(canClosed ? new CloseClickListener(adNative1Image2Text, ad) : null);
                        adView = adNative1Image2Text;
                    } else if (ad.getAdPatternType() == 1 || ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {// big image and logo, two texts
                        AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(activity);
                        adNative2Image2Text.setTitle(ad.getTitle());
                        adNative2Image2Text.setText(ad.getDesc());
                        adNative2Image2Text.setBigImage(ad.getImgUrl());
                        adNative2Image2Text.setLogoImage(ad.getIconUrl());
                        adNative2Image2Text.mediaView.setVisibility(View.GONE);
                        adNative2Image2Text.imageView.setVisibility(View.VISIBLE);
                        adNative2Image2Text.buttonView.setVisibility(canClosed ? View.VISIBLE : View.GONE);
                        adNative2Image2Text.buttonView.setOnClickListener(canClosed ? new CloseClickListener(adNative2Image2Text, ad) : null);
                        adView = adNative2Image2Text;
                    } else {
                        NSLog.i("ad", "不支持的原生广告模板类型：" + ad.getAdPatternType());
                    }
                    if (adView != null) {
                        ViewGroup.LayoutParams layoutParams = buildLayoutParams();
                        if (childContainer == null) container.addView(adView, layoutParams);
                        else childContainer.addView(adView, layoutParams);
                        // Exposure is reported only after the view is attached, and only for ads
                        // that got a view.
                        ad.onExposured(adView);
                        adView.setOnClickListener(new ClickListener(ad));
                    }
                }
                // onSuccess fires after the loop even if every ad had an unsupported type and
                // nothing was added.
                if (listener != null && nativeAd != null) listener.onSuccess();
            } else {
                if (listener != null && nativeAd != null)
                    listener.onError(new ADError(-1, "广告容器为null"));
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
     * Get the advertising view layout parameters
     *
     * @return params
     */
    private ViewGroup.LayoutParams buildLayoutParams() {
        // Defaults are full width and content height. Only -1, -2 and positive dp values override
        // them, so 0 or other negatives keep the default.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (width > 0) {
            // Positive sizes are dp and go through DeUtil.dip2px.
            layoutParams.width = DeUtil.dip2px(this.activity, width);
        }
        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (height > 0) {
            layoutParams.height = DeUtil.dip2px(activity, height);
        }
        return layoutParams;
    }

    /**
     * Parse advertising position ID
     */
    private String resolvePosId(Context context) {
        // Only an empty cache triggers a lookup, so a missing ID is looked up again on every call.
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
    class AdLoadListener implements NativeAD.NativeAdListener {

        /**
         * This callback method will be called back when the advertiser data is loaded successfully
         *
         * @param list
         */
        @Override
        public void onADLoaded(List<NativeADDataRef> list) {
            // Runs renderAds, which replaces whatever the container is showing, unless destroy()
            // ran meanwhile.
            if (nativeAd != null) renderAds(list);
        }

        /**
         * This callback method will be called back when the advertising data failed to load
         *
         * @param adError
         */
        @Override
        public void onNoAD(AdError adError) {
            if (listener != null) {
                listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
            NSLog.e("ad", "adnativecustom.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }

        /**
         * This callback method will be called back when the advertising status changes
         *
         * @param nativeADDataRef
         */
        @Override
        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
            if (!(nativeADDataRef.isAPP() && nativeADDataRef.getAPPStatus() == 4)) {
                NSLog.d("ad", TsUtil.getNativeADSts(nativeADDataRef));
            }
        }

        @Override
        public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
            if (listener != null && nativeAd != null) {
                listener.onError(adError == null ? new ADError(-1, "曝光错误") : new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
            NSLog.e("ad", "adnativecustom.onADError", adError == null ? new Exception("曝光错误") : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }
    }


    /**
     * Ad view click listener
     */
    class ClickListener implements View.OnClickListener {
        private NativeADDataRef ad;

        private ClickListener(NativeADDataRef ad) {
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            if (ad != null) {
                ad.onClicked(v);
            }
        }
    }

    /**
     * Close button click listener
     */
    class CloseClickListener implements View.OnClickListener {
        private ViewGroup viewGroup;
        private NativeADDataRef ad;
        private boolean isClose;

        private CloseClickListener(ViewGroup viewGroup, NativeADDataRef ad) {
            this.viewGroup = viewGroup;
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            try {
                if (viewGroup != null && adRefs != null && ad != null) {
                    if (listener != null) {
                        // The index is taken before removal, so it is the ad's position in the
                        // current batch, or -1 if it is already gone.
                        listener.onClose(adRefs.indexOf(ad), viewGroup);
                    }
                    // A second click on the same ad finds nothing to remove and does nothing.
                    if (adRefs.remove(ad)) {
                        // Closing the last remaining ad tears down everything, including a
                        // self-created container.
                        if (adRefs.size() == 0) {
                            destroy();
                        } else {
                            // If the view has no parent this throws, and the catch below destroys
                            // the whole ad.
                            ViewGroup parent = (ViewGroup) viewGroup.getParent();
                            if (parent.getChildCount() > 0) {
                                parent.removeView(viewGroup);
                            } else {
                                destroy();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                NSLog.e("ad", "adnativecustom.closedClick", e);
                // Any failure while closing falls back to a full destroy so no half-removed ad
                // stays on screen.
                try {
                    destroy();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
