package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import adstub.Inventory;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the loader of
 * self-rendered native ads. loadAD(count) serves at most count of the slot's ads from the stand-in
 * inventory through onADLoaded; an empty or unknown slot gets onNoAD with code 5004.
 */
public class NativeAD {
	private final String posId;
	private final NativeAdListener listener;

	public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
		this.posId = posId;
		this.listener = listener;
	}

	public void loadAD(int count) {
		final List<JSONObject> ads = Inventory.ads(posId);
		final List<NativeADDataRef> served = new ArrayList<NativeADDataRef>();
		for (int i = 0; i < ads.size() && i < count; i++) {
			served.add(new StubAdData(ads.get(i), null));
		}
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (served.isEmpty()) {
					listener.onNoAD(new AdError(5004, "no ad"));
				} else {
					listener.onADLoaded(served);
				}
			}
		});
	}

	public interface NativeAdListener {
		void onADLoaded(List<NativeADDataRef> list);

		void onNoAD(AdError error);

		void onADStatusChanged(NativeADDataRef data);

		void onADError(NativeADDataRef data, AdError error);
	}
}
