package com.calvoria.ij;

import static com.calvoria.ij.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.BannerPosition;
import com.calvoria.ij.h.view.AdNativeBanner;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {
	/**
	 * Records each callback as a word in order; the assertions compare its list toString, e.g.
	 * "[success, close]".
	 */
	private final Heard heard = new Heard();

	@Before
	public void setUp() throws Exception {
		resetAds();
	}

	@Test
	public void platformOneBannerShowsTheServedTitle() throws Exception {
		medium("banner1", config(0, slots(slot(1, 1, "b1"))));
		inventory("b1", "Banner one", 1);
		Activity activity = activity();
		ADShow.init("banner1", activity);
		FrameLayout container = new FrameLayout(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
		ADShow.getInstance().addBanner(activity, container, true, heard);
		idle(1);
		assertEquals("[success]", heard.toString());
		// isShown is true only when the view and all its ancestors are visible and attached, so
		// this checks the banner really appears.
		assertTrue(find(container, "Banner one").isShown());

		// with false the banner loads hidden, and shows only once the app asks for it
		FrameLayout hidden = new FrameLayout(activity);
		content(activity).addView(hidden);
		// The returned ADBanner is the handle the app uses later to show, style or remove the
		// banner.
		ADShow.ADBanner banner = ADShow.getInstance().addBanner(activity, hidden, false, heard);
		idle(1);
		assertEquals("[success, success]", heard.toString());
		assertFalse(find(hidden, "Banner one").isShown());
		banner.setVisible(true);
		assertTrue(find(hidden, "Banner one").isShown());
	}

	private Activity init(JSONArray config) throws Exception {
		medium("banner", config);
		// One pattern-1 ad for each slot id the tests use; a slot id missing from this list, such
		// as "gone", has no ad to load.
		inventory("b0", "Banner zero", 1, "n10", "Native ten", 1, "t0", "Tt zero", 1, "t10", "Tt ten", 1);
		Activity activity = activity();
		ADShow.init("banner", activity);
		return activity;
	}

	private static ViewGroup content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	@Test
	public void platformOneNativeBannerByViewIdTakesStylesVisibilityAndRemoval() throws Exception {
		Activity activity = init(config(10, slots(slot(1, 1, "n10"))));
		FrameLayout container = new FrameLayout(activity);
		// A generated id lets the id overload of addBanner find this container through the
		// activity.
		container.setId(View.generateViewId());
		content(activity).addView(container);
		ADShow.ADBanner banner = ADShow.getInstance().addBanner(activity, container.getId(), true, heard);
		idle(1);
		assertEquals("[success]", heard.toString());
		assertTrue(container.getChildAt(0) instanceof AdNativeBanner);
		// Colors are ARGB strings: "#ff00ff00" is opaque green, "#ffff0000" red, "#ff0000ff" blue,
		// as the assertions below read back.
		banner.setTitleColor("#ff00ff00");
		banner.setTitleFontSize(21);
		banner.setSubtitleColor("#ffff0000");
		banner.setSubtitleFontSize(11);
		banner.setBackgroupColor("#ff0000ff");
		TextView title = find(container, "Native ten");
		TextView subtitle = find(container, "d");
		assertEquals(Color.GREEN, title.getCurrentTextColor());
		assertEquals(21f, title.getTextSize(), 0.01);
		assertEquals(Color.RED, subtitle.getCurrentTextColor());
		assertEquals(11f, subtitle.getTextSize(), 0.01);
		assertEquals(Color.BLUE, ((ColorDrawable) container.getChildAt(0).getBackground()).getColor());
		banner.setVisible(false);
		// Hiding acts on the container itself, not only on the banner inside it.
		assertEquals(View.GONE, container.getVisibility());
		banner.removeBanner();
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void platformOneTemplateBannerAsTopOverlayRotatesUntilRefreshIsOff() throws Exception {
		Activity activity = init(config(0, slots(slot(1, 1, "b0"))));
		// As an overlay the banner becomes the last child of the content view, with gravity TOP
		// and the given 15 as its top margin.
		ADShow.ADBanner banner = ADShow.getInstance().addBanner(activity, BannerPosition.TOP, 15, true, heard);
		idle(1);
		View overlay = content(activity).getChildAt(content(activity).getChildCount() - 1);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
		assertEquals(Gravity.TOP, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals(15, params.topMargin);
		assertTrue(texts(overlay).contains("Banner zero"));
		// Within 30 simulated seconds the banner reloads on its own, giving a second success.
		// After setRefresh(0), 120 more seconds add none.
		idle(30);
		assertEquals("[success, success]", heard.toString());
		banner.setRefresh(0);
		idle(120);
		assertEquals("[success, success]", heard.toString());
	}

	@Test
	public void platformTwoBannerAsBottomOverlayIsRemovedWithTheBanner() throws Exception {
		Activity activity = init(config(0, slots(slot(2, 1, "t0"))));
		// The child count taken before the overlay is added is both the overlay's index and the
		// count expected after removal.
		int children = content(activity).getChildCount();
		ADShow.ADBanner banner = ADShow.getInstance().addBanner(activity, BannerPosition.BOTTOM, 20, true, heard);
		idle(1);
		assertEquals("[success]", heard.toString());
		View overlay = content(activity).getChildAt(children);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
		assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals(20, params.bottomMargin);
		assertTrue(texts(overlay).contains("Tt zero"));
		banner.removeBanner();
		assertEquals(children, content(activity).getChildCount());
	}

	@Test
	public void theSlotsShowCloseLetsTheUserCloseATemplateBanner() throws Exception {
		// Each case gives a platform, a slot id and the close text that platform's template shows:
		// the multiplication sign for platform 1 and "x" for platform 2.
		String[][] cases = { { "1", "b0", "\u00d7" }, { "2", "t0", "x" } };
		for (String[] c : cases) {
			heard.clear();
			// Cleared in the loop because each case inits ADShow again with its own config.
			resetAds();
			// ShowClose 1 on the slot is what makes the close text visible.
			Activity activity = init(config(0, slots(slot(Integer.parseInt(c[0]), 1, c[1]).put("ShowClose", 1))));
			FrameLayout container = new FrameLayout(activity);
			content(activity).addView(container);
			ADShow.getInstance().addBanner(activity, container, true, heard);
			idle(1);
			TextView close = find(container, c[2]);
			assertEquals(View.VISIBLE, close.getVisibility());
			close.performClick();
			// A click on close reports onClose after the load's success and leaves no text in the
			// container.
			assertEquals("[success, close]", heard.toString());
			assertTrue(texts(container).isEmpty());
		}
	}

	@Test
	public void ratiosAlternateThePlatformByTheBannerCounter() throws Exception {
		// Equal ratios of 1 in group 10 make consecutive banners alternate between platforms,
		// starting with platform 1.
		Activity activity = init(config(10, slots(slot(1, 1, "n10"), slot(2, 1, "t10"))));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			FrameLayout container = new FrameLayout(activity);
			content(activity).addView(container);
			ADShow.getInstance().addBanner(activity, container, true, heard);
			idle(1);
			// "1" when the platform-1 title shows, "2" for a platform-2 native banner, "-" when
			// neither loaded.
			shown.add(texts(container).contains("Native ten") ? "1" : container.getChildAt(0) instanceof AdNativeBanner ? "2" : "-");
		}
		assertEquals("[1, 2, 1]", shown.toString());
		assertEquals("[success, success, success]", heard.toString());
		// The banner counter lives in the default shared preferences under "ij_banner_times", so
		// it outlasts the process state that resetAds clears.
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(activity).getInt("ij_banner_times", 0));
	}

	@Test
	public void noPlatformWithoutConfigAndNoFallbackFromAnEmptySlot() throws Exception {
		// With an empty config addBanner still returns a handle, and error -1 is heard at once,
		// before any idling.
		Activity activity = init(new JSONArray());
		assertNotNull(ADShow.getInstance().addBanner(activity, new FrameLayout(activity), true, heard));
		assertEquals("[error -1]", heard.toString());

		// platform 1 picked, its slot has no ad: banners do not try platform 2
		heard.clear();
		resetAds();
		activity = init(config(0, slots(slot(1, 1, "gone"), slot(2, 0, "t0"))));
		FrameLayout container = new FrameLayout(activity);
		content(activity).addView(container);
		ADShow.getInstance().addBanner(activity, container, true, heard);
		// Five seconds bring neither success nor error: the missing platform-1 ad is not reported,
		// and the zero-ratio platform-2 slot is not tried.
		idle(5);
		assertEquals("[]", heard.toString());
		assertFalse(texts(container).contains("Tt zero"));
	}
}
