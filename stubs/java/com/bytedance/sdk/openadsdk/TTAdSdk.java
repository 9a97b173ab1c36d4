package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in of the platform 2 ad SDK entry point, written from this project's calls only (not the
 * SDK). init records the app id; until it has been called with a non-empty one, every load fails
 * through the load listener's onError.
 */
public final class TTAdSdk {
	private static volatile String appId = "";
	private static final TTAdManager adManager = new TTAdManager();

	private TTAdSdk() {
	}

	public static void init(Context context, TTAdConfig config) {
		appId = config == null || config.appId == null ? "" : config.appId;
	}

	public static TTAdManager getAdManager() {
		return adManager;
	}

	static boolean isInitialised() {
		return appId.length() > 0;
	}
}
