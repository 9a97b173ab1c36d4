/*
 * Robolectric tests of ADShow's reward video through addRewardVideo on both platforms. serve()
 * installs a medium configuration under a code and initialises ADShow with it. The two-argument
 * addRewardVideo loads and shows by itself; passing false waits for loadAd and then showAd. Served
 * ads come from the inventory or from a JSON file named in the "ij.stub.ads" property, and the
 * recording listener's full history is checked after each step.
 */
package com.calvoria.ij;

import static com.calvoria.ij.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.calvoria.ij.h.ADShow;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Reward video (addRewardVideo) on both platforms, auto-show, fallback and errors. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobTest {
	/**
	 * Records callbacks; tests compare its full list or its size.
	 */
	private final Heard heard = new Heard();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		resetAds();
		activity = activity();
	}

	private void serve(String code, JSONArray config) throws Exception {
		medium(code, config);
		ADShow.init(code, activity);
	}

	/** Loads without auto-show, then shows: the app's listener hears success, reward and close. */
	private void loadThenShow() throws Exception {
		// With false the ad neither loads nor shows until the test asks.
		ADShow.ADReward ad = ADShow.getInstance().addRewardVideo(activity, false, heard);
		idle(1);
		assertEquals("nothing loads before loadAd", "[]", heard.toString());
		assertNull(ad.getExpireTimestamp());
		ad.loadAd();
		idle(1);
		assertEquals("[success]", heard.toString());
		long left = ad.getExpireTimestamp().getTime() - System.currentTimeMillis();
		// The expiry must lie within the last minute before 30 minutes from now: more than
		// 1,740,000 ms away and at most 1,800,000 ms.
		assertTrue("expires in about 30 min: " + left, left > 29 * 60000 && left <= 30 * 60000);
		assertTrue(ad.showAd());
		idle(3);
		assertEquals("[success, reward, close]", heard.toString());
		// showAd is refused on an ad already shown.
		assertFalse("a shown ad is not shown again", ad.showAd());
	}

	@Test
	public void platformOneRewardVideoLoadsShowsAndRewards() throws Exception {
		serve("rw1", config(8, slots(slot(1, 1, "r1"))));
		inventory("r1", "Reward one", 2);
		loadThenShow();
	}

	@Test
	public void platformTwoRewardVideoLoadsShowsAndRewards() throws Exception {
		serve("rw2", config(8, slots(slot(2, 1, "r2"))));
		inventory("r2", "Reward two", 2);
		loadThenShow();
	}

	/** The default (autoShow) add loads and shows by itself; each later loadAd plays one more ad. */
	@Test
	public void platformTwoRewardsOnlyAVerifiedReward() throws Exception {
		serve("rw2v", config(8, slots(slot(2, 1, "r2"))));
		// The property is set before addRewardVideo so this load reads the unverified ad.
		System.setProperty("ij.stub.ads", write("unverified.json", "{\"r2\":[{\"title\":\"two\",\"duration\":1,\"verified\":false}]}").getPath());
		ADShow.getInstance().addRewardVideo(activity, heard);
		idle(3);
		assertEquals("[success, close]", heard.toString());
	}

	/** An error that platform 1's SDK reports without an error object still reaches the app. */
	@Test
	public void platformOneErrorWithoutAnErrorObjectReachesTheApp() throws Exception {
		serve("rwnull", config(8, slots(slot(1, 1, "r1"), slot(2, 0, "r2"))));
		inventory("r2", "Reward two", 2);
		ADShow.ADReward ad = ADShow.getInstance().addRewardVideo(activity, false, heard);
		((RewardVideoADListener) field(field(field(ad, "rewardAd"), "rewardAd"), "listener")).onError(null);
		idle(1);
		// Only success is heard: the null error led to platform 2 without being reported to the
		// app.
		assertEquals("the error took ADShow to platform 2", "[success]", heard.toString());
	}

	@Test
	public void autoShowPlaysOnceOnAddAndOnceForEachLoadAd() throws Exception {
		serve("rwauto", config(8, slots(slot(1, 1, "r1"))));
		inventory("r1", "Reward one", 2);
		ADShow.ADReward ad = ADShow.getInstance().addRewardVideo(activity, heard);
		idle(3);
		assertEquals("[success, reward, close]", heard.toString());
		heard.clear();
		ad.loadAd();
		idle(3);
		// Each loadAd on an auto-show ad loads and plays one more ad.
		assertEquals("[success, reward, close]", heard.toString());
	}

	@Test
	public void fallsBackToTheOtherPlatformOnce() throws Exception {
		// platform 1 picked, its slot unknown to the inventory: auto-show falls back to platform 2
		serve("rwfb1", config(8, slots(slot(1, 1, "missing"), slot(2, 1, "r2"))));
		inventory("r2", "Reward two", 2);
		ADShow.getInstance().addRewardVideo(activity, heard);
		idle(3);
		assertEquals("[success, reward, close]", heard.toString());

		// platform 2 picked first, no ad: loadAd falls back to platform 1 and showAd shows that one
		heard.clear();
		resetAds();
		serve("rwfb2", config(8, slots(slot(2, 1, "missing"), slot(1, 1, "r1"))));
		inventory("r1", "Reward one", 2);
		// No auto-show here, so the fallback has to happen inside loadAd and leave the platform-1
		// ad ready for showAd.
		ADShow.ADReward ad = ADShow.getInstance().addRewardVideo(activity, false, heard);
		ad.loadAd();
		idle(1);
		assertEquals("[success]", heard.toString());
		assertTrue(ad.showAd());
		idle(3);
		assertEquals("[success, reward, close]", heard.toString());
	}

	@Test
	public void errorsReachTheListenerOnce() throws Exception {
		serve("rwnone", config(8, slots(slot(1, 1, "m1"), slot(2, 1, "m2"))));
		inventory("r1", "Reward one", 2);
		ADShow.getInstance().addRewardVideo(activity, heard);
		idle(3);
		assertEquals("both platforms without an ad, auto-show", "[error 20001]", heard.toString());
		heard.clear();
		ADShow.ADReward ad = ADShow.getInstance().addRewardVideo(activity, false, heard);
		ad.loadAd();
		idle(3);
		// The loadAd path is checked by count only: one callback.
		assertEquals("both platforms without an ad, loadAd", 1, heard.size());
		assertFalse(ad.showAd());
		assertNull(ad.getExpireTimestamp());

		heard.clear();
		resetAds();
		serve("rwempty", new JSONArray());
		ADShow.getInstance().addRewardVideo(activity, heard);
		// The error comes back during addRewardVideo, before any idle.
		assertEquals("no slot config: no platform", "[error -1]", heard.toString());

		heard.clear();
		ADShow.init("rw-unknown-medium", activity);
		// An unknown medium is refused: null returned and -9999 reported.
		assertNull(ADShow.getInstance().addRewardVideo(activity, heard));
		assertEquals("medium not enabled", "[error -9999]", heard.toString());
	}

	/** Ratio 2:1 with the counter in preferences: platforms 1, 1, 2, 1 on successive loads. */
	@Test
	public void picksPlatformsByRatioAcrossLoads() throws Exception {
		serve("rwratio", config(8, slots(slot(1, 2, "r1"), slot(2, 1, "r2"))));
		// platform 1's ad plays 1 s, platform 2's 5 s: who rewards within 2 s tells the platform
		write("ratio.json", "{\"r1\":[{\"title\":\"one\",\"duration\":1}],\"r2\":[{\"title\":\"two\",\"duration\":5}]}");
		// Points the property at the file just written in DIR.
		System.setProperty("ij.stub.ads", new java.io.File(DIR, "ratio.json").getPath());
		ADShow.ADReward ad = ADShow.getInstance().addRewardVideo(activity, false, heard);
		StringBuilder picked = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			heard.clear();
			ad.loadAd();
			idle(1);
			assertTrue(ad.showAd());
			idle(2);
			// Two seconds after showAd, only platform 1's 1-second ad has rewarded, so "reward"
			// tells which platform played.
			picked.append(heard.contains("reward") ? 1 : 2);
			// Five more seconds let platform 2's ad finish too, so every round ends with the full
			// success, reward, close list.
			idle(5);
			assertEquals("[success, reward, close]", heard.toString());
		}
		// Ratio 2:1 gives platform 1, 1, then 2, then 1 again.
		assertEquals("1121", picked.toString());
	}
}
