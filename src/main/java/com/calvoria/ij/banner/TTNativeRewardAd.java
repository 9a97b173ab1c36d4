/*
 * Loads a rewarded video ad from the TT ad SDK for one target and plays it on request. When a
 * reward slot id is configured it asks for a reward video, repeating a failed request every 20 s
 * for up to three attempts, then falls back to a full-screen video slot. When there is no reward
 * id it asks for the full-screen video directly, with its own three attempts. Both load listeners
 * share the loaded flag, the load time, the attempt counters and one retry Runnable on a single
 * Handler, and retryLoad reads nativeMode to decide which request to repeat. loadAd must succeed
 * before showAd can play anything.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calvoria.ij.config.AdSlot2;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ARewardNative;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;

import java.util.Date;

/**
 * 激励广告
 */
public class TTNativeRewardAd extends ARewardNative {
    /**
     * Filled lazily by getRewardPosId. While it is empty, every call looks it up again.
     */
    private String rewardPosId = "";
    private String nativePosId = "";
    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;
    private TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Set by either load callback and cleared by loadAd. Both showAd and getExpireTimestamp depend
     * on it.
     */
    private boolean loaded;
    /**
     * Attempt numbers that start at 1 for the first request, and retryLoad raises them before each
     * repeat. For example, failures at 1 and 2 schedule retries, and the failure at 3 ends that
     * mode.
     */
    private int rewardLoadCount = 1;
    private int nativeLoadCount = 1;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * retries run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Wait between a failed attempt and the next one: 20 000 ms, or 20 s.
     */
    private long retryDelayMs = 20000;
    /**
     * Time of the last successful load. The 30-minute expiry is counted from it.
     */
    private long loadTimestamp;
    /**
     * True while requests target the full-screen slot. buildAdSlot and retryLoad choose the slot
     * id and the load call from it.
     */
    private boolean nativeMode = false;
    private int adCount = 1;
    /**
     * Stays -1 until getNativePosId reads the slot config. Then 1 forces a 1080x1920 portrait
     * request, 0 forces 1920x1080 landscape, and any other value keeps the size taken from the
     * screen.
     */
    private int orientation = -1;

    /**
     * Flipped by NativeDownloadListener. The click handlers show a "please wait" toast while it is
     * true.
     */
    private boolean downloading = false;

    private TTNativeRewardAd() {
    }

    /**
     * checkActivity reports onError and then throws unchecked if the activity is not running, so
     * adNative is only created for a live activity. Nothing loads until loadAd is called.
     */
    public TTNativeRewardAd(Activity activity, String target, ADRewardListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.target = target;

        checkActivity();
        adNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
    }

    /**
     * Starts from 1080x1920 and replaces that with the real screen pixels when the configuration
     * is portrait or landscape. For example, a landscape 2340x1080 screen gives 2340x1080 with
     * HORIZONTAL. With no activity, no code id or size is set.
     */
    private AdSlot buildAdSlot() {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setAdCount(adCount);

        int width = 1080;
        int height = 1920;
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenOrientation = activity.getResources().getConfiguration().orientation;
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = displayMetrics.heightPixels;
                width = displayMetrics.widthPixels;
                builder.setOrientation(TTAdConstant.HORIZONTAL);
            } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                height = displayMetrics.heightPixels;
                width = displayMetrics.widthPixels;
                builder.setOrientation(TTAdConstant.VERTICAL);
            }

            String pos = getRewardPosId(activity);
            if (nativeMode) {
                // The native id has to be resolved before the orientation checks below, because
                // getNativePosId is what fills in orientation from the slot config.
                pos = getNativePosId(activity);
                if (orientation == 1) { //竖屏
                    width = 1080;
                    height = 1920;
                    builder.setOrientation(TTAdConstant.VERTICAL);
                } else if (orientation == 0) { //横屏
                    width = 1920;
                    height = 1080;
                    builder.setOrientation(TTAdConstant.HORIZONTAL);
                }
            } else {
                // An empty user id is set only on reward requests, not on full-screen ones.
                builder.setUserID("");
            }
            builder.setCodeId(pos).setImageAcceptedSize(width, height);
        }
        return builder.build();
    }

    @Override
    public void loadAd() {
        if (!TsUtil.isValidActivity(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }

        this.loaded = false;
        this.rewardLoadCount = 1;
        this.nativeLoadCount = 1;

        // Cancels any retry still pending from an earlier failure chain, so it cannot send a
        // second request alongside this one.
        handler.removeCallbacks(retryLoad);
        // An empty reward id goes straight to the full-screen slot. No check is made here that a
        // native id exists.
        if (TsUtil.isEmpty(getRewardPosId(activity))) { //仅原生
            this.rewardVideoAd = null;
            this.nativeMode = true;
            this.adNative.loadFullScreenVideoAd(buildAdSlot(), new NativeFullScreenListener());
        } else { //有激励广告
            this.fullScreenVideoAd = null;
            this.nativeMode = false;
            this.adNative.loadRewardVideoAd(buildAdSlot(), new NativeRewardListener());
        }
    }

    @Override
    public boolean showAd() {
        if (!TsUtil.isValidActivity(activity)) {
            NSLog.e("ad", "adrewardnativeTT.show", new Exception("Activity is not running"));
            return false;
        }

        if (loaded) {
            if (rewardVideoAd != null) {
                if (System.currentTimeMillis() < getExpireTimestamp().getTime() - 1000) {
                    rewardVideoAd.showRewardVideoAd(activity);
                    return true;
                }
            } else if (fullScreenVideoAd != null) {
                fullScreenVideoAd.showFullScreenVideoAd(activity);
                return true;
            }
        }
        return false;
    }

    @Override
    public Date getExpireTimestamp() {
        if (loaded) {
            return new Date(loadTimestamp + 1800000);
        }
        return null;
    }

    /**
     * Notifies the listener first, then throws through sneakyThrow. The checked exception
     * therefore escapes both the constructor and retryLoad without being declared, and retryLoad
     * catches it.
     */
    private void checkActivity() {
        try {
            if (!TsUtil.isValidActivity(activity)) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "Activity is not running"));
                }
                Exception e = new Exception("Activity is not running");
                NSLog.e("ad", "adrewardnativeTT.precondition", e);
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Asks ADShow only while the cached id is empty. A found id is looked up once per instance; a
     * missing one is logged again on every call.
     */
    private String getRewardPosId(Context context) {
        if (TextUtils.isEmpty(rewardPosId)) {
            rewardPosId = ADShow.getInstance().getPOSID(context, 8, target, 2);
            if (TextUtils.isEmpty(rewardPosId)) {
                NSLog.e("ad", "激励视频广告ID空", new Exception("2->8-> null"));
            }
        }
        return rewardPosId;
    }

    /**
     * Besides caching the id, it copies the slot's orientation, but only when the id is non-empty
     * and the slot lookup returns non-null.
     */
    private String getNativePosId(Context context) {
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId = ADShow.getInstance().getPOSID(context, 4, target, 2);
            if (TextUtils.isEmpty(nativePosId)) {
                NSLog.i("ad", "原生视频广告（自渲染）ID空 2->4-> null");
            } else {
                AdSlot2 slot = ADShow.getInstance().getSlot(context, 4, target, 2);
                if (slot != null) {
                    orientation = slot.getOrientation();
                }
            }
        }
        return nativePosId;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Load callbacks for a full-screen video request, whether it is the first request or the
     * fallback after the reward attempts.
     */
    class NativeFullScreenListener implements TTAdNative.FullScreenVideoAdListener {
        @Override
        public void onError(int code, String message) {
            handler.removeCallbacks(retryLoad);
            // With attempts 1 and 2 a retry is scheduled after 20 s. At attempt 3 the error is
            // logged, with 20001 logged separately, and passed to the listener.
            if (nativeLoadCount >= 3) {
                if (code == 20001) { //无广告
                    NSLog.e("ad", "adrewardnativeTT.onNoAD",
                            new Exception(code + "," + message));
                } else {
                    NSLog.e("ad", "adrewardnativeTT.onADError",
                            new Exception(code + "," + message));
                }

                if (listener != null) {
                    listener.onError(new ADError(code, message));
                }
            } else {
                handler.postDelayed(retryLoad, retryDelayMs);
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            // Stores the ad, marks it loaded and records the time, so that showAd and
            // getExpireTimestamp accept it.
            fullScreenVideoAd = ad;
            loaded = true;
            handler.removeCallbacks(retryLoad);
            loadTimestamp = System.currentTimeMillis();

            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdVideoBarClick() {
                    NSLog.i("ad", "广告点击");
                    // Shows a toast only for a download-type ad while a download is already
                    // active.
                    if (fullScreenVideoAd != null && fullScreenVideoAd.getInteractionType() == TTAdConstant
                            .INTERACTION_TYPE_DOWNLOAD
                            && downloading) {
                        TsUtil.showToast(activity, "正在努力下载，请稍候");
                    }
                }

                @Override
                public void onAdClose() {
                    if (activity != null && listener != null) {
                        listener.onClose();
                    }
                }

                @Override
                public void onVideoComplete() {
                    NSLog.i("ad", "视频广告激励发放");
                    if (activity != null && listener != null) {
                        listener.onReward();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    NSLog.i("ad", "视频广告激励发放");
                    if (activity != null && listener != null) {
                        listener.onReward();
                    }
                }
            });
            // After the interaction listener, so an ad shown from onSuccess already reports its
            // events.
            if (listener != null && activity != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onFullScreenVideoCached() {

        }
    }

    /**
     * Load callbacks for reward video requests, including the switch to the full-screen slot after
     * the third failure.
     */
    class NativeRewardListener implements TTAdNative.RewardVideoAdListener {
        @Override
        public void onError(int code, String message) {
            // If an ad is already loaded, the error goes straight to the listener with no retry
            // and no fallback.
            if (loaded) {
                NSLog.e("ad", "adrewardnativeTT.onADError",
                        new Exception(code + "," + message));
                if (listener != null) {
                    listener.onError(new ADError(code, message));
                }
            } else {
                // Attempts 1 and 2 schedule a retry. The third failure falls back to the
                // full-screen slot, or reports the error when no native id is configured.
                if (rewardLoadCount < 3) {
                    NSLog.d("ad", "adrewardnativeTT.onADError:" + code + "," + message);
                    handler.removeCallbacks(retryLoad);
                    handler.postDelayed(retryLoad, retryDelayMs);
                } else {
                    NSLog.e("ad", "adrewardnativeTT.onADError",
                            new Exception(code + "," + message + " ->"));
                    //回退到原生视频广告（全屏）
                    handler.removeCallbacks(retryLoad);
                    // This call also fills orientation, which buildAdSlot reads in native mode.
                    // Resetting nativeLoadCount gives the fallback its own three attempts.
                    if (TextUtils.isEmpty(getNativePosId(activity)) == false) {
                        rewardVideoAd = null;
                        nativeMode = true;
                        nativeLoadCount = 1;
                        adNative.loadFullScreenVideoAd(buildAdSlot(), new NativeFullScreenListener());
                    } else {
                        if (listener != null) {
                            listener.onError(new ADError(code, message));
                        }
                    }
                }
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            // Clears any full-screen ad so showAd picks this reward ad.
            fullScreenVideoAd = null;
            rewardVideoAd = ttRewardVideoAd;
            handler.removeCallbacks(retryLoad);
            loadTimestamp = System.currentTimeMillis();

            rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    NSLog.d("ad", "激励广告显示");
                }

                @Override
                public void onAdVideoBarClick() {
                    if (rewardVideoAd != null && rewardVideoAd.getInteractionType() == TTAdConstant
                            .INTERACTION_TYPE_DOWNLOAD
                            && downloading) {
                        TsUtil.showToast(activity, "正在努力下载，请稍候");
                    }
                }

                @Override
                public void onAdClose() {
                    if (activity != null && listener != null) {
                        listener.onClose();
                    }
                }

                @Override
                public void onVideoComplete() {
                    NSLog.d("ad", "激励广告播放完成");
                }

                @Override
                public void onVideoError() {
                    NSLog.e("ad", "adrewardTT.onADError", new Exception("播放失败"));
                    if (activity != null && listener != null) {
                        listener.onError(new ADError(-1, "播放失败"));
                    }
                }

                @Override
                public void onRewardVerify(boolean verified, int amount, String name) {
                    NSLog.i("ad", "激励广告激励发放");
                    if (verified && activity != null && listener != null) {
                        listener.onReward();
                    }
                }
            });

            // Clears the flag before attaching a new download listener, so the state left by an
            // earlier ad does not carry over.
            downloading = false;
            rewardVideoAd.setDownloadListener(new NativeDownloadListener());
            // Set only after both listeners are attached, so a caller that shows the ad from
            // onSuccess already gets its events.
            loaded = true;
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onRewardVideoCached() {

        }
    }

    /**
     * Tracks download state for the loaded reward ad. Only the first active callback shows a
     * toast, because the flag stays set until the download pauses, fails, finishes or goes idle.
     */
    class NativeDownloadListener implements TTAppDownloadListener {
        @Override
        public void onIdle() {
            downloading = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (downloading == false) {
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
     * Repeats the request for the current mode after raising that mode's counter. If the activity
     * has stopped, checkActivity reports onError and throws, and the catch here ends the chain
     * without another request.
     */
    private Runnable retryLoad = new Runnable() {
        @Override
        public void run() {
            try {
                checkActivity();
                if (nativeMode) {
                    nativeLoadCount++;
                    NSLog.i("ad", "nativeLoadCount:" + nativeLoadCount);
                    adNative.loadFullScreenVideoAd(buildAdSlot(), new NativeFullScreenListener());
                } else {
                    rewardLoadCount++;
                    NSLog.i("ad", "rewardLoadCount:" + rewardLoadCount);
                    adNative.loadRewardVideoAd(buildAdSlot(), new NativeRewardListener());
                }
            } catch (Exception e) {
                e.printStackTrace();
                NSLog.i("ad", "no invalid activiy");
            }
        }
    };

}
