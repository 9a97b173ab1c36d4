package com.calvoria.ij;

import static com.calvoria.ij.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {
	private final List<String> heard = new ArrayList<String>();
	private final ADListener listener = new ADListener() {
		public void onError(ADError error) { heard.add("error " + error.getErrorCode()); }
		public void onSuccess() { heard.add("success"); }
		public void onClose() { heard.add("close"); }
	};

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
		ADShow.getInstance().addBanner(activity, container, false, listener);
		idle(1);
		assertEquals("[success]", heard.toString());
		assertTrue(texts(container).contains("Banner one"));
	}

	static List<String> texts(View view) {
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
}
