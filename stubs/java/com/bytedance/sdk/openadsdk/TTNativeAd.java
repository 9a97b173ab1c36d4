package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import adstub.Inventory;

/**
 * Stand-in of the platform 2 SDK's native ad data, written from this project's calls only (not
 * the SDK): the fields of one inventory ad. The caller renders it; registering its views reports
 * the show later and the clicks on them.
 */
public final class TTNativeAd {
	private static Bitmap adLogo;

	private final JSONObject ad;

	TTNativeAd(JSONObject ad) {
		this.ad = ad;
	}

	public String getTitle() {
		return ad.optString("title");
	}

	public String getDescription() {
		return ad.optString("desc");
	}

	/** The icon, or null where the ad has none. */
	public TTImage getIcon() {
		String icon = ad.optString("icon");
		return icon.length() > 0 ? new TTImage(icon) : null;
	}

	/** The ad's "images", or its single "image" where it has no list. */
	public List<TTImage> getImageList() {
		List<TTImage> images = new ArrayList<TTImage>();
		JSONArray urls = ad.optJSONArray("images");
		for (int i = 0; urls != null && i < urls.length(); i++) {
			images.add(new TTImage(urls.optString(i)));
		}
		if (images.isEmpty() && ad.optString("image").length() > 0) {
			images.add(new TTImage(ad.optString("image")));
		}
		return images;
	}

	/** The ad's "pattern". */
	public int getImageMode() {
		return ad.optInt("pattern");
	}

	public int getInteractionType() {
		return TTAdNative.interactionType(ad);
	}

	/** A plain grey mark in place of the SDK's ad logo. */
	public Bitmap getAdLogo() {
		if (adLogo == null) {
			adLogo = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
			adLogo.eraseColor(Color.GRAY);
		}
		return adLogo;
	}

	/** No effect: the stand-in downloads nothing. */
	public void setActivityForDownloadApp(Activity activity) {
	}

	/** No effect: the stand-in downloads nothing. */
	public void setDownloadListener(TTAppDownloadListener listener) {
	}

	public void registerViewForInteraction(ViewGroup container, final List<View> clickViews,
			List<View> creativeViews, final AdInteractionListener listener) {
		if (listener == null) {
			return;
		}
		for (View view : clickViews) {
			view.setOnClickListener(v -> listener.onAdClicked(v, this));
		}
		for (View view : creativeViews) {
			if (!clickViews.contains(view)) {
				view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
			}
		}
		Inventory.later(() -> listener.onAdShow(this));
	}

	public interface AdInteractionListener {
		void onAdClicked(View view, TTNativeAd ad);

		void onAdCreativeClick(View view, TTNativeAd ad);

		void onAdShow(TTNativeAd ad);
	}
}
