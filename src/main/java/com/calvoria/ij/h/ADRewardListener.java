/*
 * Ad callbacks for error, success and close, plus a separate onReward callback.
 */
package com.calvoria.ij.h;

public interface ADRewardListener {
	void onError(ADError error);

	void onSuccess();

	void onClose();

	void onReward();
}
