package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the listener
 * of an InterstitialAD. Loading results must be handled; the other events default to doing nothing.
 */
public abstract class AbstractInterstitialADListener {
	public abstract void onADReceive();

	public abstract void onNoAD(AdError error);

	public void onADOpened() {
	}

	public void onADExposure() {
	}

	public void onADClicked() {
	}

	public void onADLeftApplication() {
	}

	public void onADClosed() {
	}
}
