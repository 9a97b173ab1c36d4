/*
 * Holds the context, list listener and a video flag for a batch of express ads; its methods do
 * nothing in this class.
 */
package com.calvoria.ij.h.ao;

import android.content.Context;

import com.calvoria.ij.h.ADNativeExpressListListener;

public class ANativeExpressList {
	protected Context context;
	protected ADNativeExpressListListener listener;
	protected boolean isVideo;

	public void loadAd(int count) {

	}

	public void destroy() {

	}
}
