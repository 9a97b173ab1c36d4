package com.qq.e.ads.nativ;

import android.content.res.Configuration;
import android.view.View;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: one
 * self-rendered native ad as NativeMediaAD serves it: a NativeADDataRef, possibly a video (pattern type 2).
 * onExposured, onClicked and preLoadVideo report later to the NativeMediaADListener (onADExposure,
 * onADClicked, onADVideoLoaded). play plays a video through to the MediaListener: onVideoReady with
 * its length in ms and onVideoStart, then onVideoComplete after that length; stop pauses it
 * (onVideoPause) and a later play starts it over.
 */
public interface NativeMediaADData extends NativeADDataRef {
	boolean isVideoAD();

	void preLoadVideo();

	void bindView(MediaView mediaView, boolean enableDetail);

	void setMediaListener(MediaListener listener);

	void play();

	void stop();

	boolean isPlaying();

	void setVolumeOn(boolean volumeOn);

	void onScroll(int position, View view);

	void onConfigurationChanged(Configuration newConfig);

	void destroy();
}
