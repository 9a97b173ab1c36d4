package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import org.json.JSONObject;

import adstub.Inventory;

/**
 * Stand-in of the platform 2 SDK's reward video, written from this project's calls only (not the
 * SDK). Showing it plays the served ad through on the main thread: onAdShow, after the ad's
 * "duration" in seconds onVideoComplete and onRewardVerify with the slot's reward (verified unless the
 * ad's "verified" is false), then onAdClose.
 */
public final class TTRewardVideoAd {
	private final JSONObject ad;
	private final AdSlot slot;
	private RewardAdInteractionListener listener;

	TTRewardVideoAd(JSONObject ad, AdSlot slot) {
		this.ad = ad;
		this.slot = slot;
	}

	public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
		this.listener = listener;
	}

	public int getInteractionType() {
		return TTAdNative.interactionType(ad);
	}

	/** No effect: the stand-in downloads nothing. */
	public void setDownloadListener(TTAppDownloadListener listener) {
	}

	public void showRewardVideoAd(Activity activity) {
		Inventory.later(() -> {
			if (listener != null) {
				listener.onAdShow();
			}
			Inventory.later(() -> {
				if (listener != null) {
					listener.onVideoComplete();
					listener.onRewardVerify(ad.optBoolean("verified", true), slot.getRewardAmount(), slot.getRewardName());
				}
				Inventory.later(() -> {
					if (listener != null) {
						listener.onAdClose();
					}
				});
			}, Math.max(0, ad.optInt("duration")) * 1000L);
		});
	}

	public interface RewardAdInteractionListener {
		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onVideoError();

		void onRewardVerify(boolean verified, int amount, String name);
	}
}
