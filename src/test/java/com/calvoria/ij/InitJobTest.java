/*
 * Tests ADShow.init end to end against AdTestSupport's server. The cases cover app ids and slot
 * ids read from the served config, a config stored under the medium code, a disabled medium, an
 * unreachable server, and the Device and Logs posts. The posts go out on background threads, so
 * awaitPrinted polls the server's printed lines instead of idling the looper.
 */
package com.calvoria.ij;

import static com.calvoria.ij.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.util.NSLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class InitJobTest {
	private final Heard heard = new Heard();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		resetAds();
		activity = activity();
	}

	@Test
	public void initAnswersFromTheServedConfigInitsPlatformTwoAndPostsTheDevice() throws Exception {
		write("initA.json", new JSONObject().put("Enabled", true).put("AppID", "gdt-A").put("AppID1", "tt-A").toString());
		// The group-3 slot has an empty Text. The asserts below show that a slot's Text serves as
		// the app id ("app-2" for group 0), and that an empty one falls back to the medium's AppID
		// ("gdt-A").
		write("initA.positions.json", config(0, slots(slot(2, 1, "ia2")), 3, slots(slot(1, 1, "ia3").put("Text", ""))).toString());
		inventory("ia2", "Init banner", 1);
		Field sdkAppId = TTAdSdk.class.getDeclaredField("appId");
		sdkAppId.setAccessible(true);
		sdkAppId.set(null, "");

		ADShow.init("initA", activity);
		ADShow ads = ADShow.getInstance();
		assertEquals("ia3", ads.getPOSID(activity, 3, "GroupIndex", 1));
		assertEquals("gdt-A", ads.getAppId(activity, 3, "GroupIndex", 1));
		assertEquals("app-2", ads.getAppId(activity, 0, "GroupIndex", 2));
		assertEquals("ia2", ads.getSlot(activity, 0, "GroupIndex", 2).getDescription());

		// the only slot is a platform-2 one: it loads only if init initialised that SDK
		FrameLayout container = new FrameLayout(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
		ads.addBanner(activity, container, false, heard);
		idle(1);
		assertEquals("[success]", heard.toString());
		assertTrue(texts(container).contains("Init banner"));
		// The Device post carries the medium code.
		awaitPrinted("Device", "\"MediumCode\":\"initA\"");
	}

	@Test
	public void storedConfigReadsBackOnlyUnderTheSameMedium() throws Exception {
		medium("initB", config(0, slots(slot(1, 1, "ib1"))));
		ADShow.init("initB", activity);

		// resetAds clears only in-memory state. With MediumCode set back, getPOSID must read the
		// slot from storage, and with another code it finds nothing and returns "".
		resetAds();
		ADShow.MediumCode = "initB";
		assertEquals("ib1", ADShow.getInstance().getPOSID(activity, 0, "GroupIndex", 1));

		resetAds();
		ADShow.MediumCode = "initOther";
		assertEquals("", ADShow.getInstance().getPOSID(activity, 0, "GroupIndex", 1));
	}

	@Test
	public void disabledMediumRefusesAdsAndClearsWhatWasStored() throws Exception {
		medium("initC", config(0, slots(slot(1, 1, "ic1"))));
		ADShow.init("initC", activity);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// After an enabled init the slot config is stored under "gdt_tt_".
		assertTrue(prefs.contains("gdt_tt_"));

		// The medium is served again as disabled. The second init must refuse later ads and delete
		// the stored app ids and config.
		write("initC.json", "{\"Enabled\":false}");
		ADShow.init("initC", activity);
		ADShow.getInstance().addBanner(activity, new FrameLayout(activity), false, heard);
		ADShow.getInstance().addRewardVideo(activity, heard);
		// Both refusals are heard at once with -9999, without idling.
		assertEquals("[error -9999, error -9999]", heard.toString());
		assertFalse(prefs.contains("APPID") || prefs.contains("APPID2") || prefs.contains("gdt_tt_"));
		assertEquals("", ADShow.getInstance().getPOSID(activity, 0, "GroupIndex", 1));
	}

	@Test
	public void withNoServerInitReturnsAndAdsReportNoPlatform() throws Exception {
		medium("initD", config(0, slots(slot(1, 1, "id1"))));
		// The server is down only during init and is restarted on the same PORT and folder,
		// because ApiService reads ij.api once for the whole run.
		AdServer.stop();
		try {
			ADShow.init("initD", activity);
		} finally {
			AdServer.start(PORT, DIR.getPath());
		}
		ADShow.getInstance().addBanner(activity, new FrameLayout(activity), false, heard);
		idle(1);
		// A failed init leaves no config, so the banner reports -1 as for an empty config.
		assertEquals("[error -1]", heard.toString());
	}

	@Test
	public void errorLogReachesTheServer() throws Exception {
		ADShow.MediumCode = "initE";
		String marker = "boom-" + System.nanoTime();
		// An error logged through NSLog is posted to the server's Logs path along with the current
		// MediumCode.
		NSLog.e("t", marker, new Exception("x"));
		String line = awaitPrinted("Logs", marker);
		assertTrue(line, line.contains("\"MediumCode\":\"initE\""));
	}

	/** Bounded poll: the Device and Logs posts go out on background threads. */
	private static String awaitPrinted(String path, String part) throws InterruptedException {
		// Bounded at 250 tries of 20 ms, about five seconds, before the test fails.
		for (int i = 0; i < 250; i++) {
			for (String line : printed(path)) {
				if (line.contains(part)) {
					return line;
				}
			}
			Thread.sleep(20);
		}
		fail(path + " never printed " + part + ": " + printed(path));
		// Never reached: fail throws an AssertionError.
		return null;
	}
}
