package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the listener
 * of a template (express) video ad's playback.
 */
public interface NativeExpressMediaListener {
	void onVideoInit(NativeExpressADView view);

	void onVideoLoading(NativeExpressADView view);

	void onVideoReady(NativeExpressADView view, long videoDuration);

	void onVideoStart(NativeExpressADView view);

	void onVideoPause(NativeExpressADView view);

	void onVideoComplete(NativeExpressADView view);

	void onVideoError(NativeExpressADView view, AdError error);

	void onVideoPageOpen(NativeExpressADView view);

	void onVideoPageClose(NativeExpressADView view);
}
