package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the listener
 * of a BannerView. Loading results must be handled; the other events default to doing nothing.
 */
public abstract class AbstractBannerADListener {
	public abstract void onNoAD(AdError error);

	public abstract void onADReceiv();

	public void onADExposure() {
	}

	public void onADClosed() {
	}

	public void onADClicked() {
	}

	public void onADLeftApplication() {
	}

	public void onADOpenOverlay() {
	}

	public void onADCloseOverlay() {
	}
}
