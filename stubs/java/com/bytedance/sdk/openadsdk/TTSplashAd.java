package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import adstub.Inventory;

/**
 * Stand-in of the platform 2 SDK's splash ad, written from this project's calls only (not the
 * SDK): a FrameLayout showing the served ad's title and a skip button that counts down the ad's
 * "duration" in seconds (5 where it has none). Once the view is handed over it reports the show
 * later, then onAdTimeOver when the count ends, or onAdSkip when the skip button is pressed first.
 */
public final class TTSplashAd {
	private final JSONObject ad;
	private final FrameLayout view;
	private final TextView skipView;
	private final int seconds;
	private AdInteractionListener listener;
	private boolean started;
	private boolean ended;

	TTSplashAd(Context context, JSONObject ad) {
		this.ad = ad;
		seconds = ad.optInt("duration") > 0 ? ad.optInt("duration") : 5;
		view = new FrameLayout(context);
		view.addView(Inventory.titleView(context, ad), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		skipView = new TextView(context);
		skipView.setTextColor(Color.WHITE);
		skipView.setText("跳过 " + seconds);
		view.addView(skipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		view.setOnClickListener(v -> {
			if (listener != null) {
				listener.onAdClicked(v, getInteractionType());
			}
		});
		skipView.setOnClickListener(v -> end(true));
	}

	public View getSplashView() {
		if (!started) {
			started = true;
			Inventory.later(() -> {
				if (listener != null) {
					listener.onAdShow(view, getInteractionType());
				}
				count(seconds);
			});
		}
		return view;
	}

	public int getInteractionType() {
		return TTAdNative.interactionType(ad);
	}

	public void setSplashInteractionListener(AdInteractionListener listener) {
		this.listener = listener;
	}

	private void count(final int left) {
		if (ended) {
			return;
		}
		if (left <= 0) {
			end(false);
			return;
		}
		skipView.setText("跳过 " + left);
		Inventory.later(() -> count(left - 1), 1000);
	}

	private void end(boolean skipped) {
		if (ended) {
			return;
		}
		ended = true;
		if (listener != null) {
			if (skipped) {
				listener.onAdSkip();
			} else {
				listener.onAdTimeOver();
			}
		}
	}

	public interface AdInteractionListener {
		void onAdClicked(View view, int type);

		void onAdShow(View view, int type);

		void onAdSkip();

		void onAdTimeOver();
	}
}
