/*
 * Receives either an ADError or the list of loaded native ad data objects.
 */
package com.calvoria.ij.h;

import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public interface ADNativeCustomListListener {
	void onError(ADError error);

	void onLoaded(List<NativeADDataRef> ads);
}
