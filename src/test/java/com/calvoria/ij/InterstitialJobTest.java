/*
 * Robolectric tests of ADShow's interstitial formats, each built through add(), which configures
 * the "inter" medium, creates a fresh activity, initialises ADShow on it, adds an interstitial
 * with the recording listener and idles once so the load result is already in heard. Each test
 * then calls show(), showAsPopupWindow() or closeAd() and checks two things: where the served
 * title appears (the latest dialog's decor view or the activity's content view) and the exact
 * sequence of callbacks. The first argument of config picks the format under test: 12 native
 * dialog, 11 express full screen, 1 plain popup, 7 template.
 */
package com.calvoria.ij;

import static com.calvoria.ij.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;

import com.calvoria.ij.h.ADShow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialJobTest {
	/**
	 * Records listener callbacks; tests compare its toString() with an exact list, so any extra or
	 * repeated callback fails the test.
	 */
	private final Heard heard = new Heard();
	/**
	 * Replaced on every add(), so content() always looks at the activity of the most recent add.
	 */
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		resetAds();
		// Registers, for every test, the slot ids the configs refer to, each with the title its ad
		// displays; ids absent from this list ("gone", "gone2") have no ad.
		inventory("n12", "Native twelve", 1, "x11", "Express eleven", 1, "i1", "Plain one", 1, "t7", "Tt seven", 1, "tn12", "Tt native", 1);
	}

	/**
	 * The single idle after addInterstitial is what makes the "[success]" or error entry visible
	 * right after this returns.
	 */
	private ADShow.ADInterstitial add(JSONArray config, boolean fullScreen) throws Exception {
		medium("inter", config);
		activity = activity();
		ADShow.init("inter", activity);
		ADShow.ADInterstitial ad = ADShow.getInstance().addInterstitial(activity, fullScreen, heard);
		idle(1);
		return ad;
	}

	private View content() {
		return activity.findViewById(android.R.id.content);
	}

	/**
	 * Returns null both before any dialog exists and after the latest one is dismissed, so
	 * assertNull covers "not shown yet" as well as "closed".
	 */
	private static View dialogView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	@Test
	public void platformOneNativeInterstitialShowsInADialogAndCloses() throws Exception {
		ADShow.ADInterstitial ad = add(config(12, slots(slot(1, 1, "n12"))), false);
		assertEquals("[success]", heard.toString());
		// A native interstitial does not show itself on load; only show() opens the dialog.
		assertNull(dialogView());
		ad.show();
		assertTrue(texts(dialogView()).contains("Native twelve"));
		// A second show() on an ad that is already showing must leave the dialog up with the same
		// ad.
		ad.show();
		assertTrue("shown again", texts(dialogView()).contains("Native twelve"));
		find(dialogView(), "x").performClick();
		assertEquals("[success, close]", heard.toString());
		assertNull(dialogView());
	}

	@Test
	public void platformOneExpressInterstitialShowsItselfFullScreenUntilCloseAd() throws Exception {
		ADShow.ADInterstitial ad = add(config(11, slots(slot(1, 1, "x11"))), true);
		assertEquals("[success]", heard.toString());
		assertTrue(texts(dialogView()).contains("Express eleven"));
		ad.closeAd();
		assertNull(dialogView());
	}

	@Test
	public void platformOnePlainInterstitialShowsAsPopupWindow() throws Exception {
		ADShow.ADInterstitial ad = add(config(1, slots(slot(1, 1, "i1"))), false);
		assertEquals("[success]", heard.toString());
		ad.showAsPopupWindow();
		assertTrue(texts(content()).contains("Plain one"));
		// The popup's close control is found by its "×" text inside the content view, not in a
		// dialog.
		find(content(), "\u00d7").performClick();
		assertEquals("[success, close]", heard.toString());
		assertFalse(texts(content()).contains("Plain one"));
	}

	@Test
	public void platformTwoTemplateInterstitialShowsAndCloses() throws Exception {
		ADShow.ADInterstitial ad = add(config(7, slots(slot(2, 1, "t7"))), false);
		assertEquals("[success]", heard.toString());
		ad.show();
		// Platform 2's template needs one more idle before its view is in the content; platform
		// 1's popup is already there once showAsPopupWindow() returns.
		idle(1);
		assertTrue(texts(content()).contains("Tt seven"));
		find(content(), "关闭").performClick();
		assertEquals("[success, close]", heard.toString());
		assertFalse(texts(content()).contains("Tt seven"));
	}

	@Test
	public void platformTwoNativeInterstitialShowsInADialog() throws Exception {
		ADShow.ADInterstitial ad = add(config(12, slots(slot(2, 1, "tn12"))), false);
		assertEquals("[success]", heard.toString());
		ad.show();
		idle(1);
		assertTrue(texts(dialogView()).contains("Tt native"));
		ad.show();
		idle(1);
		assertTrue("shown again", texts(dialogView()).contains("Tt native"));
		// Closing reports exactly one close and removes the dialog.
		find(dialogView(), "x").performClick();
		assertEquals("[success, close]", heard.toString());
		// After close the ad is used up: a further show() brings up no dialog.
		ad.show();
		idle(1);
		assertNull("nothing left to show after close", dialogView());
	}

	@Test
	public void anEmptySlotFallsThroughPlatformOneToPlatformTwoAndBack() throws Exception {
		// platform 1 picked: native 12 has no ad, nothing at 11 or 7/1, so platform 2 serves
		ADShow.ADInterstitial ad = add(config(12, slots(slot(1, 1, "gone"), slot(2, 0, "gone2")), 7, slots(slot(2, 0, "t7"))), false);
		assertEquals("[success]", heard.toString());
		ad.show();
		idle(1);
		assertTrue(texts(content()).contains("Tt seven"));

		// platform 2 picked and empty: platform 1 serves
		heard.clear();
		// Ratio 1 on platform 2 and 0 on platform 1, so platform 2 is picked first; its empty slot
		// hands over to platform 1's "i1".
		ad = add(config(7, slots(slot(2, 1, "gone2"), slot(1, 0, "i1"))), false);
		assertEquals("[success]", heard.toString());
		ad.show();
		assertTrue(texts(content()).contains("Plain one"));

		// both empty: the error of the second platform reaches the app once
		heard.clear();
		add(config(7, slots(slot(1, 1, "gone"))), false);
		// Five seconds give any retry or fallback time to report; the exact string then proves the
		// error came only once.
		idle(5);
		assertEquals("[error 20001]", heard.toString());
	}

	@Test
	public void ratiosAlternateThePlatformByACounterPerTag() throws Exception {
		// The same two slots, one per platform at ratio 1:1, are served under both tags, so only
		// the tag's counter can make the choices differ.
		JSONArray both = new JSONArray().put(slot(1, 1, "i1")).put(slot(2, 1, "t7"));
		medium("inter", new JSONArray().put(new JSONObject().put("PositionType", 7).put("Data", new JSONObject().put("A", both).put("B", both))));
		activity = activity();
		ADShow.init("inter", activity);
		List<String> shown = new ArrayList<String>();
		for (String tag : new String[] { "A", "A", "B", "A" }) {
			ADShow.ADInterstitial ad = ADShow.getInstance().addInterstitial(activity, false, tag, heard);
			idle(1);
			ad.show();
			idle(1);
			shown.add(texts(content()).contains("Tt seven") ? "2" : "1");
			// The template may outlive closeAd(); clicking its close label clears it, otherwise
			// the next round would find the old "Tt seven" and misreport the platform.
			ad.closeAd();
			if (find(content(), "关闭") != null) {
				find(content(), "关闭").performClick();
			}
		}
		// Tag A alternates 1, 2, 1 over its three adds while tag B's single add starts again at
		// platform 1, which shows each tag keeps its own counter.
		assertEquals("[1, 2, 1, 1]", shown.toString());
		// After three adds on A and one on B, the stored counts are 4 and 2.
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(activity).getInt("ij_interstitial_times_A", 0));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("ij_interstitial_times_B", 0));
	}

	@Test
	public void nothingConfiguredGivesNoPlatform() throws Exception {
		// With no slot configuration at all, add still returns an ad object and reports error -1
		// in place of a load.
		assertNotNull(add(new JSONArray(), false));
		assertEquals("[error -1]", heard.toString());
	}
}
