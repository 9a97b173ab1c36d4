/*
 * Splash callbacks: error, success, dismissal, clicks, and a countdown tick carrying the
 * milliseconds left.
 */
package com.calvoria.ij.h;

public interface ADSplashListener {
	void onError(ADError error);

	void onSuccess();

	void onDismissed();

	void onTick(long millisUntilFinished);

	void onClicked();
}
