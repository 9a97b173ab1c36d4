package com.bytedance.sdk.openadsdk;

/**
 * Stand-in of the platform 2 SDK's constants, written from this project's calls only (not the
 * SDK).
 */
public final class TTAdConstant {
	/** The ad is an app to download (an inventory ad with "app": true). */
	public static final int INTERACTION_TYPE_DOWNLOAD = 4;
	/** Slot orientations. */
	public static final int VERTICAL = 1;
	public static final int HORIZONTAL = 2;

	private TTAdConstant() {
	}
}
