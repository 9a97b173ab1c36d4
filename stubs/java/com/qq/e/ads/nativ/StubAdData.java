/*
 * Reads each getter live from the JSON ad. Video playback is tracked by the plays counter: play,
 * stop and destroy each increment it, and the ready, start and completion callbacks that play
 * schedules run only if the count still matches. For example, play sets plays to 1, then stop sets
 * it to 2, so that first play's pending callbacks all do nothing.
 */
package com.qq.e.ads.nativ;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import adstub.Inventory;
import com.qq.e.comm.constants.AdPatternType;

/**
 * Stand-in support, not part of the SDK's surface: the native ad data that NativeAD,
 * NativeMediaAD and NativeExpressADView serve, read from one inventory ad (title, desc, icon,
 * image, images, pattern, app, duration in seconds). The media listener is null where the ad came
 * from NativeAD or a template view, whose listeners have no such events.
 */
class StubAdData implements NativeMediaADData {
	private final JSONObject ad;
	private final NativeMediaAD.NativeMediaADListener adListener;
	private MediaListener mediaListener;
	private boolean playing;
	/** Counts plays and stops; the completion of an older play is dropped. */
	private int plays;

	StubAdData(JSONObject ad, NativeMediaAD.NativeMediaADListener adListener) {
		this.ad = ad;
		this.adListener = adListener;
	}

	@Override
	public String getTitle() {
		return ad.optString("title");
	}

	@Override
	public String getDesc() {
		return ad.optString("desc");
	}

	@Override
	public String getIconUrl() {
		return ad.optString("icon");
	}

	@Override
	public String getImgUrl() {
		return ad.optString("image");
	}

	@Override
	public List<String> getImgList() {
		List<String> images = new ArrayList<String>();
		JSONArray list = ad.optJSONArray("images");
		for (int i = 0; list != null && i < list.length(); i++) {
			images.add(list.optString(i));
		}
		return images;
	}

	@Override
	public int getAdPatternType() {
		return ad.optInt("pattern");
	}

	@Override
	public boolean isAPP() {
		return ad.optBoolean("app");
	}

	@Override
	public int getAPPStatus() {
		return 0;
	}

	@Override
	public int getProgress() {
		return 0;
	}

	@Override
	public boolean isVideoAD() {
		return getAdPatternType() == AdPatternType.NATIVE_VIDEO;
	}

	@Override
	public void onExposured(View view) {
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onADExposure(StubAdData.this);
				}
			}
		});
	}

	@Override
	public void onClicked(View view) {
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onADClicked(StubAdData.this);
				}
			}
		});
	}

	@Override
	public void preLoadVideo() {
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onADVideoLoaded(StubAdData.this);
				}
			}
		});
	}

	@Override
	public void bindView(MediaView mediaView, boolean enableDetail) {
		mediaView.removeAllViews();
		mediaView.addView(Inventory.titleView(mediaView.getContext(), ad), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setMediaListener(MediaListener listener) {
		mediaListener = listener;
	}

	@Override
	public void play() {
		if (!isVideoAD() || playing) {
			return;
		}
		playing = true;
		final int play = ++plays;
		final long millis = ad.optInt("duration") * 1000L;
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (play == plays && mediaListener != null) {
					mediaListener.onVideoReady(millis);
					mediaListener.onVideoStart();
				}
			}
		});
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (play != plays) {
					return;
				}
				playing = false;
				if (mediaListener != null) {
					mediaListener.onVideoComplete();
				}
			}
		}, millis);
	}

	@Override
	public void stop() {
		if (!playing) {
			return;
		}
		playing = false;
		plays++;
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (mediaListener != null) {
					mediaListener.onVideoPause();
				}
			}
		});
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void setVolumeOn(boolean volumeOn) {
	}

	@Override
	public void onScroll(int position, View view) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void destroy() {
		playing = false;
		plays++;
	}
}
