package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the listener
 * of a RewardVideoAD.
 */
public interface RewardVideoADListener {
	void onADLoad();

	void onVideoCached();

	void onADShow();

	void onADExpose();

	void onReward();

	void onADClick();

	void onVideoComplete();

	void onADClose();

	void onError(AdError error);
}
