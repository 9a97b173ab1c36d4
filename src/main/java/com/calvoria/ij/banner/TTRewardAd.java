/*
 * Loads one rewarded video ad from the TT ad SDK for one target and plays it, with no retry. The
 * constructor checks the activity and starts a load at once when autoShow is set. loadAd reuses an
 * unexpired loaded ad or requests a new one. RewardLoadListener stores the ad and its load time,
 * attaches the interaction and download listeners, plays the ad at once under autoShow and then
 * calls onSuccess. Every path that plays the ad clears loaded, so each ad plays once and
 * getExpireTimestamp returns null afterwards.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AReward;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;

import java.util.Date;

/**
 * 激励广告
 */
public class TTRewardAd extends AReward {
    /**
     * An ad loaded within the last 30 minutes and not yet shown is reused. Otherwise each load
     * request fetches a new one, with no retry.
     */
    private String rewardPosId = "";
    /**
     * Created in the constructor for the application context. The null check in loadAd relies on
     * it.
     */
    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;
    /**
     * True from a successful load until the ad is played or a new load starts.
     */
    private boolean loaded;
    /**
     * Set when the SDK reports the video cached, and reset by each new load.
     */
    private boolean cached;
    private int adCount = 1;
    /**
     * Time of the last successful load, the base for the 30-minute expiry.
     */
    private long loadTimestamp;

    /**
     * Flipped by RewardDownloadListener. The click handler shows a "please wait" toast while it is
     * true.
     */
    private boolean downloading = false;

    private TTRewardAd() {
    }

    /**
     * An activity that is not running makes checkActivity throw. A missing reward id is only
     * reported through onError, and construction carries on.
     */
    public TTRewardAd(Activity activity, boolean autoShow, String target, ADRewardListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.autoShow = autoShow;
        this.target = target;

        checkActivity();
        adNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        if (this.autoShow) {
            loadRewardAd();
        }
    }

    /**
     * Clears both flags before the request, so showAd cannot play the previous ad while the new
     * request is pending.
     */
    private void loadRewardAd() {
        loaded = false;
        cached = false;
        adNative.loadRewardVideoAd(buildAdSlot(), new RewardLoadListener());
    }

    /**
     * The reward name and an amount of 3 are fixed. A portrait 1080x2400 screen gives 1080x2400
     * with VERTICAL, and any other orientation keeps 1080x1920 with no orientation set.
     */
    private AdSlot buildAdSlot() {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setAdCount(adCount)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3) //奖励的数量
                .setUserID(""); //用户id

        int width = 1080;
        int height = 1920;
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenOrientation = activity.getResources().getConfiguration().orientation;
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
                height = displayMetrics.heightPixels;
                width = displayMetrics.widthPixels;
                builder.setOrientation(TTAdConstant.HORIZONTAL);
            } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                height = displayMetrics.heightPixels;
                width = displayMetrics.widthPixels;
                builder.setOrientation(TTAdConstant.VERTICAL);
            }
            // The code id and size are set only when there is an activity.
            builder.setCodeId(getRewardPosId(activity)).setImageAcceptedSize(width, height);
        }
        return builder.build();
    }

    @Override
    public void loadAd() {
        // adNative is null only if the constructor did not finish. Both this case and a dead
        // activity end with onError and no request.
        if (adNative == null || !TsUtil.isValidActivity(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }

        // A loaded, unshown ad with at least 1 s left before its 30-minute expiry is reused. With
        // autoShow it is shown, otherwise nothing happens. An expired, shown or missing ad
        // triggers a reload.
        if (loaded && rewardVideoAd != null) {
            // The ad counts as still valid until 1 s before the load time plus 30 minutes.
            if (System.currentTimeMillis() < getExpireTimestamp().getTime() - 1000) {
                if (autoShow) {
                    rewardVideoAd.showRewardVideoAd(activity);
                    loaded = false;
                }
            } else {
                loadRewardAd();
            }
        } else {
            loadRewardAd();
        }
    }

    @Override
    public void loadAd(boolean autoShow) {
        this.autoShow = autoShow;
        loadAd();
    }

    @Override
    public boolean showAd() {
        if (!TsUtil.isValidActivity(activity)) {
            NSLog.e("ad", "adrewardTT.show", new Exception("Activity is not running"));
            return false;
        }

        if (rewardVideoAd != null && loaded) {
            if (System.currentTimeMillis() < getExpireTimestamp().getTime() - 1000) {
                rewardVideoAd.showRewardVideoAd(activity);
                loaded = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public Date getExpireTimestamp() {
        if (rewardVideoAd != null && loaded) {
            return new Date(loadTimestamp + 1800000);
        }
        return null;
    }

    /**
     * A dead activity is reported and then thrown through sneakyThrow. An empty reward id is only
     * logged and reported, without throwing.
     */
    private void checkActivity() {
        try {
            if (!TsUtil.isValidActivity(activity)) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "Activity is not running"));
                }
                Exception e = new Exception("Activity is not running");
                NSLog.e("ad", "adrewardTT.precondition", e);
                throw e;
            }

            String posId = getRewardPosId(activity);
            if (posId == null || posId.length() == 0) {
                NSLog.i("ad", "激励广告ID空");
                if (listener != null) {
                    listener.onError(new ADError(-1, "激励广告ID空"));
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Asks ADShow only while the cached id is empty. A found id is reused for the life of the
     * instance.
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

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Only the first active callback shows a toast, because the flag stays set until a pause,
     * failure, finish or idle callback clears it.
     */
    class RewardDownloadListener implements TTAppDownloadListener {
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

    class RewardLoadListener implements TTAdNative.RewardVideoAdListener {
        @Override
        public void onError(int code, String message) {
            // There is no retry: the error is logged and passed on, and loaded stays false from
            // loadRewardAd.
            NSLog.e("ad", "adrewardTT.onADError", new Exception(code + "," + message));
            if (activity != null && listener != null) {
                listener.onError(new ADError(code, message));
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            // The time is recorded before the listeners are attached, and the expiry is counted
            // from this moment.
            loadTimestamp = System.currentTimeMillis();
            rewardVideoAd = ttRewardVideoAd;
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
                    // Only a verified reward reaches the listener. Amount and name are ignored.
                    if (verified && activity != null && listener != null) {
                        listener.onReward();
                    }
                }
            });

            rewardVideoAd.setDownloadListener(new RewardDownloadListener());

            // With autoShow the ad is shown before onSuccess is called, and being shown it is no
            // longer loaded.
            loaded = true;
            if (autoShow && rewardVideoAd != null && activity != null) {
                rewardVideoAd.showRewardVideoAd(activity);
                loaded = false;
            }
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onRewardVideoCached() {
            // Only records that the video is cached. Loading and showing do not wait for it.
            cached = true;
        }
    }
}
