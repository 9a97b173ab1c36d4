/*
 * Callbacks for one ad: an error with its ADError, success, and close.
 */
package com.calvoria.ij.h;

public interface ADListener {
	void onError(ADError error);

	void onSuccess();

	void onClose();
}
