/*
 * Receives a load error, the loaded express ad views, or the one view that was closed.
 */
package com.calvoria.ij.h;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public interface ADNativeExpressListListener {
	void onError(ADError error);

	void onLoaded(List<NativeExpressADView> adViews);

	void onClosed(NativeExpressADView adView);
}
