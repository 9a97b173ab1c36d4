package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the listener
 * of a NativeMediaADData's video.
 */
public interface MediaListener {
	void onVideoReady(long videoDuration);

	void onVideoStart();

	void onVideoPause();

	void onVideoComplete();

	void onVideoError(AdError error);

	void onReplayButtonClicked();

	void onADButtonClicked();

	void onFullScreenChanged(boolean inFullScreen);
}
