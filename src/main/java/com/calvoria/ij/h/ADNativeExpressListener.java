/*
 * Callbacks for a single express ad: error, success, and close naming the closed view.
 */
package com.calvoria.ij.h;

import com.qq.e.ads.nativ.NativeExpressADView;

public interface ADNativeExpressListener {
	void onError(ADError error);

	void onSuccess();

	void onClose(NativeExpressADView adView);
}
