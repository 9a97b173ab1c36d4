package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import adstub.Inventory;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the loader of
 * self-rendered native ads that may be videos. loadAD(count) serves at most count of the slot's ads
 * from the stand-in inventory through onADLoaded; an empty or unknown slot gets onNoAD with code
 * 5004. The served NativeMediaADData report their exposure, clicks and video loading to this
 * listener.
 */
public class NativeMediaAD {
	private final String posId;
	private final NativeMediaADListener listener;

	public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
		this.posId = posId;
		this.listener = listener;
	}

	public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
	}

	public void loadAD(int count) {
		final List<JSONObject> ads = Inventory.ads(posId);
		final List<NativeMediaADData> served = new ArrayList<NativeMediaADData>();
		for (int i = 0; i < ads.size() && i < count; i++) {
			served.add(new StubAdData(ads.get(i), listener));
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

	public interface NativeMediaADListener {
		void onADLoaded(List<NativeMediaADData> list);

		void onNoAD(AdError error);

		void onADStatusChanged(NativeMediaADData data);

		void onADError(NativeMediaADData data, AdError error);

		void onADExposure(NativeMediaADData data);

		void onADClicked(NativeMediaADData data);

		void onADVideoLoaded(NativeMediaADData data);
	}
}
