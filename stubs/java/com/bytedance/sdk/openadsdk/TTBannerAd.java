package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import adstub.Inventory;

/**
 * Stand-in of the platform 2 SDK's template banner, written from this project's calls only (not
 * the SDK): a FrameLayout showing the served ad's title. Once the view is handed over, the show is
 * reported later; a click on it is reported as a click. It does not rotate.
 */
public final class TTBannerAd {
	private final JSONObject ad;
	private final FrameLayout view;
	private AdInteractionListener listener;
	private boolean shown;

	TTBannerAd(Context context, JSONObject ad) {
		this.ad = ad;
		view = new FrameLayout(context);
		view.addView(Inventory.titleView(context, ad), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setOnClickListener(v -> {
			if (listener != null) {
				listener.onAdClicked(v, TTAdNative.interactionType(ad));
			}
		});
	}

	public View getBannerView() {
		if (!shown) {
			shown = true;
			Inventory.later(() -> {
				if (listener != null) {
					listener.onAdShow(view, TTAdNative.interactionType(ad));
				}
			});
		}
		return view;
	}

	/** No effect: the stand-in banner does not rotate. */
	public void setSlideIntervalTime(int intervalMillis) {
	}

	/** No effect: the stand-in downloads nothing. */
	public void setDownloadListener(TTAppDownloadListener listener) {
	}

	public void setBannerInteractionListener(AdInteractionListener listener) {
		this.listener = listener;
	}

	public interface AdInteractionListener {
		void onAdClicked(View view, int type);

		void onAdShow(View view, int type);
	}
}
