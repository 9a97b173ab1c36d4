/*
 * Robolectric tests of the native formats added through ADShow's addNative* methods on the
 * "native" medium: custom, custom list, express, express list, media, media list and media paster.
 * setUp builds an activity and an empty FrameLayout container inside its content view. One
 * NativeListener serves every format and writes each callback as a short string into heard, which
 * tests compare in full. Tests that need particular ads point the "ij.stub.ads" system property at
 * a JSON file from write(), keyed by slot id, with fields such as title, pattern, image, images
 * and duration. Some tests reach SDK listeners through field() to fire callbacks by hand.
 */
package com.calvoria.ij;

import static com.calvoria.ij.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeCustomListListener;
import com.calvoria.ij.h.ADNativeCustomListener;
import com.calvoria.ij.h.ADNativeExpressListListener;
import com.calvoria.ij.h.ADNativeExpressListener;
import com.calvoria.ij.h.ADNativeMediaListListener;
import com.calvoria.ij.h.ADNativeMediaListener;
import com.calvoria.ij.h.ADNativeMediaPasterListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.util.ResoureExchange;
import com.calvoria.ij.h.view.AdNative1Image2Text;
import com.calvoria.ij.h.view.AdNative2Image2Text;
import com.calvoria.ij.h.view.AdNative3I;
import com.calvoria.ij.h.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The native formats through ADShow's addNative* methods (platform 1, tag "GroupIndex"). */
@RunWith(RobolectricTestRunner.class)
public class NativeJobTest {
	/**
	 * Shared log of every callback in a test; the anonymous list listeners append to it too, so
	 * ordering across formats can be checked.
	 */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * One instance per test; its views list collects what onLoaded hands over.
	 */
	private final NativeListener listener = new NativeListener();
	private Activity activity;
	/**
	 * Added to the content view in setUp; tests check its child count to see whether a closed ad
	 * removed its view.
	 */
	private FrameLayout container;

	/**
	 * The overloaded onClose methods tell the formats apart in the log: an index for custom and
	 * media, the ad's first text for express, nothing for paster.
	 */
	class NativeListener implements ADNativeCustomListener, ADNativeExpressListener, ADNativeMediaListener, ADNativeMediaPasterListener,
			ADNativeExpressListListener {
		final List<NativeExpressADView> views = new ArrayList<NativeExpressADView>();
		public void onError(ADError error) { heard.add("error " + error.getErrorCode()); }
		public void onSuccess() { heard.add("success"); }
		public void onClose(int index, View adView) { heard.add("close " + index); }
		/**
		 * Uses the ad view's first text as its label, so the expected string depends on which text
		 * texts() finds first.
		 */
		public void onClose(NativeExpressADView adView) { heard.add("close " + texts(adView).get(0)); }
		public void onClose() { heard.add("close"); }
		/**
		 * Keeps the views so the test can attach one to a container itself and then check that its
		 * close is forwarded.
		 */
		public void onLoaded(List<NativeExpressADView> adViews) { views.addAll(adViews); heard.add("loaded " + adViews.size()); }
		public void onClosed(NativeExpressADView adView) { heard.add("closed " + texts(adView).get(0)); }
	}

	@Before
	public void setUp() throws Exception {
		resetAds();
		// Group 5 serves the custom and media ads from "n5", group 3 the express ad "e3" and group
		// 6 the express video "e6", each on platform 1 at ratio 1.
		medium("native", config(5, slots(slot(1, 1, "n5")), 3, slots(slot(1, 1, "e3")), 6, slots(slot(1, 1, "e6"))));
		inventory("n5", "Native video", 2, "e3", "Express one", 1, "e6", "Express video", 2);
		activity = activity();
		ADShow.init("native", activity);
		container = new FrameLayout(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
	}

	@Test
	public void customAdShowsTheServedTitleAndClosesWithItsButton() throws Exception {
		// For addNativeCustom the last argument is how many ads to show; with 1 the container gets
		// one AdNative2Image2Text.
		ADShow.getInstance().addNativeCustom(activity, -1, -2, container, true, true, 1, listener);
		idle(1);
		assertEquals("[success]", heard.toString());
		assertTrue(texts(container).contains("Native video"));
		((AdNative2Image2Text) container.getChildAt(0)).buttonView.performClick();
		assertEquals("[success, close 0]", heard.toString());
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void customAdAsWindowAddsItsOwnContainerAndTakesItAwayOnClose() throws Exception {
		ViewGroup content = activity.findViewById(android.R.id.content);
		int before = content.getChildCount();
		// This overload takes no container: it adds one of its own to the content view, which is
		// why the child count there rises by exactly one.
		ADShow.getInstance().addNativeCustom(activity, -1, -2, 0, 0, true, true, 1, listener);
		idle(1);
		assertEquals("[success]", heard.toString());
		assertEquals(before + 1, content.getChildCount());
		ViewGroup window = (ViewGroup) content.getChildAt(before);
		assertTrue(texts(window).contains("Native video"));
		((AdNative2Image2Text) window.getChildAt(0)).buttonView.performClick();
		assertEquals("[success, close 0]", heard.toString());
		assertEquals(before, content.getChildCount());
	}

	@Test
	public void customAdDestroyedBeforeItsAdArrivesShowsNothing() throws Exception {
		ADShow.ADNativeCustom ad = ADShow.getInstance().addNativeCustom(activity, -1, -2, container, true, true, 1, listener);
		// destroy() runs before any idle, so the load begun by loadAd completes only after
		// destruction and must produce neither a callback nor a view.
		ad.loadAd(1);
		ad.destroy();
		idle(1);
		assertEquals("[]", heard.toString());
		assertEquals(0, container.getChildCount());
	}

	/** An exposure error that the SDK reports without an error object still reaches the app. */
	@Test
	public void sdkErrorsWithoutAnErrorObjectReachTheListener() throws Exception {
		ADShow.ADNativeCustom custom = ADShow.getInstance().addNativeCustom(activity, -1, -2, container, true, true, 1, listener);
		idle(1);
		((NativeAD.NativeAdListener) field(field(field(custom, "customAd"), "nativeAd"), "listener")).onADError(null, null);
		ADShow.ADNativeMediaList list = ADShow.getInstance().addNativeMediaList(activity, new ADNativeMediaListListener() {
			public void onError(ADError error) { heard.add("error " + error.getErrorCode()); }
			public void onLoaded(List<NativeMediaADData> ads) { heard.add("loaded"); }
		});
		((NativeMediaAD.NativeMediaADListener) field(field(field(list, "listAd"), "nativeMediaAd"), "listener")).onADError(null, null);
		assertEquals("[success, error -1, error -1]", heard.toString());
	}

	@Test
	public void customAdShowsTheServedImage() throws Exception {
		BufferedImage picture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		// Port 0 lets the system choose a free port; the URL below reads the real one back from
		// the server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
			JSONObject ad = new JSONObject().put("title", "Pictured").put("pattern", 1).put("image", url);
			// Replaces the served ads with one ad whose image comes from the local server.
			System.setProperty("ij.stub.ads", write("pictured.json", new JSONObject().put("n5", new JSONArray().put(ad)).toString()).getPath());
			ADShow.getInstance().addNativeCustom(activity, -1, -2, container, true, true, 1, listener);
			idle(1);
			AdNative2Image2Text view = first(container, AdNative2Image2Text.class);
			// The image arrives off the main thread, so the loop sleeps and idles in turns until a
			// drawable appears or 10 seconds pass.
			for (long end = System.currentTimeMillis() + 10000; view.imageView.getDrawable() == null && System.currentTimeMillis() < end; ) {
				Thread.sleep(50);
				idle(0.1);
			}
			assertNotNull(view.imageView.getDrawable());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void customListHandsTheServedDataToTheApp() throws Exception {
		ADShow.getInstance().addNativeCustomList(activity, new ADNativeCustomListListener() {
			public void onError(ADError error) { heard.add("error " + error.getErrorCode()); }
			public void onLoaded(List<NativeADDataRef> ads) { heard.add("loaded " + ads.get(0).getTitle()); }
		}).loadAd(1);
		idle(1);
		assertEquals("[loaded Native video]", heard.toString());
	}

	@Test
	public void expressAdShowsTheServedTitleAndClosesAndItsVideoFormUsesGroupSix() throws Exception {
		// The fifth and sixth arguments are true, false here: the ad shows itself and comes from
		// group 3's "Express one".
		ADShow.getInstance().addNativeExpress(activity, -1, -2, container, true, false, 1, listener);
		idle(1);
		assertEquals("[success]", heard.toString());
		assertTrue(texts(container).contains("Express one"));
		closeButton(container).performClick();
		assertEquals("[success, close Express one]", heard.toString());
		assertEquals(0, container.getChildCount());

		// With the sixth argument true the same call serves group 6's "Express video".
		ADShow.getInstance().addNativeExpress(activity, -1, -2, container, true, true, 1, listener);
		idle(1);
		assertTrue(texts(container).contains("Express video"));

		// not shown by itself: loaded, but hidden until setVisible(true)
		FrameLayout hidden = new FrameLayout(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(hidden);
		ADShow.ADNativeExpress ad = ADShow.getInstance().addNativeExpress(activity, -1, -2, hidden, false, false, 1, listener);
		idle(1);
		// The hidden ad reports success on load just like a visible one; only its visibility
		// differs.
		assertEquals("[success, close Express one, success, success]", heard.toString());
		assertFalse(find(hidden, "Express one").isShown());
		ad.setVisible(true);
		assertTrue(find(hidden, "Express one").isShown());
	}

	@Test
	public void expressListHandsTheViewsToTheAppAndForwardsTheirClose() throws Exception {
		// Nothing is placed in a container by this call: the views only reach the app through
		// onLoaded.
		ADShow.getInstance().addNativeExpressList(activity, false, listener).loadAd(1);
		idle(1);
		assertEquals("[loaded 1]", heard.toString());
		container.addView(listener.views.get(0));
		assertTrue(texts(container).contains("Express one"));
		closeButton(container).performClick();
		assertEquals("[loaded 1, closed Express one]", heard.toString());
	}

	@Test
	public void mediaAdShowsTheServedTitleBindsItsVideoAndClosesWithItsButton() throws Exception {
		ADShow.getInstance().addNativeMedia(activity, container, true, true, false, 1, listener);
		idle(1);
		assertEquals("[success]", heard.toString());
		AdNative2Image2Text view = (AdNative2Image2Text) container.getChildAt(0);
		// The media view holds the ad's content and must be visible once the video is bound.
		assertTrue(texts(view.mediaView).contains("Native video"));
		assertEquals(View.VISIBLE, view.mediaView.getVisibility());
		view.buttonView.performClick();
		assertEquals("[success, close 0]", heard.toString());
		assertEquals(0, container.getChildCount());
	}

	/** Two ads in a container with no ScrollView above it; the first is closed before the video loads. */
	@Test
	public void mediaGroupShowsTwoAdsAndBindsTheVideoToItsOwnView() throws Exception {
		JSONArray ads = new JSONArray().put(new JSONObject().put("title", "Picture").put("pattern", 1))
				.put(new JSONObject().put("title", "Clip").put("pattern", 2).put("duration", 2));
		System.setProperty("ij.stub.ads", write("two.json", new JSONObject().put("n5", ads).toString()).getPath());
		// For addNativeMedia the last argument 2 shows both ads from the file, stacked in one
		// column.
		ADShow.getInstance().addNativeMedia(activity, container, true, true, false, 2, listener);
		// Runs main-looper tasks one at a time, at most 20, only until the column appears, so the
		// first ad can be closed before the video finishes loading.
		for (int i = 0; i < 20 && container.getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("[success]", heard.toString());
		ViewGroup column = (ViewGroup) container.getChildAt(0);
		AdNative2Image2Text clip = (AdNative2Image2Text) column.getChildAt(1);
		((AdNative2Image2Text) column.getChildAt(0)).buttonView.performClick();
		idle(1);
		assertEquals("[success, close 0]", heard.toString());
		// One of the two ads remains after the close.
		assertEquals(1, column.getChildCount());
		// The video went to the clip's own media view, which stays visible and shows "Clip", not
		// the removed first ad.
		assertEquals(View.VISIBLE, clip.mediaView.getVisibility());
		assertTrue(texts(clip.mediaView).contains("Clip"));
	}

	@Test
	public void mediaListHandsTheServedDataToTheApp() throws Exception {
		ADShow.getInstance().addNativeMediaList(activity, new ADNativeMediaListListener() {
			public void onError(ADError error) { heard.add("error " + error.getErrorCode()); }
			public void onLoaded(List<NativeMediaADData> ads) { heard.add("loaded " + ads.get(0).getTitle()); }
		}).loadAd(1);
		idle(1);
		assertEquals("[loaded Native video]", heard.toString());
	}

	@Test
	public void mediaPasterPlaysTheVideoThroughAndThenCloses() throws Exception {
		// The paster shows its ad, and after the further two seconds of idling it has closed by
		// itself and emptied the container.
		ADShow.getInstance().addNativeMediaPaster(activity, container, true, false, 0, listener);
		idle(1);
		assertEquals("[success]", heard.toString());
		assertTrue(texts(container).contains("Native video"));
		idle(2);
		assertEquals("[success, close]", heard.toString());
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void mediaPasterAsWindowShowsAgainWhenLoadedAfterItClosed() throws Exception {
		View content = activity.findViewById(android.R.id.content);
		// This overload takes no container; after three seconds it has already played through and
		// closed.
		ADShow.ADNativeMediaPaster paster = ADShow.getInstance().addNativeMediaPaster(activity, 0, 0, true, false, 0, listener);
		idle(3);
		assertEquals("[success, close]", heard.toString());
		assertFalse(texts(content).contains("Native video"));
		// A new loadAd after the close must show the ad again in the content view.
		paster.loadAd();
		idle(1);
		assertEquals("[success, close, success]", heard.toString());
		assertTrue(find(content, "Native video").isShown());
	}

	/** Each of the row's images takes a third of it, also where the ad has two. */
	@Test
	public void threeImageRowFitsTwoImages() throws Exception {
		AdNative3Image view = new AdNative3Image(activity);
		List<String> two = new ArrayList<String>();
		// Port 1 on the loopback address has no server, so no image loads; the test checks only
		// layout.
		two.add("http://127.0.0.1:1/a.png");
		two.add("http://127.0.0.1:1/b.png");
		view.setImages(two);
		// With an exact width of 600, each image slot should be about 200 pixels wide (one pixel
		// of tolerance) and the second must end inside the row.
		view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, 600, view.getMeasuredHeight());
		// Resolves the view id by its resource name through ResoureExchange.
		View second = view.findViewById(ResoureExchange.getInstance(activity).getIdId("n3_img2"));
		View row = (View) second.getParent();
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(row.getWidth() / 3, second.getWidth(), 1);
		assertTrue(second.getRight() <= row.getWidth());
	}

	@Test
	public void eachPatternOpensInItsLayoutWithItsIdsResolving() throws Exception {
		JSONArray ads = new JSONArray();
		// Patterns 3, 4 and 1 are expected to open AdNative3Image, AdNative1Image2Text and
		// AdNative2Image2Text respectively.
		for (int pattern : new int[] {3, 4, 1}) {
			ads.put(new JSONObject().put("title", "Pattern " + pattern).put("pattern", pattern).put("images",
					new JSONArray().put("http://127.0.0.1:1/a.png").put("http://127.0.0.1:1/b.png").put("http://127.0.0.1:1/c.png")));
		}
		System.setProperty("ij.stub.ads", write("patterns.json", new JSONObject().put("n5", ads).toString()).getPath());
		ADShow.getInstance().addNativeCustom(activity, -1, -2, container, true, true, 3, listener);
		idle(1);
		assertEquals("[success]", heard.toString());
		assertTrue(texts(first(container, AdNative3Image.class)).contains("Pattern 3"));
		View oneImage = first(container, AdNative1Image2Text.class);
		assertTrue(texts(oneImage).contains("Pattern 4"));
		// The one-image layout must resolve its "n1_t2_title" id, not only display the text.
		assertNotNull(oneImage.findViewById(ResoureExchange.getInstance(activity).getIdId("n1_t2_title")));
		assertTrue(texts(first(container, AdNative2Image2Text.class)).contains("Pattern 1"));

		// a three-image paster: AdNative3I, its close button shown after the delay
		FrameLayout paster = new FrameLayout(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(paster);
		// For the paster the last argument 3 picks the three-image view AdNative3I.
		ADShow.getInstance().addNativeMediaPaster(activity, paster, true, false, 3, listener);
		idle(1);
		AdNative3I view = (AdNative3I) paster.getChildAt(0);
		// The close button stays hidden for the first second and is visible after three more.
		assertEquals(View.GONE, view.buttonView.getVisibility());
		idle(3);
		assertEquals(View.VISIBLE, view.buttonView.getVisibility());
		view.buttonView.performClick();
		// The log holds the custom ad's success followed by the paster's success and close.
		assertEquals("[success, success, close]", heard.toString());
	}

	@Test
	public void disabledMediumIsRefused() throws Exception {
		resetAds();
		// "native-off" names a medium that is not enabled after resetAds, so every add is refused.
		ADShow.init("native-off", activity);
		// A refused add returns null and reports -9999 at once, without idling.
		assertNull(ADShow.getInstance().addNativeCustom(activity, -1, -2, container, true, true, 1, listener));
		assertEquals("[error -9999]", heard.toString());
		try {
			// With a null listener the refusal cannot be reported, and the call throws.
			ADShow.getInstance().addNativeMediaPaster(activity, container, true, false, 0, null);
			fail("no listener: expected an exception");
		} catch (Exception expected) {
		}
		idle(1);
		// Nothing further arrives later: the refused paster left no pending callback.
		assertEquals("[error -9999]", heard.toString());
	}

	/** The first view of the type in a view tree, or null. */
	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The close button ("×") of the stand-in's template view. */
	private static View closeButton(ViewGroup group) {
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && "\u00d7".equals(((TextView) child).getText().toString())) {
				return child;
			}
			if (child instanceof ViewGroup && closeButton((ViewGroup) child) != null) {
				return closeButton((ViewGroup) child);
			}
		}
		return null;
	}
}
