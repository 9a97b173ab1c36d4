/*
 * Robolectric tests of the preloaded reward video from adPreVideo. load() sets up a medium by
 * code, initialises ADShow, creates the ad, checks that nothing loads before loadAd, then calls
 * loadAd and idles for the given number of seconds. showPlayedBySdk and showInVideoScreen cover
 * the two ways a loaded ad is shown: either the SDK plays it with no activity started, or a
 * platform-1 native video starts a video screen that the test builds from the captured intent. In
 * these configs group 8 holds the reward slots and group 4 the native slots.
 */
package com.calvoria.ij;

import static com.calvoria.ij.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.view.AdVideoActivity;
import com.calvoria.ij.h.view.AdVideoLandscapeActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Pre-loaded reward video (adPreVideo), the video screen, fallback and errors. */
@RunWith(RobolectricTestRunner.class)
public class PreVideoJobTest {
	/**
	 * Records callbacks; each test compares the full list.
	 */
	private final Heard heard = new Heard();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		resetAds();
		activity = activity();
	}

	/**
	 * The seconds argument lets fallback tests wait through retries before the show helpers check
	 * for exactly one success.
	 */
	private ADShow.ADRewardNative load(String code, JSONArray config, double seconds) throws Exception {
		medium(code, config);
		ADShow.init(code, activity);
		ADShow.ADRewardNative ad = ADShow.getInstance().adPreVideo(activity, heard);
		idle(1);
		assertEquals("nothing loads before loadAd", "[]", heard.toString());
		ad.loadAd();
		idle(seconds);
		return ad;
	}

	/** Shows a loaded ad that the SDK plays itself: reward and close, no video screen. */
	private void showPlayedBySdk(ADShow.ADRewardNative ad) {
		assertEquals("[success]", heard.toString());
		// A loaded ad must carry an expiry time.
		assertNotNull(ad.getExpireTimestamp());
		assertTrue(ad.showAd());
		idle(3);
		assertEquals("[success, reward, close]", heard.toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Shows a loaded platform-1 native video: the video screen plays it, rewards, and closes. */
	private Intent showInVideoScreen(ADShow.ADRewardNative ad, String title) {
		assertEquals("[success]", heard.toString());
		assertNotNull(ad.getExpireTimestamp());
		assertTrue(ad.showAd());
		// The intent is taken from the shadow because Robolectric does not start the screen by
		// itself; the test builds it with that intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
		assertTrue(texts(screen.getWindow().getDecorView()).contains(title));
		idle(3);
		// The reward arrives while the screen is still open; close follows only when it finishes.
		assertEquals("[success, reward]", heard.toString());
		screen.finish();
		idle(1);
		assertEquals("[success, reward, close]", heard.toString());
		// The intent's "key" extra names an entry in ADShow that must be gone once the screen has
		// closed.
		assertNull("entry removed", ADShow.getInstance().getExtra(intent.getStringExtra("key")));
		return intent;
	}

	@Test
	public void platformOneNativeVideoPlaysInTheVideoScreen() throws Exception {
		inventory("n1", "Native video", 2);
		Intent intent = showInVideoScreen(load("pvn", config(4, slots(slot(1, 1, "n1"))), 1), "Native video");
		assertEquals(AdVideoActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void platformOneRewardVideo() throws Exception {
		inventory("r1", "Reward one", 2, "n1", "Native video", 2);
		// The native slot in group 4 stays unused because the reward slot serves.
		showPlayedBySdk(load("pvr1", config(8, slots(slot(1, 1, "r1")), 4, slots(slot(1, 1, "n1"))), 1));
	}

	@Test
	public void platformTwoRewardVideo() throws Exception {
		inventory("r2", "Reward two", 2);
		showPlayedBySdk(load("pvr2", config(8, slots(slot(2, 1, "r2"))), 1));

		// a reward that fails its verification is not granted
		heard.clear();
		resetAds();
		// This ad's "verified": false must show and close without a reward.
		System.setProperty("ij.stub.ads", write("unverified.json", "{\"r2\":[{\"title\":\"two\",\"duration\":1,\"verified\":false}]}").getPath());
		ADShow.ADRewardNative ad = load("pvr2", config(8, slots(slot(2, 1, "r2"))), 1);
		assertTrue(ad.showAd());
		idle(3);
		assertEquals("[success, close]", heard.toString());
	}

	/** A reward slot without an ad: three tries 20 s apart, then the native slot of the same platform. */
	@Test
	public void rewardSlotWithoutAdFallsBackToTheNativeSlot() throws Exception {
		inventory("n1", "Native video", 2, "n2", "Full screen", 2);
		// After 39 seconds the retries of the missing reward slot have not run out, so nothing has
		// been heard yet.
		ADShow.ADRewardNative ad = load("pvw1", config(8, slots(slot(1, 1, "missing")), 4, slots(slot(1, 1, "n1"))), 39);
		assertEquals("[]", heard.toString());
		// Two more seconds pass the third try at 40 s, and the native slot's success is reported.
		idle(2);
		showInVideoScreen(ad, "Native video");

		heard.clear();
		resetAds();
		// Platform 2's native slot is played by the SDK, so this case ends with no video screen.
		showPlayedBySdk(load("pvw2", config(8, slots(slot(2, 1, "missing")), 4, slots(slot(2, 1, "n2"))), 41));
	}

	@Test
	public void fallsBackToTheOtherPlatform() throws Exception {
		inventory("r1", "Reward one", 2, "r2", "Reward two", 2);
		// Ratio 0 keeps platform 2 from being picked first; it serves only as the fallback.
		showPlayedBySdk(load("pvx1", config(8, slots(slot(1, 1, "missing"), slot(2, 0, "r2"))), 41));

		// platform 2 with a reward slot only: its retries must end in the fallback
		heard.clear();
		resetAds();
		showPlayedBySdk(load("pvx2", config(8, slots(slot(2, 1, "missing"), slot(1, 0, "r1"))), 41));
	}

	@Test
	public void errorsReachTheListenerOnce() throws Exception {
		inventory("r1", "Reward one", 2);
		// 100 seconds cover the retries on both platforms, after which exactly one error is
		// reported.
		ADShow.ADRewardNative ad = load("pverr", config(8, slots(slot(1, 1, "m1"), slot(2, 1, "m2"))), 100);
		assertEquals("both platforms without an ad", "[error 20001]", heard.toString());
		assertFalse(ad.showAd());
		// A failed load leaves no expiry time.
		assertNull(ad.getExpireTimestamp());

		heard.clear();
		resetAds();
		medium("pvempty", new JSONArray());
		ADShow.init("pvempty", activity);
		// Without slot configuration the error comes back during adPreVideo itself, before any
		// idle.
		ADShow.getInstance().adPreVideo(activity, heard);
		assertEquals("no slot config: no platform", "[error -1]", heard.toString());
	}

	/** The native slot's Orientation picks the screen: 2 is landscape, whatever the app's screen. */
	@Test
	public void nativeSlotOrientationPicksTheScreen() throws Exception {
		inventory("n1", "Native video", 2);
		ADShow.ADRewardNative ad = load("pvo", config(4, slots(slot(1, 1, "n1").put("Orientation", 2))), 1);
		assertTrue(ad.showAd());
		assertEquals(AdVideoLandscapeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Ratio 1:1 with the counter in preferences: each loadAd picks again, platforms 1, 2, 1. */
	@Test
	public void picksPlatformsByRatioOnEachLoad() throws Exception {
		inventory("n1", "Native video", 2, "n2", "Full screen", 2);
		// With the ratio at 1:1 and both slots filled, a started activity means platform 1's
		// native video and none means platform 2's SDK-played ad.
		ADShow.ADRewardNative ad = load("pvratio", config(4, slots(slot(1, 1, "n1"), slot(2, 1, "n2"))), 1);
		StringBuilder picked = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				ad.loadAd();
				idle(1);
			}
			assertTrue(ad.showAd());
			picked.append(shadowOf(activity).getNextStartedActivity() != null ? 1 : 2);
			// The shown ad must finish playing before the next loadAd picks again.
			idle(3);
		}
		assertEquals("121", picked.toString());
	}
}
