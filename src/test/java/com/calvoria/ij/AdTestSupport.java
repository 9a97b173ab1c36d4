package com.calvoria.ij;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

/**
 * Test helper: one ad server stand-in for the whole run (ApiService reads ij.api once), media and
 * inventories written to a scratch folder, and ADShow's process-wide state cleared between tests.
 */
public final class AdTestSupport {
	/** A listener of the app's kinds that records what it hears. */
	public static class Heard extends ArrayList<String> implements ADListener, ADRewardListener, ADSplashListener {
		public void onError(ADError error) { add("error " + error.getErrorCode()); }
		public void onSuccess() { add("success"); }
		public void onClose() { add("close"); }
		public void onReward() { add("reward"); }
		public void onDismissed() { add("dismissed"); }
		public void onTick(long millis) { add("tick " + millis); }
		public void onClicked() { add("clicked"); }
	}

	public static final File DIR;
	public static final int PORT;

	static {
		try {
			DIR = Files.createTempDirectory("ij-test").toFile();
			PORT = AdServer.start(0, DIR.getPath());
			System.setProperty("ij.api", "http://127.0.0.1:" + PORT + "/api/");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private AdTestSupport() {
	}

	/** A slot object of the slot config. */
	public static JSONObject slot(int type, int ratio, String slotId) throws Exception {
		return new JSONObject().put("Type", type).put("Ratio", ratio).put("Text", "app-" + type).put("Description", slotId);
	}

	/** A slot config: pairs of group and slots, all under the tag "GroupIndex". */
	public static JSONArray config(Object... groupsAndSlots) throws Exception {
		JSONArray config = new JSONArray();
		for (int i = 0; i < groupsAndSlots.length; i += 2) {
			JSONArray slots = new JSONArray();
			for (JSONObject s : (JSONObject[]) groupsAndSlots[i + 1]) {
				slots.put(s);
			}
			config.put(new JSONObject().put("PositionType", groupsAndSlots[i]).put("Data", new JSONObject().put("GroupIndex", slots)));
		}
		return config;
	}

	public static JSONObject[] slots(JSONObject... slots) {
		return slots;
	}

	/** Serves an enabled medium with both app ids and the slot config. */
	public static void medium(String code, JSONArray config) throws Exception {
		write(code + ".json", new JSONObject().put("Enabled", true).put("AppID", "app-1").put("AppID1", "app-2").toString());
		write(code + ".positions.json", config.toString());
	}

	/** The SDK stand-ins' inventory: slot id, title, pattern, ... one ad a slot (pattern 2: a 2 s video). */
	public static void inventory(Object... slotTitlePattern) throws Exception {
		JSONObject inventory = new JSONObject();
		for (int i = 0; i < slotTitlePattern.length; i += 3) {
			JSONObject ad = new JSONObject().put("title", slotTitlePattern[i + 1]).put("desc", "d").put("pattern", slotTitlePattern[i + 2])
					.put("duration", 2).put("images", new JSONArray().put("http://127.0.0.1:1/a.png"));
			inventory.put((String) slotTitlePattern[i], new JSONArray().put(ad));
		}
		File file = write("ads-" + System.nanoTime() + ".json", inventory.toString());
		System.setProperty("ij.stub.ads", file.getPath());
	}

	public static File write(String name, String text) throws Exception {
		File file = new File(DIR, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Clears what ADShow keeps for the process, as a new start of the app would. */
	public static void resetAds() throws Exception {
		set("adEnabled", true);
		set("positionCache", null);
		set("appId", "");
		set("appId2", "");
		ADShow.MediumCode = "";
	}

	private static void set(String name, Object value) throws Exception {
		Field field = ADShow.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A field of the object or of its superclasses, to reach the listener that an SDK stand-in holds. */
	public static Object field(Object owner, String name) throws Exception {
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	public static Activity activity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new FrameLayout(activity));
		return activity;
	}

	/** Lets the main looper run for the given seconds of simulated time. */
	public static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Lines the server printed that start with the given path (Device or Logs). */
	public static List<String> printed(String path) {
		List<String> lines = new ArrayList<String>();
		for (String line : AdServer.lines()) {
			if (line.startsWith(path + " ")) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** The texts of the TextViews in a view tree. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The TextView in a view tree that shows the text, or null. */
	public static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
