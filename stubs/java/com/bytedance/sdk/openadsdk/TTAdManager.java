package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in of the platform 2 SDK's manager (what TTAdSdk.getAdManager returns), written from this
 * project's calls only (not the SDK).
 */
public final class TTAdManager {
	TTAdManager() {
	}

	public TTAdNative createAdNative(Context context) {
		return new TTAdNative(context);
	}
}
