/*
 * Shows a banner ad inside a container view, either as an SDK template banner or as a native ad
 * drawn into an AdNativeBanner view. Each constructor first calls release, then sets the activity,
 * container, listener and defaultHeight, and ends in setupBanner. setupBanner picks native mode
 * when a native slot id is configured and template mode otherwise. Template banners refresh
 * through the SDK's own setRefresh. Native banners refresh by posting foregroundCheck on handler;
 * it checks on a worker thread whether the app process is in the foreground or visible, and if so
 * message 1 reloads the native ad. Setters store a value first and then apply it to the current
 * bannerView if one exists.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * activity, bannerContainer, bannerView, listener, target, autoShow, refresh and the styling
 * fields are inherited from ABanner. bannerView holds either a BannerView or an AdNativeBanner,
 * and most methods branch on that type.
 */
public class BannerAdLoader extends ABanner {
    /**
     * Native ad loader. It stays null in template mode, and foregroundCheck does nothing while it
     * is null.
     */
    private NativeAD nativeAd;
    /**
     * First non-video ad from the latest native load; it is the one shown in the current
     * AdNativeBanner.
     */
    private NativeADDataRef nativeAdData = null;
    /**
     * Cached slot ids. While a value is empty, the getters below ask ADShow again on the next
     * call.
     */
    private String bannerPosId = "";
    private String nativePosId = "";

    /**
     * Passed to every nativeAd.loadAD call; only the first non-video entry of the result is used.
     */
    private int adCount = 1;  //加载广告数量

    /**
     * Set by setupBanner. loadAd uses it to choose between reloading the BannerView and reloading
     * the native ad.
     */
    private boolean nativeMode = false;

    /**
     * Created with no Looper argument, so it uses the looper of the thread that builds this
     * loader. Messages 0 and -1 mean background or a failed check and reschedule the check;
     * message 1 means foreground and starts a native reload.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                case -1:
                    // Rescheduling applies only when the banner is not a template BannerView,
                    // since that view refreshes through the SDK.
                    if(bannerView == null || !(bannerView instanceof BannerView)){
                        try{
                            handler.removeCallbacks(foregroundCheck);
                            // With refresh 0 no check is posted and native auto-refresh stops. For
                            // example, refresh 45 posts the next check after 45000 ms.
                            if(refresh > 0){
                                handler.postDelayed(foregroundCheck, refresh * 1000);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;

                case 1:
                    // If the activity is no longer valid, no load is made and nothing reschedules
                    // the check, so the refresh cycle ends.
                    if(nativeAd != null && TsUtil.isValidActivity(activity)){
                        nativeAd.loadAD(adCount);
                    }
                    break;
            }
        }
    };

    /**
     * Runs only through handler.postDelayed. If the activity is alive and a native ad exists, it
     * queries process importance on a new thread and reports back with handler messages.
     */
    private Runnable foregroundCheck = new Runnable() {
        @Override
        public void run() {
            boolean destroyed = false;
            if(activity == null || activity.isFinishing()) destroyed = true;

            // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
            if(!destroyed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                destroyed = activity.isDestroyed();
            }

            if(nativeAd != null && !destroyed){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                            // Only the entry whose process name equals the package name counts. If
                            // none matches, no message is sent and the cycle waits until something
                            // else posts foregroundCheck.
                            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                                if (processInfo.processName.equals(activity.getPackageName())) {
                                    // Any importance other than foreground or visible counts as
                                    // background and sends message 0, which only retries later.
                                    if(processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                            && processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE){
                                        handler.sendEmptyMessage(0);

                                        Log.e("========", "BACKGROUND");
                                    }else {
                                        handler.sendEmptyMessage(1);

                                        Log.e("========", "FOREGROUND");
                                    }
                                    break;
                                }
                            }
                        }catch (Exception e){
                            // Any failure, such as a null process list, sends -1, which is handled
                            // the same way as background.
                            handler.sendEmptyMessage(-1);

                            Log.e("========", "" + e);
                        }
                    }
                }).start();
            }
        }
    };


    private BannerAdLoader(){}

    /**
     * Uses the given container directly. A positive layout height overrides the 50dp default; for
     * example, a layout height of 120 px gives defaultHeight 120.
     */
    public BannerAdLoader(Activity activity, ViewGroup bannerGroup, boolean showNow, String target, ADListener listener) throws Exception{
        try{
            // release runs before any field is assigned, so on a new instance it mainly cancels
            // callbacks on the fresh handler. Its errors are swallowed.
            release();
        }catch (Exception e){
            e.printStackTrace();
        }

        this.activity = activity;
        this.autoShow = showNow;
        this.bannerContainer = bannerGroup;
        this.target = target;
        this.listener = listener;

        defaultHeight = DeUtil.dip2px(activity, 50.0f);
        if (this.bannerContainer != null){
            int height = this.bannerContainer.getLayoutParams().height;
            if(height > 0) defaultHeight = height;
        }

        // setupBanner throws if the activity is not running or the container is null.
        setupBanner(bannerContainer);
    }

    /**
     * Looks the container up by view id in the activity. An exception during lookup becomes an
     * init failure. An id that is not found just leaves the container null, and checkPrecondition
     * then rejects it.
     */
    public BannerAdLoader(Activity activity, int resId, boolean show, String target, ADListener listener) throws Exception {
        try{
            release();
        }catch (Exception e){
            NSLog.e("ad", "initBanner.destory", e);
        }

        this.activity = activity;
        this.autoShow = show;
        this.listener = listener;
        this.target = target;

        defaultHeight = DeUtil.dip2px(activity, 50.0f);
        // With a null activity the container stays null, which makes setupBanner fail its
        // precondition check.
        if (this.activity != null) {
            try {
                bannerContainer = this.activity.findViewById(resId);
                if (bannerContainer != null){
                    int height = bannerContainer.getLayoutParams().height;
                    if(height > 0) defaultHeight = height;
                }
            } catch (Exception e) {
                NSLog.e("ad", "initBanner", e);
                bannerContainer = null;
                throw new Exception("初始化失败,广告容器未找到");
            }
        }

        setupBanner(bannerContainer);
    }

    /**
     * Creates its own FrameLayout and adds it over the activity content, pinned to the top or
     * bottom with offset as the margin. Any position other than TOP is treated as bottom.
     */
    public BannerAdLoader(Activity activity, BannerPosition position, int offset, boolean show, String target, ADListener listener) throws Exception{
        try{
            release();
        }catch (Exception e){
            NSLog.e("ad", "initBanner.destory", e);
        }

        this.activity = activity;
        this.autoShow = show;
        this.listener = listener;
        this.target = target;

        defaultHeight = DeUtil.dip2px(activity, 50.0f);
        if (this.activity != null) {
            // Width fills the parent and height is the 50dp default, e.g. 150 px on a density-3
            // screen.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);
            if(position == BannerPosition.TOP){
                layoutParams.topMargin = offset;
                layoutParams.gravity = Gravity.TOP|Gravity.CENTER;
            }else{
                layoutParams.bottomMargin = offset;
                layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER;
            }

            bannerContainer = new FrameLayout(activity);
            this.activity.addContentView(bannerContainer, layoutParams);

            // Marks that this loader added the container to the window itself.
            isWindow = true;
        }

        setupBanner(bannerContainer);
    }

    /**
     * A non-empty native slot id selects native mode. A null or empty id falls back to the
     * template banner.
     */
    private void setupBanner(ViewGroup bannerGroup) throws Exception {
        String nativeId = getNativePosId(activity);
        if(nativeId == null || nativeId.length() <= 0){
            loadTemplateBanner();
        }else{
            loadNativeBanner(nativeId);
        }
    }

    /**
     * Builds a template BannerView, puts it in the container and requests the ad 100 ms later. On
     * any failure it releases and throws a generic exception.
     */
    private void loadTemplateBanner() throws Exception{
        nativeMode = false;

        checkPrecondition();  //banner必须要有的容器和Activity

        try{
            if(handler != null){
                handler.removeCallbacks(foregroundCheck);
            }

            // Fetched before the view is built because getBannerPosId may update showClose from
            // the slot config, and setShowClose below reads that value.
            final String bannerPosId = getBannerPosId(activity);
            final BannerView bannerView = new BannerView(activity, ADSize.BANNER, ADShow.getInstance().getAppId(activity, 0, target, 1), bannerPosId);
            //设置广告轮播时间，为0或30~120之间的数字，单位为s,0标识不自动轮播
            bannerView.setRefresh(30);

            //设置广告关闭按钮的显示与隐藏，true为显示，false为隐藏。
            //关闭事件在AbstractBannerADListener的onADClosed回调中处理。
            bannerView.setShowClose(showClose);

            //设置广告监听器
            bannerView.setADListener(new BannerListener());

            // Clears anything left from an earlier banner before the new view is added.
            if(bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            this.bannerView = bannerView;
            bannerContainer.addView(this.bannerView);

            try{
                this.bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            }catch (Exception e){}

            // When autoShow is false the container stays hidden until setVisible(true) is called,
            // because onADReceiv only reveals it when autoShow is true.
            if(!autoShow) setVisible(false);

            //主动请求广告数据
            bannerContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // loadAd re-adds the BannerView and applies the current refresh value before
                    // loading, which replaces the fixed 30 set above.
                    loadAd();
                }
            }, 100);
        }catch (Exception e){
            NSLog.e("ad", "init", e);

            // release cancels pending checks, stops template refresh and empties the container
            // before the exception is thrown.
            if (this.bannerView != null){
                release();
            }

            throw new Exception("初始化失败");
        }
    }

    /**
     * Creates the native loader and starts the first load. The callbacks either render the ad and
     * schedule a refresh, or schedule a retry after a delay.
     */
    private void loadNativeBanner(String nativeId) throws Exception{
        nativeMode = true;

        checkPrecondition();  //banner必须要有的容器和Activity

        nativeAd = new NativeAD(activity, ADShow.getInstance().getAppId(activity, 10, target, 1), nativeId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // A null or empty list is treated like no ad and retried after 30 s.
                if (list != null && list.size() != 0) {
                    nativeAdData = null;
                    // Video ads are skipped; the first non-video entry is used.
                    for (int i = 0; i < list.size(); i++) {
                        if(list.get(i).getAdPatternType() != AdPatternType.NATIVE_VIDEO){
                            nativeAdData = list.get(i);
                            break;
                        }
                    }

                    // If every entry is a video, a new load starts at once with no delay.
                    if(nativeAdData == null){
                        try{
                            handler.removeCallbacks(foregroundCheck);
                            nativeAd.loadAD(adCount);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return;
                    }

                    if (bannerContainer != null) {
                        bannerContainer.removeAllViews();
                    }

                    // Image choice is the icon URL first, then the main image URL, else the whole
                    // image list; only one of these sources is used.
                    List<String> images = new ArrayList<>();
                    if(!TsUtil.isEmpty(nativeAdData.getIconUrl())){
                        images.add(nativeAdData.getIconUrl());
                    }else if (!TsUtil.isEmpty(nativeAdData.getImgUrl())){
                        images.add(nativeAdData.getImgUrl());
                    }else {
                        images.addAll(nativeAdData.getImgList());
                    }
                    AdNativeBanner adNativeBanner = new AdNativeBanner(activity);
                    adNativeBanner.setHeight(defaultHeight);
                    adNativeBanner.setImages(images);
                    adNativeBanner.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
                    adNativeBanner.setTitle(nativeAdData.getTitle());
                    adNativeBanner.setText(nativeAdData.getDesc());
                    adNativeBanner.setTitleFontSize(titleFontSize);
                    adNativeBanner.setSubtitleFontSize(subtitleFontSize);
                    adNativeBanner.setTitleColor(titleColor);
                    adNativeBanner.setSubtitleColor(subtitleColor);
                    // Close button visibility follows showClose, and a click listener is attached
                    // only when the button is shown.
                    adNativeBanner.buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
                    adNativeBanner.buttonView.setOnClickListener(showClose ? new CloseClickListener(adNativeBanner, nativeAdData) : null);
                    // A missing default background drawable is only logged; the banner still
                    // shows.
                    try{
                        int resId = ResoureExchange.getInstance(activity).getDrawableId(defaultBgImage);
                        adNativeBanner.bigView.setScaleType(ImageView.ScaleType.FIT_XY);
                        adNativeBanner.setBigImage(resId);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Exposure is reported before the view is attached to the container.
                    nativeAdData.onExposured(adNativeBanner);
                    adNativeBanner.setOnClickListener(new NativeClickListener(nativeAdData));
                    bannerView = adNativeBanner;

                    try{
                        bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
                    }catch (Exception e){}

                    // Height comes from defaultHeight so the native view matches the container.
                    bannerContainer.addView(adNativeBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));

                    // The pending check is cancelled before a new one is posted, so at most one
                    // refresh is queued. For example, refresh 60 reloads about 60 s later if the
                    // app is in the foreground.
                    handler.removeCallbacks(foregroundCheck);
                    if(refresh > 0){
                        handler.postDelayed(foregroundCheck, refresh * 1000);
                    }

                    if(listener != null && activity != null){
                        listener.onSuccess();
                    }
                    if (autoShow) setVisible(true);
                }else {
                    try{
                        handler.removeCallbacks(foregroundCheck);
                        handler.postDelayed(foregroundCheck, 30000);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }

            // No fill retries after a fixed 30 s whatever refresh is set to, and the listener is
            // not notified.
            @Override
            public void onNoAD(AdError adError) {
                handler.removeCallbacks(foregroundCheck);
                try {
                    handler.postDelayed(foregroundCheck, 30000);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            // The listed codes are retried: 5005 waits 1800 s, 5009 waits 60 s and the other three
            // wait 30 s. Any other code goes to listener.onError, and no retry is scheduled.
            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                handler.removeCallbacks(foregroundCheck);

                int code = adError.getErrorCode();
                if(code == 5005 || code == 5004 || code == 5009 || code == 3001 || code == 3003){      //这些错误稍后重试
                    int interval = 30;

                    if(code == 5005){
                        interval = 1800;
                    }else if(code == 5009){
                        interval = 60;
                    }

                    try {
                        handler.postDelayed(foregroundCheck, interval * 1000);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    if (listener != null && activity != null) {
                        listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                    }
                }
            }
        });

        // Starts the first native load; results arrive in the callbacks above.
        if(nativeAd == null){
            loadTemplateBanner();
        }else{
            nativeAd.loadAD(adCount);
        }
    }

    /**
     * Clamps the value so that 0 keeps refresh off, anything else below 30 becomes 30, and
     * anything over 120 becomes 120. For example, 10 gives 30, -5 gives 30 and 300 gives 120.
     */
    @Override
    public void setRefresh(int seconds) {
        refresh = seconds;

        if(refresh < 30 && refresh != 0){    //30s~120s, 0无刷新
            refresh = 30;
        }
        refresh = refresh > 120 ? 120 : refresh;

        // A template banner gets the value directly. A native banner has foregroundCheck
        // rescheduled with the new interval.
        if (bannerView != null){
            if(bannerView instanceof BannerView){
                ((BannerView)bannerView).setRefresh(refresh);
            }else {
                handler.removeCallbacks(foregroundCheck);

                if(refresh > 0){
                    handler.postDelayed(foregroundCheck, refresh * 1000);
                }
            }
        }
    }

    @Override
    public void setShowClose(boolean show) {
        // The stored value also governs later native renders and template builds.
        showClose = show;

        try {
            if (bannerView != null){
                if(bannerView instanceof  BannerView){
                    ((BannerView)bannerView).setShowClose(showClose);
                }else{
                    ((AdNativeBanner)bannerView).buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            NSLog.e("ad", "banner setShowClose:", e);
        }
    }

    /**
     * Cancels any pending check first so a manual load does not overlap a scheduled one.
     */
    @Override
    public void loadAd() {
        if(handler != null){
            handler.removeCallbacks(foregroundCheck);
        }

        if(!nativeMode){
            if(bannerView != null && bannerView instanceof BannerView){
                // Clearing before re-adding the same BannerView keeps it as the container's only
                // child.
                if(bannerContainer.getChildCount() > 0){
                    bannerContainer.removeAllViews();
                }

                bannerContainer.addView(bannerView);
                ((BannerView)bannerView).setRefresh(refresh);
                ((BannerView)bannerView).loadAD();
            }
        }else{
            if(nativeAd != null){
                nativeAd.loadAD(adCount);
            }
        }
    }

    /**
     * Delegates to release and logs errors instead of throwing them.
     */
    @Override
    public void removeBanner() {
        try {
            release();
        }catch (Exception e) {
            NSLog.e("ad", "remove banner", e);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if(bannerContainer != null) bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty or null color becomes fully transparent. A color that fails to parse is ignored
     * here, but it stays stored and is tried again in later renders.
     */
    @Override
    public void setBackgroundColor(String color) {
        defaultBgColor = TsUtil.isEmpty(color) ? "#00000000" : color;

        if(bannerView != null){
            try{
                bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            }catch (Exception e){}
        }
    }

    /**
     * The font and color setters store the value for the next native render and apply it at once
     * only when an AdNativeBanner is showing; template banners do not read them.
     */
    @Override
    public void setTitleFontSize(float size) {
        titleFontSize = size;

        if(bannerView != null && bannerView instanceof AdNativeBanner){
            ((AdNativeBanner)bannerView).setTitleFontSize(size);
        }
    }

    @Override
    public void setTitleColor(String color) {
        titleColor = color;

        if(bannerView != null && bannerView instanceof AdNativeBanner){
            ((AdNativeBanner)bannerView).setTitleColor(color);
        }
    }

    @Override
    public void setSubtitleFontSize(float size) {
        subtitleFontSize = size;

        if(bannerView != null && bannerView instanceof AdNativeBanner){
            ((AdNativeBanner)bannerView).setSubtitleFontSize(size);
        }
    }

    @Override
    public void setSubtitleColor(String color) {
        subtitleColor = color;

        if(bannerView != null && bannerView instanceof AdNativeBanner){
            ((AdNativeBanner)bannerView).setSubtitleColor(color);
        }
    }

    /**
     * Stops both refresh paths and empties the container. The bannerView reference is kept, so
     * loadAd can later re-add a template view and restore its refresh value.
     */
    private void release(){
        if(handler != null){
            handler.removeCallbacks(foregroundCheck);
        }

        if(bannerView != null && bannerView instanceof BannerView){
            ((BannerView)bannerView).setRefresh(0);
        }

        if(bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Reports the problem to the listener as error -1 before throwing, so callers get both a
     * callback and an exception. An invalid activity is reported ahead of a missing container.
     */
    private void checkPrecondition() throws Exception {
        boolean validActivity = TsUtil.isValidActivity(activity);
        String message = "";
        if(!validActivity){
            message = "Activity is not running";
        }else if(bannerContainer == null){
            message = "广告位置容器不能为null";
        }
        if(!validActivity || bannerContainer == null){
            Exception e = new Exception(message);
            if(listener != null){
                listener.onError(new ADError(-1, e.getMessage()));
            }
            NSLog.e("ad", "adbanner.precondition", e);
            throw e;
        }
    }

    /**
     * Only the closed, no-ad and received events do work here; the other overrides only call the
     * base class.
     */
    class BannerListener extends AbstractBannerADListener {

        @Override
        public void onADExposure() {
            super.onADExposure();
        }

        @Override
        public void onADClosed() {
            super.onADClosed();

            if(listener != null){
                listener.onClose();
            }
        }

        @Override
        public void onADClicked() {
            super.onADClicked();
        }

        @Override
        public void onADLeftApplication() {
            super.onADLeftApplication();
        }

        @Override
        public void onADOpenOverlay() {
            super.onADOpenOverlay();
        }

        @Override
        public void onADCloseOverlay() {
            super.onADCloseOverlay();
        }

        /**
         * No ad on the template banner is only logged; the listener is not told.
         */
        @Override
        public void onNoAD(AdError error) {
            NSLog.e("ad", "adbanner.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
        }

        /**
         * onSuccess needs both a listener and a view; autoShow then reveals the container.
         */
        @Override
        public void onADReceiv() {
            if (listener != null && bannerView != null) {
                listener.onSuccess();

                if (autoShow) setVisible(true);
            }
        }
    }

    /**
     * Forwards taps on the native view to the ad data so the SDK handles the click.
     */
    class NativeClickListener implements View.OnClickListener{
        private NativeADDataRef adData;

        private NativeClickListener(NativeADDataRef adData){
            this.adData = adData;
        }

        @Override
        public void onClick(View v) {
            if(adData != null){
                adData.onClicked(v);
            }
        }
    }

    /**
     * Tells the listener first and then releases. If the listener throws, release is still
     * attempted in the catch.
     */
    class CloseClickListener implements View.OnClickListener{
        private ViewGroup container;
        private NativeADDataRef adData;

        private CloseClickListener(ViewGroup container, NativeADDataRef adData){
            this.container = container;
            this.adData = adData;
        }

        @Override
        public void onClick(View v) {
            try {
                if(listener != null){
                    listener.onClose();
                }

                release();
            }catch (Exception e){
                NSLog.e("ad", "adnativecustombanner.closedClick", e);
                try{
                    release();
                }catch (Exception se){
                    se.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the template slot id once and caches it. The slot's showClose flag, where 1 means
     * shown, is copied only on that first successful fetch. An empty id is logged and returned,
     * and BannerView receives it as is.
     */
    private String getBannerPosId(Context context){
        if(TextUtils.isEmpty(bannerPosId)){
            bannerPosId = ADShow.getInstance().getPOSID(context, 0, target, 1);
            if(TextUtils.isEmpty(bannerPosId)){
                NSLog.e("ad", "广告条ID空",  new Exception("1->0->"  + " null"));
                return bannerPosId;
            }

            AdSlot2 adSlot2 = ADShow.getInstance().getSlot(context, 0, target, 1);
            if(adSlot2 != null){
                showClose = adSlot2.getShowClose() == 1;
            }
        }
        return bannerPosId;
    }

    /**
     * Same caching for the native slot. An empty result is only logged at info level, and
     * setupBanner then takes the template path.
     */
    private String getNativePosId(Context context){
        if(TextUtils.isEmpty(nativePosId)){
            nativePosId = ADShow.getInstance().getPOSID(context, 10, target, 1);
            if(TextUtils.isEmpty(nativePosId)){
                NSLog.i("ad", "广告条ID空 1->10->" + " null");
            }else{
                AdSlot2 adSlot2 = ADShow.getInstance().getSlot(context, 10, target, 1);
                if(adSlot2 != null){
                    showClose = adSlot2.getShowClose() == 1;
                }
            }
        }
        return nativePosId;
    }
}
