package com.bytedance.sdk.openadsdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import adstub.Inventory;

/**
 * Stand-in of the platform 2 SDK's ad loader, written from this project's calls only (not the
 * SDK). Each load serves from the inventory slot named by the AdSlot's code id, at most the slot's
 * ad count, and answers later on the main thread: the listener's load callback with the served
 * ad, or onError with 20001 ("no ad") for an empty or unknown slot id, or with 40000 while
 * TTAdSdk.init has not been called with an app id.
 */
public class TTAdNative {
	private static final int NO_AD = 20001;
	private static final int NOT_INITIALISED = 40000;

	private final Context context;

	TTAdNative(Context context) {
		this.context = context;
	}

	public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
		answer(slot, listener, ads -> listener.onBannerAdLoad(new TTBannerAd(context, ads.get(0))));
	}

	public void loadNativeAd(AdSlot slot, final NativeAdListener listener) {
		answer(slot, listener, ads -> {
			List<TTNativeAd> list = new ArrayList<TTNativeAd>();
			for (JSONObject ad : ads) {
				list.add(new TTNativeAd(ad));
			}
			listener.onNativeAdLoad(list);
		});
	}

	/** The timeout has no effect: the stand-in answers at once. */
	public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
		answer(slot, listener, ads -> listener.onSplashAdLoad(new TTSplashAd(context, ads.get(0))));
	}

	public void loadInteractionAd(AdSlot slot, final InteractionAdListener listener) {
		answer(slot, listener, ads -> listener.onInteractionAdLoad(new TTInteractionAd(ads.get(0))));
	}

	public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
		answer(slot, listener, ads -> {
			listener.onRewardVideoAdLoad(new TTRewardVideoAd(ads.get(0), slot));
			Inventory.later(() -> listener.onRewardVideoCached());
		});
	}

	public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
		answer(slot, listener, ads -> {
			listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(ads.get(0)));
			Inventory.later(() -> listener.onFullScreenVideoCached());
		});
	}

	/**
	 * Answers later on the main thread: onError where the slot serves nothing or the SDK is not
	 * initialised, otherwise the load callback with the served ads.
	 */
	private static void answer(AdSlot slot, final ErrorListener listener, final Consumer<List<JSONObject>> load) {
		final List<JSONObject> ads = serve(slot);
		final int code = errorCode(ads);
		Inventory.later(() -> {
			if (code != 0) {
				listener.onError(code, errorMessage(code));
			} else {
				load.accept(ads);
			}
		});
	}

	/** The slot's ads, at most its ad count (at least one); none before init. */
	private static List<JSONObject> serve(AdSlot slot) {
		if (!TTAdSdk.isInitialised() || slot == null) {
			return new ArrayList<JSONObject>();
		}
		List<JSONObject> ads = Inventory.ads(slot.getCodeId());
		int count = Math.max(1, slot.getAdCount());
		return ads.size() > count ? new ArrayList<JSONObject>(ads.subList(0, count)) : ads;
	}

	private static int errorCode(List<JSONObject> ads) {
		if (!TTAdSdk.isInitialised()) {
			return NOT_INITIALISED;
		}
		return ads.isEmpty() ? NO_AD : 0;
	}

	private static String errorMessage(int code) {
		return code == NO_AD ? "no ad" : "TTAdSdk not initialised";
	}

	/** The interaction type of an inventory ad: download for an app, otherwise a page (3). */
	static int interactionType(JSONObject ad) {
		return ad.optBoolean("app") ? TTAdConstant.INTERACTION_TYPE_DOWNLOAD : 3;
	}

	interface ErrorListener {
		void onError(int code, String message);
	}

	public interface BannerAdListener extends ErrorListener {
		void onBannerAdLoad(TTBannerAd ad);
	}

	public interface NativeAdListener extends ErrorListener {
		void onNativeAdLoad(List<TTNativeAd> ads);
	}

	public interface SplashAdListener extends ErrorListener {
		void onTimeout();

		void onSplashAdLoad(TTSplashAd ad);
	}

	public interface InteractionAdListener extends ErrorListener {
		void onInteractionAdLoad(TTInteractionAd ad);
	}

	public interface RewardVideoAdListener extends ErrorListener {
		void onRewardVideoAdLoad(TTRewardVideoAd ad);

		void onRewardVideoCached();
	}

	public interface FullScreenVideoAdListener extends ErrorListener {
		void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

		void onFullScreenVideoCached();
	}
}
