/*
 * Carries the protected settings of one native media ad: listener, margins, a load count of 1,
 * activity and container, and flags for auto show, closing, window mode, default controller and
 * volume. Its public methods, lifecycle calls included, have no effect in this class.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADNativeMediaListener;

public class ANativeMedia {
	protected ADNativeMediaListener listener;
	protected int leftMargin;
	protected int topMargin;
	protected int loadCount = 1;

	protected Activity activity;
	protected ViewGroup container;
	protected boolean autoShow;
	protected boolean canClosed = true;
	protected boolean isWindow;
	protected boolean useDefaultController;
	protected boolean isVolumeOn;

	public void loadAd(int count) {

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
}
