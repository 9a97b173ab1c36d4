/*
 * Carries the protected settings of one express native ad: listener, size, margins, host activity
 * and container, and flags for auto show, closing, window mode and video. Its public methods have
 * no effect in this class.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADNativeExpressListener;

public class ANativeExpress {
	protected ADNativeExpressListener listener;
	protected int width;
	protected int height;
	protected int leftMargin;
	protected int topMargin;
	/**
	 * As in ANativeCustom, loadCount starts at 1 and canClosed at true.
	 */
	protected int loadCount = 1;

	protected Activity activity;
	protected ViewGroup container;
	protected boolean autoShow;
	protected boolean canClosed = true;
	protected boolean isWindow;
	protected boolean isVideo;

	public void setAdSize(int width, int height) {

	}

	public void loadAd(int count) {

	}

	public void setVisible(boolean visible) {

	}

	public void destroy() {

	}
}
