/*
 * Receives either an ADError or the list of loaded native media ads.
 */
package com.calvoria.ij.h;

import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

public interface ADNativeMediaListListener {
	void onError(ADError error);

	void onLoaded(List<NativeMediaADData> ads);
}
