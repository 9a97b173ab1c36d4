package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import adstub.Inventory;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the loader of
 * template (express) native ads. loadAD(count) serves at most count of the slot's ads from the
 * stand-in inventory, each as a NativeExpressADView, through onADLoaded; an empty or unknown slot
 * gets onNoAD with code 5004. The views report rendering, exposure and closing to this listener.
 */
public class NativeExpressAD {
	private final Context context;
	private final String posId;
	private final NativeExpressADListener listener;

	public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
		this.context = context;
		this.posId = posId;
		this.listener = listener;
	}

	public void setVideoOption(VideoOption option) {
	}

	public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
	}

	public void loadAD(int count) {
		final List<JSONObject> ads = Inventory.ads(posId);
		Inventory.later(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (ads.isEmpty()) {
					listener.onNoAD(new AdError(5004, "no ad"));
					return;
				}
				List<NativeExpressADView> views = new ArrayList<NativeExpressADView>();
				for (int i = 0; i < ads.size() && i < count; i++) {
					views.add(new NativeExpressADView(context, ads.get(i), listener));
				}
				listener.onADLoaded(views);
			}
		});
	}

	public interface NativeExpressADListener {
		void onNoAD(AdError error);

		void onADLoaded(List<NativeExpressADView> list);

		void onRenderFail(NativeExpressADView view);

		void onRenderSuccess(NativeExpressADView view);

		void onADExposure(NativeExpressADView view);

		void onADClicked(NativeExpressADView view);

		void onADClosed(NativeExpressADView view);

		void onADLeftApplication(NativeExpressADView view);

		void onADOpenOverlay(NativeExpressADView view);

		void onADCloseOverlay(NativeExpressADView view);
	}
}
