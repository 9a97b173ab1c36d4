package com.qq.e.ads.banner;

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
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the template
 * banner. loadAD serves the slot's ads from the stand-in inventory, one per load in turn, and shows
 * the served ad's title; an empty or unknown slot gets onNoAD with code 5004. With a refresh above 0
 * it loads the next ad that many seconds after each one served. The close button, shown when
 * setShowClose(true), empties the banner, stops the rotation and calls onADClosed.
 */
public class BannerView extends FrameLayout {
	private final String posId;
	private AbstractBannerADListener listener;
	private int refresh;
	private boolean showClose;
	private TextView closeView;
	/** Counts loads; a pending load result or rotation of an older load is dropped. */
	private int loads;
	private int next;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
		this.posId = posId;
	}

	public void setRefresh(int seconds) {
		refresh = seconds;
	}

	public void setShowClose(boolean show) {
		showClose = show;
		if (closeView != null) {
			closeView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		final int load = ++loads;
		final List<JSONObject> ads = Inventory.ads(posId);
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (load != loads) {
					return;
				}
				if (ads.isEmpty()) {
					if (listener != null) {
						listener.onNoAD(new AdError(5004, "no ad"));
					}
					return;
				}
				show(ads.get(next++ % ads.size()));
				if (listener != null) {
					listener.onADReceiv();
					listener.onADExposure();
				}
				if (refresh > 0) {
					Inventory.later(new Runnable() {
						@Override
						public void run() {
							if (load == loads && refresh > 0) {
								loadAD();
							}
						}
					}, refresh * 1000L);
				}
			}
		});
	}

	private void show(JSONObject ad) {
		removeAllViews();
		addView(Inventory.titleView(getContext(), ad), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		closeView = new TextView(getContext());
		closeView.setText("\u00d7");
		closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loads++;
				removeAllViews();
				closeView = null;
				if (listener != null) {
					listener.onADClosed();
				}
			}
		});
		addView(closeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}
}
