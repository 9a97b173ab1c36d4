/*
 * Wraps the qq.e rewarded-video ad behind the AReward API. The constructor validates the activity
 * and builds the loader, starting a load at once only when autoShow is set. The listener's
 * onADLoad sets rewardReady, which loadAd() and showAd() read to choose between showing and
 * reloading. Expiry is checked against SystemClock.elapsedRealtime() with a one-second margin.
 * Reward, close and error events are forwarded to the caller's listener only while the loader and
 * activity are present.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AReward;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Date;

public class RewardAd extends AReward {

    private String posId = "";
    private RewardVideoAD rewardAd;
    /**
     * Set by onADLoad() and never cleared. Whether a loaded ad can still be shown is decided by
     * hasShown() and the expiry check.
     */
    private boolean rewardReady;
    private boolean videoCached;

    private RewardAd() {
    }

    public RewardAd(Activity activity, boolean autoShow, String target, ADRewardListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.autoShow = autoShow;
        // target must be assigned before checkPreconditions(), because fetchPosId() uses it as the
        // lookup key.
        this.target = target;

        // Throws, undeclared, if TsUtil.isValidActivity rejects the activity, so no loader gets
        // built.
        checkPreconditions();

        String posId = fetchPosId(activity);

        // Uses key 8 with target for both the app id and the position id, unlike the fixed
        // "GroupIndex" in the native paster.
        rewardAd = new RewardVideoAD(activity, ADShow.getInstance().getAppId(activity, 8, target, 1), posId, new RewardVideoListener());

        rewardReady = false;
        videoCached = false;

        if (this.autoShow) {
            rewardAd.loadAD();
        }

    }

    /**
     * 普通的加载广告
     */
    @Override
    public void loadAd() {
        if (rewardAd != null && TsUtil.isValidActivity(activity)) {
            if (rewardReady) {
                if (!rewardAd.hasShown()) {
                    long currentTime = SystemClock.elapsedRealtime();
                    // The ad counts as usable only until one second before expiry. For example,
                    // with an expiry of 60000 ms, a clock of 58000 shows the ad while 59500
                    // triggers a reload.
                    if (currentTime < (rewardAd.getExpireTimestamp() - 1 * 1000)) {
                        // A loaded, unexpired ad with autoShow off is left alone, so nothing
                        // happens and no callback fires.
                        if (autoShow) {
                            rewardAd.showAD();
                        }
                    } else {
                        rewardAd.loadAD();
                    }
                } else {
                    rewardAd.loadAD();
                }

            } else {
                rewardAd.loadAD();
            }
        } else {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
        }
    }

    /**
     * 普通加载
     */
    @Override
    public void loadAd(boolean autoShow) {
        // The parameter is stored permanently, so it also decides whether onADLoad() shows the ad
        // after any later load.
        this.autoShow = autoShow;

        if (rewardAd != null && TsUtil.isValidActivity(activity)) {
            if (rewardReady) {
                if (!rewardAd.hasShown()) {
                    long currentTime = SystemClock.elapsedRealtime();
                    if (currentTime < (rewardAd.getExpireTimestamp() - 1 * 1000)) {
                        if (autoShow) {
                            rewardAd.showAD();
                        }
                    } else {
                        rewardAd.loadAD();
                    }
                } else {
                    rewardAd.loadAD();
                }

            } else {
                rewardAd.loadAD();
            }
        } else {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
        }
    }

    /**
     * 广告已加载、未展示且未过期时展示广告
     *
     * @return 是否已展示
     */
    @Override
    public boolean showAd() {
        boolean isShowFlag;
        if (!TsUtil.isValidActivity(activity)) {
            NSLog.e("ad", "adreward.show", new Exception("Activity is not running"));
            return false;
        }
        // Returns true only when showAD() was actually called. Unloaded, already shown or nearly
        // expired ads all give false without reloading.
        if (rewardAd != null && rewardReady && !rewardAd.hasShown()) {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime < (rewardAd.getExpireTimestamp() - 1 * 1000)) {
                rewardAd.showAD();
                isShowFlag = true;
            } else {
                isShowFlag = false;
            }
        } else {
            isShowFlag = false;
        }
        return isShowFlag;
    }

    @Override
    public Date getExpireTimestamp() {
        if (rewardAd != null && rewardReady) {
            long timeStamp = rewardAd.getExpireTimestamp();
            // The SDK timestamp is on the elapsedRealtime clock, so the remaining time is added to
            // the wall clock. For example, an expiry of 100000 at an elapsed time of 40000 gives
            // now plus 60 seconds.
            return new Date(System.currentTimeMillis() + (timeStamp - SystemClock.elapsedRealtime()));
        } else {
            // Null means nothing has loaded yet.
            return null;
        }
    }

    class RewardVideoListener implements RewardVideoADListener {

        @Override
        public void onADLoad() {
            // Must be set before showing, so that loadAd() and showAd() treat this ad as
            // available.
            rewardReady = true;
            if (autoShow) {
                if (rewardAd != null && activity != null) {
                    rewardAd.showAD();
                }
            }
            if (listener != null) {
                // Success is reported after the automatic show, if any, has started.
                listener.onSuccess();
            }
        }

        @Override
        public void onVideoCached() {
            videoCached = true;
        }

        @Override
        public void onADShow() {
            NSLog.d("ad", "激励广告显示");
        }

        @Override
        public void onADExpose() {
            NSLog.d("ad", "激励广告曝光");
        }

        @Override
        public void onReward() {
            NSLog.i("ad", "激励广告激励发放");
            // The reward is forwarded only while the loader and activity are still set.
            if (rewardAd != null && activity != null) {
                if (listener != null) {
                    listener.onReward();
                }
            }
        }

        @Override
        public void onADClick() {
        }

        @Override
        public void onVideoComplete() {
            NSLog.d("ad", "激励广告播放完成");
        }

        @Override
        public void onADClose() {
            if (rewardAd != null && activity != null) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        }

        @Override
        public void onError(AdError adError) {
            NSLog.e("ad", "adreward.onADError", adError == null ? new Exception("曝光错误") : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
            if (rewardAd != null && activity != null) {
                if (listener != null) {
                    // A null SDK error is reported as code -1.
                    listener.onError(adError == null ? new ADError(-1, "曝光错误") : new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            }
        }
    }

    private void checkPreconditions() {
        if (!TsUtil.isValidActivity(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }

            Exception e = new Exception("Activity is not running");
            NSLog.e("ad", "adreward.precondition", e);
            throw sneakyThrow(e);
        }

        String posId = fetchPosId(activity);
        // An empty id is reported to the listener but not thrown, so construction continues with
        // it.
        if (posId == null || posId.length() == 0) {
            NSLog.i("ad", "激励广告ID空");
            if (listener != null) {
                listener.onError(new ADError(-1, "激励广告ID空"));
            }
        }
    }

    private String fetchPosId(Context context) {
        if (TextUtils.isEmpty(posId)) {
            // Looked up only while the cache is empty, using target as the group key. An empty
            // result is looked up again on the next call.
            posId = ADShow.getInstance().getPOSID(context, 8, target, 1);
            if (TextUtils.isEmpty(posId)) {
                NSLog.e("ad", "激励视频广告ID空", new Exception("1->8-> null"));
            }
        }

        return posId;
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the checked exception is rethrown
        // unchanged. The method never returns.
        throw (T) thrown;
    }
}
