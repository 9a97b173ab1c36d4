/*
 * Robolectric tests of ADShow's splash path. Each test passes a slot config to add, which
 * registers it as the "splash" medium and inits ADShow. It then attaches a container and a skip
 * view to the activity's content and requests a splash with the shared Heard listener. Assertions
 * compare Heard's string form, the order of listener events, against an expected list.
 */
package com.calvoria.ij;

import static com.calvoria.ij.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.view.AdNativeSplash;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {
	/**
	 * One listener serves every add in a test. add clears it, so each assertion sees only the
	 * latest splash's events.
	 */
	private final Heard heard = new Heard();
	private FrameLayout container;
	private TextView skip;

	@Before
	public void setUp() throws Exception {
		resetAds();
		// Slot ids absent from this inventory, such as "gone", are the tests' empty slots.
		inventory("s2", "Splash two", 1, "t2", "Tt two", 1, "n9", "Native nine", 1);
	}

	private ADShow.ADSplash add(JSONArray config) throws Exception {
		heard.clear();
		medium("splash", config);
		Activity activity = activity();
		ADShow.init("splash", activity);
		container = new FrameLayout(activity);
		skip = new TextView(activity);
		skip.setText("Skip");
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(skip);
		// The skip view is passed in too: platform two hides it and native splashes write their
		// countdown on it.
		ADShow.ADSplash splash = ADShow.getInstance().addSplash(activity, container, skip, 3000, heard);
		// The half-second idle lets callbacks posted for later run before the caller asserts.
		idle(0.5);
		return splash;
	}

	@Test
	public void platformOneSplashTicksDownAndDismisses() throws Exception {
		add(config(2, slots(slot(1, 1, "s2"))));
		assertEquals("[success, tick 5000]", heard.toString());
		assertTrue(texts(container).contains("Splash two"));
		// Five more seconds cover the ticks from 4000 down to 1000, and the dismissal after them.
		idle(5);
		assertEquals("[success, tick 5000, tick 4000, tick 3000, tick 2000, tick 1000, dismissed]", heard.toString());
	}

	@Test
	public void platformTwoSplashReportsClickAndItsEnd() throws Exception {
		add(config(2, slots(slot(2, 1, "t2"))));
		assertEquals("[success]", heard.toString());
		assertTrue(texts(container).contains("Tt two"));
		assertEquals(View.GONE, skip.getVisibility());
		container.getChildAt(0).performClick();
		idle(3);
		assertEquals("[success, clicked, dismissed]", heard.toString());
	}

	@Test
	public void nativeSplashOfEitherPlatformCountsDownOnTheSkipView() throws Exception {
		for (int platform = 1; platform <= 2; platform++) {
			// Each pass calls add again, so the log restarts at "[success]".
			add(config(9, slots(slot(platform, 1, "n9"))));
			assertEquals("[success]", heard.toString());
			assertTrue(container.getChildAt(0) instanceof AdNativeSplash);
			assertEquals("Skip 5", skip.getText().toString());
			idle(6);
			assertEquals("[success, dismissed]", heard.toString());
		}
		// skipped: dismissed at once, and only once
		add(config(9, slots(slot(1, 1, "n9"))));
		// Skipping must dismiss at once. The later six-second idle checks the countdown adds no
		// second dismissal.
		skip.performClick();
		idle(6);
		assertEquals("[success, dismissed]", heard.toString());
	}

	@Test
	public void anEmptySlotFallsBackToTheOtherPlatformOnce() throws Exception {
		// platform 1 picked: no native ad at 9, no splash id at 2, so platform 2 serves
		add(config(9, slots(slot(1, 1, "gone")), 2, slots(slot(2, 0, "t2"))));
		assertEquals("[success]", heard.toString());
		assertTrue(texts(container).contains("Tt two"));

		// platform 2 picked and empty: platform 1 serves
		add(config(2, slots(slot(2, 1, "gone2"), slot(1, 0, "s2"))));
		assertEquals("[success, tick 5000]", heard.toString());
		assertTrue(texts(container).contains("Splash two"));
		idle(6);

		// both empty: only the second platform's error reaches the app
		add(config(2, slots(slot(1, 1, "gone"))));
		// Both failures get time to arrive, yet exactly one error must be logged.
		idle(1);
		assertEquals("[error -1]", heard.toString());
	}

	@Test
	public void ratiosAlternateThePlatformByTheSplashCounter() throws Exception {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// The same config each time, so the alternating 2, 1, 2 comes from the count of
			// earlier splashes.
			add(config(2, slots(slot(2, 1, "t2"), slot(1, 1, "s2"))));
			shown.add(texts(container).contains("Tt two") ? "2" : "1");
		}
		assertEquals("[2, 1, 2]", shown.toString());
	}

	@Test
	public void nothingConfiguredGivesNoPlatform() throws Exception {
		// Even with nothing configured, a splash object is returned and the failure arrives only
		// through the listener.
		assertNotNull(add(new JSONArray()));
		assertEquals("[error -1]", heard.toString());
	}
}
