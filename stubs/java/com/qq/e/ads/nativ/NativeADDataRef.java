package com.qq.e.ads.nativ;

import android.view.View;

import java.util.List;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: one
 * self-rendered native ad as NativeAD serves it. getAPPStatus is 0 (not installed) and getProgress 0,
 * as the stand-in downloads nothing.
 */
public interface NativeADDataRef {
	String getTitle();

	String getDesc();

	String getIconUrl();

	String getImgUrl();

	List<String> getImgList();

	int getAdPatternType();

	boolean isAPP();

	int getAPPStatus();

	int getProgress();

	void onExposured(View view);

	void onClicked(View view);
}
