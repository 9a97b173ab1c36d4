/*
 * Base type for a custom native ad holding size, margins and a load count of 1, with canClosed
 * true and the other flags false by default; loadAd, destroy and setVisible have empty bodies
 * here.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADNativeCustomListener;

public class ANativeCustom {
	protected ADNativeCustomListener listener;
	protected int width;
	protected int height;
	protected int leftMargin;
	protected int topMargin;
	protected int loadCount = 1;

	protected Activity activity;
	protected ViewGroup container;
	protected boolean autoShow;
	protected boolean canClosed = true;
	protected boolean isWindow;

	public void loadAd(int count) {

	}

	public void destroy() {

	}

	public void setVisible(boolean visible) {
	}
}
