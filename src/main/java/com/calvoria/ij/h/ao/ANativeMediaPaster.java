/*
 * Carries the protected settings of one paster ad: listener, margins, activity and container,
 * display and volume flags, the close-button delay and whether a view has been bound. loadAd takes
 * no count, unlike the other ad classes, and the public methods, lifecycle and configuration calls
 * included, have no effect in this class.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADNativeMediaPasterListener;

public class ANativeMediaPaster {
	protected ADNativeMediaPasterListener listener;
	protected int leftMargin;
	protected int topMargin;
	/**
	 * One paster ad is loaded at a time.
	 */
	protected int loadCount = 1;

	protected Activity activity;
	protected ViewGroup container;
	protected boolean autoShow;
	protected boolean isWindow;
	protected boolean useDefaultController;
	/**
	 * 倒计时显示关闭按钮的时间
	 */
	protected int delayShowClosed;
	protected boolean isVolumeOn;
	protected boolean hasBindView;

	public void loadAd() {

	}

	public void setVisible(boolean visible) {

	}

	public void destroy() {

	}

	/**
	 * 控制静音
	 * 
	 * @param isVolumeOn
	 */
	public void setVolumeOn(boolean isVolumeOn) {

	}

	public void onResume() {

	}

	public void onStop() {

	}

	public void onConfigurationChanged(Configuration newConfig) {

	}
}
