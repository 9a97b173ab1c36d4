package adstub;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in support, not part of any SDK: the ad inventory that both ad SDK stand-ins (com.qq.e and
 * com.bytedance) serve from. The inventory is a JSON object keyed by slot id; each value is the list
 * of ads that slot serves, each ad an object with the keys "title", "desc", "icon", "image",
 * "images" (array of URLs), "pattern" (ad pattern type), "app" (whether it is an app),
 * "duration" (video length in seconds) and "verified" (false: platform 2's reward video fails its
 * reward verification). The file is the setting ij.stub.ads, by default
 * stubs/ads.json, and it is read anew on each load.
 */
public final class Inventory {
	private Inventory() {
	}

	public static String path() {
		return System.getProperty("ij.stub.ads", "stubs/ads.json");
	}

	/**
	 * The ads that a slot serves, or an empty list where the slot id is empty, absent from the
	 * inventory or the inventory can't be read.
	 */
	public static List<JSONObject> ads(String slotId) {
		List<JSONObject> ads = new ArrayList<JSONObject>();
		if (slotId == null || slotId.length() == 0) {
			return ads;
		}
		try {
			File file = new File(path());
			JSONObject inventory = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONArray list = inventory.optJSONArray(slotId);
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject ad = list.optJSONObject(i);
				if (ad != null) {
					ads.add(ad);
				}
			}
		} catch (Exception e) {
			System.err.println("ad inventory " + path() + ": " + e);
		}
		return ads;
	}

	/** Runs the callback later on the main thread, never inside the call that asked. */
	public static void later(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	/** Runs the callback on the main thread after the delay. */
	public static void later(Runnable callback, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(callback, delayMillis);
	}

	/** A plain view that shows the served ad's title. */
	public static TextView titleView(Context context, JSONObject ad) {
		TextView view = new TextView(context);
		view.setText(ad.optString("title"));
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.DKGRAY);
		view.setGravity(Gravity.CENTER);
		return view;
	}
}
