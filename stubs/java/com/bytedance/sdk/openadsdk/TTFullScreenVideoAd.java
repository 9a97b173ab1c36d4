package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import org.json.JSONObject;

import adstub.Inventory;

/**
 * Stand-in of the platform 2 SDK's full-screen video, written from this project's calls only (not
 * the SDK). Showing it plays the served ad through on the main thread: onAdShow, after the ad's
 * "duration" in seconds onVideoComplete, then onAdClose.
 */
public final class TTFullScreenVideoAd {
	private final JSONObject ad;
	private FullScreenVideoAdInteractionListener listener;

	TTFullScreenVideoAd(JSONObject ad) {
		this.ad = ad;
	}

	public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
		this.listener = listener;
	}

	public int getInteractionType() {
		return TTAdNative.interactionType(ad);
	}

	public void showFullScreenVideoAd(Activity activity) {
		Inventory.later(() -> {
			if (listener != null) {
				listener.onAdShow();
			}
			Inventory.later(() -> {
				if (listener != null) {
					listener.onVideoComplete();
				}
				Inventory.later(() -> {
					if (listener != null) {
						listener.onAdClose();
					}
				});
			}, Math.max(0, ad.optInt("duration")) * 1000L);
		});
	}

	public interface FullScreenVideoAdInteractionListener {
		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onSkippedVideo();
	}
}
