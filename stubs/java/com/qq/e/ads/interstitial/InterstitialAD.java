package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.List;

import adstub.Inventory;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the
 * interstitial. loadAD serves the slot's first ad from the stand-in inventory (onADReceive); an
 * empty or unknown slot gets onNoAD with code 5004. Showing, in either form, adds a view with the
 * served ad's title over the activity's content (android.R.id.content) once per load; its close
 * button removes it and calls onADClosed. closePopupWindow removes it without a callback.
 */
public class InterstitialAD {
	private final Activity activity;
	private final String posId;
	private AbstractInterstitialADListener listener;
	private JSONObject ad;
	private View shown;

	public InterstitialAD(Activity activity, String appId, String posId) {
		this.activity = activity;
		this.posId = posId;
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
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
				ad = ads.get(0);
				if (listener != null) {
					listener.onADReceive();
				}
			}
		});
	}

	public void show() {
		show(activity);
	}

	public void show(Activity activity) {
		if (ad == null || shown != null) {
			return;
		}
		FrameLayout view = new FrameLayout(activity);
		view.addView(Inventory.titleView(activity, ad), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView close = new TextView(activity);
		close.setText("\u00d7");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopupWindow();
				if (listener != null) {
					listener.onADClosed();
				}
			}
		});
		view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shown = view;
		ad = null;
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onADOpened();
					listener.onADExposure();
				}
			}
		});
	}

	public void showAsPopupWindow() {
		show(activity);
	}

	public void showAsPopupWindow(Activity activity) {
		show(activity);
	}

	public void closePopupWindow() {
		if (shown != null && shown.getParent() != null) {
			((ViewGroup) shown.getParent()).removeView(shown);
		}
		shown = null;
	}

	public void destroy() {
		closePopupWindow();
		ad = null;
	}
}
