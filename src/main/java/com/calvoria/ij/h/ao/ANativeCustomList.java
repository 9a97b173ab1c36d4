/*
 * Holds the context and list listener for a custom native list ad; loadAd does nothing in this
 * class.
 */
package com.calvoria.ij.h.ao;

import android.content.Context;

import com.calvoria.ij.h.ADNativeCustomListListener;

public class ANativeCustomList {
	protected Context context;
	protected ADNativeCustomListListener listener;

	public void loadAd(int count) {

	}
}
