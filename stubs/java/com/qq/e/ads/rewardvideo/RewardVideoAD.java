package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.List;

import adstub.Inventory;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the rewarded
 * video. loadAD serves the slot's first ad from the stand-in inventory (onADLoad, onVideoCached),
 * valid for 30 minutes on the elapsedRealtime clock; an empty or unknown slot gets onError with
 * code 5004. showAD plays a loaded, unshown ad through: onADShow and onADExpose, then after the
 * ad's duration (seconds) onVideoComplete, onReward and onADClose.
 */
public class RewardVideoAD {
	private static final long VALID_MILLIS = 30 * 60 * 1000;

	private final String posId;
	private final RewardVideoADListener listener;
	private JSONObject ad;
	private boolean shown;
	private long expireTimestamp;

	public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
		this.posId = posId;
		this.listener = listener;
	}

	public void loadAD() {
		final List<JSONObject> ads = Inventory.ads(posId);
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (ads.isEmpty()) {
					if (listener != null) {
						listener.onError(new AdError(5004, "no ad"));
					}
					return;
				}
				ad = ads.get(0);
				shown = false;
				expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
				if (listener != null) {
					listener.onADLoad();
					listener.onVideoCached();
				}
			}
		});
	}

	public boolean hasShown() {
		return shown;
	}

	public long getExpireTimestamp() {
		return expireTimestamp;
	}

	public void showAD() {
		if (ad == null || shown) {
			return;
		}
		shown = true;
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onADShow();
					listener.onADExpose();
				}
			}
		});
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onVideoComplete();
					listener.onReward();
					listener.onADClose();
				}
			}
		}, ad.optInt("duration") * 1000L);
	}
}
