package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import adstub.Inventory;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: one template
 * (express) native ad as a view that shows the served ad's title and a close button. render reports
 * later onRenderSuccess and onADExposure; a video ad (pattern type 2) with a media listener then
 * plays through (onVideoInit, onVideoLoading, onVideoReady with its length in ms, onVideoStart, and
 * onVideoComplete after that length). The close button calls onADClosed. After destroy nothing more
 * is reported.
 */
public class NativeExpressADView extends FrameLayout {
	private final StubAdData data;
	private final long videoMillis;
	private final NativeExpressAD.NativeExpressADListener listener;
	private NativeExpressMediaListener mediaListener;
	private ADSize adSize;
	private boolean destroyed;

	NativeExpressADView(Context context, JSONObject ad, NativeExpressAD.NativeExpressADListener listener) {
		super(context);
		this.data = new StubAdData(ad, null);
		this.videoMillis = ad.optInt("duration") * 1000L;
		this.listener = listener;
		addView(Inventory.titleView(context, ad), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView close = new TextView(context);
		close.setText("\u00d7");
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!destroyed && NativeExpressADView.this.listener != null) {
					NativeExpressADView.this.listener.onADClosed(NativeExpressADView.this);
				}
			}
		});
		addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}

	public NativeADDataRef getBoundData() {
		return data;
	}

	public void setMediaListener(NativeExpressMediaListener listener) {
		mediaListener = listener;
	}

	public void setAdSize(ADSize size) {
		adSize = size;
	}

	public void render() {
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				if (listener != null) {
					listener.onRenderSuccess(NativeExpressADView.this);
					listener.onADExposure(NativeExpressADView.this);
				}
				if (data.isVideoAD() && mediaListener != null) {
					mediaListener.onVideoInit(NativeExpressADView.this);
					mediaListener.onVideoLoading(NativeExpressADView.this);
					mediaListener.onVideoReady(NativeExpressADView.this, videoMillis);
					mediaListener.onVideoStart(NativeExpressADView.this);
					Inventory.later(new Runnable() {
						@Override
						public void run() {
							if (!destroyed && mediaListener != null) {
								mediaListener.onVideoComplete(NativeExpressADView.this);
							}
						}
					}, videoMillis);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
