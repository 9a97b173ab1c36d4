package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.List;

import adstub.Inventory;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the splash.
 * The constructor loads at once from the stand-in inventory; an empty or unknown slot gets onNoAD
 * with code 5004. Otherwise, later, the served ad's title is put in the container (onADPresent,
 * onADExposure), onADTick counts down 5000, 4000, ... 1000 one second apart and one second after
 * the last tick onADDismissed comes; a click on the skip view dismisses at once. fetchDelay is not
 * used: the stand-in serves without waiting.
 */
public class SplashAD {
	private static final long SHOW_MILLIS = 5000;

	private final SplashADListener listener;
	private long remaining = SHOW_MILLIS;
	private boolean dismissed;

	public SplashAD(final Activity activity, final ViewGroup adContainer, final View skipContainer, String appId, String posId, final SplashADListener listener, int fetchDelay) {
		this.listener = listener;
		final List<JSONObject> ads = Inventory.ads(posId);
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (ads.isEmpty()) {
					if (listener != null) {
						listener.onNoAD(new AdError(5004, "no ad"));
					}
					return;
				}
				adContainer.addView(Inventory.titleView(activity, ads.get(0)), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				if (skipContainer != null) {
					skipContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				}
				if (listener != null) {
					listener.onADPresent();
					listener.onADExposure();
				}
				tick();
			}
		});
	}

	private void tick() {
		if (dismissed) {
			return;
		}
		if (remaining <= 0) {
			dismiss();
			return;
		}
		if (listener != null) {
			listener.onADTick(remaining);
		}
		remaining -= 1000;
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				tick();
			}
		}, 1000);
	}

	private void dismiss() {
		if (dismissed) {
			return;
		}
		dismissed = true;
		if (listener != null) {
			listener.onADDismissed();
		}
	}
}
