/*
 * Holds the activity and list listener for loading native media ads; loadAd does nothing in this
 * class.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;

import com.calvoria.ij.h.ADNativeMediaListListener;

public class ANativeMediaList {
	protected Activity activity;
	protected ADNativeMediaListListener listener;

	public void loadAd(int count) {

	}
}
