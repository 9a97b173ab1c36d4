/*
 * Callbacks for a paster ad: error, success, and close, with no arguments besides the ADError.
 */
package com.calvoria.ij.h;

public interface ADNativeMediaPasterListener {
	void onError(ADError error);

	void onSuccess();

	void onClose();
}
