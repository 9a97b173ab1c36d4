/*
 * Loads and shows a rewarded ad for one target. It uses the rewarded video SDK when a reward
 * position id resolves. Otherwise, or after rewarded loads keep failing, it uses a self-rendered
 * native media ad. loadAd resets state and starts one loader; the two listener classes set
 * adReady, report to the ADRewardListener and schedule retryRunnable on the shared handler. showAd
 * then either plays the rewarded video directly or stores the native ad data under actionKey and
 * launches a portrait or landscape player activity. At most one of rewardVideoAd and nativeMediaAd
 * is non-null, so each method tells the active path by which one is set.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calvoria.ij.config.AdSlot2;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ARewardNative;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.RewardNativeWrap;
import com.calvoria.ij.h.util.TsUtil;
import com.calvoria.ij.h.view.AdVideoActivity;
import com.calvoria.ij.h.view.AdVideoLandscapeActivity;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.Date;
import java.util.List;

/**
 * 激励视频 & 自渲染视频广告兼容
 */
public class NativeRewardAd extends ARewardNative {

    /**
     * Regenerated on each native load. It indexes the wrapper stored in ADShow and is the
     * broadcast action for that ad's status and video-loaded events.
     */
    private String actionKey;

    /**
     * Position ids are cached once non-empty. An empty string means not yet resolved, so the next
     * fetch queries ADShow again.
     */
    private String rewardPosId = "";
    private String nativePosId = "";

    /**
     * Set only after a loader reports success and reset by loadAd. showAd and getExpireTimestamp
     * act only when it is true, and the reward onError uses it to tell a playback error from a
     * load failure.
     */
    private boolean adReady;

    private RewardVideoAD rewardVideoAd;
    private NativeMediaAD nativeMediaAd;

    /**
     * Attempt counters start at 1 for the initial load. retryRunnable increments before reloading,
     * and the listeners stop retrying once the count reaches 3, so each path makes at most three
     * attempts.
     */
    private int nativeLoadCount = 1;
    private int rewardLoadCount = 1;

    private NativeMediaADData nativeAdData;

    /**
     * Created without a Looper argument, so it posts to the thread that constructed this object,
     * and retries run there.
     */
    private Handler handler = new Handler();

    /**
     * Milliseconds (20 s) between a failed load and the next attempt.
     */
    private long retryDelay = 20000;

    /**
     * Wall-clock time of the last native load, the base for the 30-minute native expiry.
     */
    private long loadTime;

    /**
     * -1 means no slot orientation was read. Any other value is a Configuration orientation taken
     * from the native slot, and it picks the player activity.
     */
    private int orientation = -1;

    private NativeRewardAd() {
    }

    /**
     * Fails fast: validateActivity reports to the listener and then throws if the activity is not
     * running, so every constructed instance started with a running activity.
     */
    public NativeRewardAd(Activity activity, String target, ADRewardListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.target = target;

        validateActivity();
    }

    @Override
    public void loadAd() {

        // A dead activity is reported through onError here rather than thrown, unlike in the
        // constructor.
        if (!TsUtil.isValidActivity(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }

        // Resets readiness and both counters and cancels any pending retry, so a retry scheduled
        // by an earlier load cannot fire into this one.
        adReady = false;
        rewardLoadCount = 1;
        nativeLoadCount = 1;

        handler.removeCallbacks(retryRunnable);

        // The reward path wins whenever a reward id resolves; only an empty id selects the native
        // loader. The unused loader is nulled so the rest of the class sees one active path.
        String rewardId = fetchRewardPosId(activity);
        if (TextUtils.isEmpty(rewardId)) {
            rewardVideoAd = null;

            String nativeId = fetchNativePosId(activity);
            this.nativeMediaAd = new NativeMediaAD(activity, ADShow.getInstance().getAppId(activity, 4, target, 1), nativeId, new NativeMediaListener());
            this.nativeMediaAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        } else {
            nativeMediaAd = null;
            this.rewardVideoAd = new RewardVideoAD(activity, ADShow.getInstance().getAppId(activity, 8, target, 1), rewardId, new RewardVideoListener());
        }

        if (rewardVideoAd != null) {
            rewardVideoAd.loadAD();
        } else {
            // Passes 3 as the requested ad count; onADLoaded picks one of the returned ads.
            nativeMediaAd.loadAD(3);
        }
    }

    @Override
    public boolean showAd() {
        if (!TsUtil.isValidActivity(activity)) {
            NSLog.e( "ad", "adrewardnative.show", new Exception("Activity is not running"));
            return false;
        }

        if (adReady) {
            if (rewardVideoAd != null) {

                // Plays only if the video has not been shown and at least 1 s remains before
                // expiry, with both timestamps on the elapsedRealtime clock. Otherwise the method
                // falls through to false.
                if (!rewardVideoAd.hasShown() && SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 1000) {
                    rewardVideoAd.showAD();

                    return true;
                }
            } else if (nativeAdData != null) {
                try {
                    // The player intent carries only actionKey. The ad data and listener travel
                    // through ADShow's extra storage under the same key.
                    RewardNativeWrap rewardNativeWrap = new RewardNativeWrap();
                    rewardNativeWrap.adData = nativeAdData;
                    rewardNativeWrap.listener = listener;
                    ADShow.getInstance().putExtra(actionKey, rewardNativeWrap);

                    Intent intent;
                    // With no slot orientation, the current screen orientation decides. With one,
                    // any value other than portrait opens the landscape player.
                    if (orientation == -1) {
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            intent = new Intent(activity, AdVideoActivity.class);
                        } else {
                            intent = new Intent(activity, AdVideoLandscapeActivity.class);
                        }
                    } else {
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            intent = new Intent(activity, AdVideoActivity.class);
                        } else {
                            intent = new Intent(activity, AdVideoLandscapeActivity.class);
                        }
                    }
                    intent.putExtra("key", actionKey);
                    activity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public Date getExpireTimestamp() {
        if (adReady) {
            if (rewardVideoAd != null) {
                // Converts the SDK's elapsedRealtime-based expiry to wall-clock time. With the
                // expiry 600000 ms after the current elapsed time, the result is now plus 10
                // minutes.
                return new Date(System.currentTimeMillis() + rewardVideoAd.getExpireTimestamp() - SystemClock.elapsedRealtime());
            } else {
                // Native ads count as valid for 30 minutes (1,800,000 ms) after loadTime.
                return new Date(loadTime + 1000 * 60 * 30);
            }
        }
        return null;
    }

    private void validateActivity() {
        if (!TsUtil.isValidActivity(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            NSLog.e("ad", "adrewardnative.precondition", e);
            // Rethrows the checked exception as unchecked, so the constructor needs no throws
            // clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the cached reward id or queries ADShow. An empty result is logged and returned,
     * leaving the cache empty for the next call.
     */
    private String fetchRewardPosId(Context context) {
        if (TextUtils.isEmpty(rewardPosId)) {
            rewardPosId =  ADShow.getInstance().getPOSID(context, 8, target, 1);
            if (TextUtils.isEmpty(rewardPosId)) {
                NSLog.e("ad", "激励视频广告ID空", new Exception("1->8-> null"));
            }
        }

        return rewardPosId;
    }

    /**
     * Besides resolving the native id, this is the only place orientation is set. It is read from
     * the native slot only when the id is non-empty and the slot exists.
     */
    private String fetchNativePosId(Context context) {
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId =  ADShow.getInstance().getPOSID(context, 4, target, 1);
            if (TextUtils.isEmpty(nativePosId)) {
                NSLog.i("ad", "原生视频广告（自渲染）ID空 1->4-> null");
            } else {
                AdSlot2 slot = ADShow.getInstance().getSlot(context, 4, target, 1);
                if (slot != null) {
                    orientation = slot.getOrientation();
                }
            }
        }

        return nativePosId;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Reloads whichever loader is active, counting the attempt first. With neither loader present,
     * or no activity, it only logs.
     */
    private Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            if (activity != null) {
                if (rewardVideoAd != null) {
                    rewardLoadCount++;

                    NSLog.i("ad", "rewardLoadCount:" + rewardLoadCount);

                    rewardVideoAd.loadAD();
                } else if (nativeMediaAd != null) {
                    nativeLoadCount++;

                    NSLog.i("ad", "nativeLoadCount:" + nativeLoadCount);

                    nativeMediaAd.loadAD(3);
                } else {
                    NSLog.i("ad", "no invalid posid");
                }

            } else {
                NSLog.i("ad", "no invalid activiy");
            }
        }
    };

    class NativeMediaListener implements NativeMediaAD.NativeMediaADListener {

        @Override
        public void onNoAD(AdError adError) {
            // Example: the first load fails at count 1, the retry runs at count 2 and fails, the
            // retry at count 3 fails. The count is no longer below 3, so the error goes to the
            // listener.
            if (nativeLoadCount < 3) {
                handler.removeCallbacks(retryRunnable);
                handler.postDelayed(retryRunnable, retryDelay);
            } else {
                NSLog.e("ad", "adrewardnative.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
                if (listener != null) {
                    listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            }
        }

        @Override
        public void onADLoaded(List<NativeMediaADData> data) {

            // Clears any previous choice before selecting. A new actionKey per successful load
            // gives this ad its own extra slot and broadcast action.
            nativeAdData = null;
            adReady = true;

            handler.removeCallbacks(retryRunnable);
            actionKey = "k_" + System.currentTimeMillis();
            loadTime = System.currentTimeMillis();
            // prefer the first video ad (pattern type 2)
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    nativeAdData = data.get(i);
                    break;
                }
            }

            // With no video ad in the list, the first entry is used.
            if (nativeAdData == null) {
                nativeAdData = data.get(0);
            }

            // Only video ads are preloaded; completion arrives in onADVideoLoaded.
            if (nativeAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                nativeAdData.preLoadVideo();
            }

            if (listener != null) {
                // Success is reported only while the native loader is still the active path.
                if (nativeMediaAd != null) {
                    listener.onSuccess();
                }
            }
        }
        @Override
        public void onADStatusChanged(NativeMediaADData data) {

            // Logs the status except for app ads in status 4. Every app ad's status is broadcast
            // under actionKey.
            if (!data.isAPP() || data.getAPPStatus() != 4) {
                NSLog.d("ad", TsUtil.getNativeADSts(data));
            }

            if (data.isAPP()) {
                Intent intent = new Intent();
                intent.putExtra("appstatus", data.getAPPStatus());
                intent.setAction(actionKey);
                if (activity != null) {
                    activity.sendBroadcast(intent);
                }
            }
        }

        @Override
        public void onADError(NativeMediaADData data, AdError adError) {
            // Unlike onNoAD, this cancels the pending retry even when giving up. A null adError is
            // reported with code -1.
            handler.removeCallbacks(retryRunnable);

            if (nativeLoadCount < 3) {
                handler.postDelayed(retryRunnable, retryDelay);
            } else {
                if (listener != null) {
                    if (nativeMediaAd != null) {
                        listener.onError(adError == null ? new ADError(-1, "曝光错误") : new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                    }
                }

                NSLog.e("ad", "adrewardnative.onADError", adError == null ? new Exception("曝光错误") : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
            }
        }

        @Override
        public void onADVideoLoaded(NativeMediaADData data) {
            NSLog.i("ad", "视频素材加载完成");

            // An empty broadcast under actionKey announces that the video material finished
            // loading.
            Intent intent = new Intent();
            intent.setAction(actionKey);
            if (activity != null) {
                activity.sendBroadcast(intent);
            }
        }

        @Override
        public void onADExposure(NativeMediaADData data) {
            NSLog.i("ad", "广告曝光");
        }

        @Override
        public void onADClicked(NativeMediaADData data) {
            NSLog.i("ad", "广告点击");
        }
    }

    class RewardVideoListener implements RewardVideoADListener {

        @Override
        public void onADLoad() {
            // Clearing nativeAdData keeps showAd on the reward branch only.
            adReady = true;

            nativeAdData = null;

            handler.removeCallbacks(retryRunnable);

            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onVideoCached() {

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

            // Reward and close are forwarded only while the rewarded loader is active, so
            // callbacks after a switch to native are dropped.
            if (rewardVideoAd != null && listener != null) {
                listener.onReward();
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
            if (rewardVideoAd != null && listener != null) {
                listener.onClose();
            }
        }

        @Override
        public void onError(AdError adError) {
            // After a successful load, an error is a playback failure and is reported directly,
            // without a retry.
            if (adReady) {

                NSLog.e("ad", "adrewardnative.onADError", adError == null ? new Exception("曝光错误") : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));

                if (listener != null) {
                    listener.onError(adError == null ? new ADError(-1, "曝光错误") : new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            } else {
                // Before success, retries follow the same three-attempt limit as the native path.
                if (rewardLoadCount < 3) {
                    handler.removeCallbacks(retryRunnable);
                    handler.postDelayed(retryRunnable, retryDelay);
                } else {
                    NSLog.e("ad", "adrewardnative.onADError", adError == null ? new Exception("曝光错误 ->") : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg() + " ->"));

                    handler.removeCallbacks(retryRunnable);
                    // After the third failure, the native position is tried as a fallback; the
                    // listener gets the error only if that id is empty.
                    String nativeId = fetchNativePosId(activity);
                    if (TextUtils.isEmpty(nativeId)) {
                        if (listener != null) {
                            listener.onError(adError == null ? new ADError(-1, "曝光错误") : new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                        }
                    } else {
                        // Nulling the reward ad switches retryRunnable and the listener guards to
                        // the native path. nativeLoadCount restarts at 1 for three fresh attempts.
                        rewardVideoAd = null;
                        nativeLoadCount = 1;
                        nativeMediaAd = new NativeMediaAD(activity, ADShow.getInstance().getAppId(activity, 4, target, 1), nativeId, new NativeMediaListener());
                        nativeMediaAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
                        nativeMediaAd.loadAD(3);
                    }
                }
            }
        }
    }
}
