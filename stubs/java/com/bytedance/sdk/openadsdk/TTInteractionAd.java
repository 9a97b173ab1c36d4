package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import adstub.Inventory;

/**
 * Stand-in of the platform 2 SDK's interstitial (interaction) ad, written from this project's calls
 * only (not the SDK). Showing it puts a view with the served ad's title and a close button on the
 * activity's content and reports the show later; the close button removes it and reports
 * onAdDismiss, a click on the ad reports onAdClicked.
 */
public final class TTInteractionAd {
	private final JSONObject ad;
	private AdInteractionListener listener;
	private View shownView;

	TTInteractionAd(JSONObject ad) {
		this.ad = ad;
	}

	public void setAdInteractionListener(AdInteractionListener listener) {
		this.listener = listener;
	}

	public int getInteractionType() {
		return TTAdNative.interactionType(ad);
	}

	/** No effect: the stand-in downloads nothing. */
	public void setDownloadListener(TTAppDownloadListener listener) {
	}

	/** Does nothing while the ad is already shown. */
	public void showInteractionAd(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		if (content == null || shownView != null) {
			return;
		}
		FrameLayout view = new FrameLayout(activity);
		view.addView(Inventory.titleView(activity, ad), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView closeView = new TextView(activity);
		closeView.setTextColor(Color.WHITE);
		closeView.setText("关闭");
		view.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		view.setOnClickListener(v -> {
			if (listener != null) {
				listener.onAdClicked();
			}
		});
		closeView.setOnClickListener(v -> dismiss());
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shownView = view;
		Inventory.later(() -> {
			if (listener != null) {
				listener.onAdShow();
			}
		});
	}

	private void dismiss() {
		if (shownView == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) shownView.getParent();
		if (parent != null) {
			parent.removeView(shownView);
		}
		shownView = null;
		if (listener != null) {
			listener.onAdDismiss();
		}
	}

	public interface AdInteractionListener {
		void onAdDismiss();

		void onAdClicked();

		void onAdShow();
	}
}
