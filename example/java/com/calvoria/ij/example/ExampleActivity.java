package com.calvoria.ij.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;

/**
 * The README's example: inits ADShow for the ad server stand-in's sample medium "demo" and shows a
 * banner, reporting each listener callback on the screen and on standard output.
 */
public class ExampleActivity extends Activity {
	private TextView status;
	FrameLayout banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		banner = new FrameLayout(this);
		root.addView(status);
		root.addView(banner);
		setContentView(root);

		ADShow.init("demo", this);
		try {
			ADShow.getInstance().addBanner(this, banner, true, new ADListener() {
				@Override
				public void onError(ADError error) {
					report("onError " + error.getErrorCode() + " " + error.getErrorMsg());
				}

				@Override
				public void onSuccess() {
					report("onSuccess");
				}

				@Override
				public void onClose() {
					report("onClose");
				}
			});
		} catch (Exception e) {
			report("addBanner failed: " + e);
		}
	}

	private void report(String line) {
		System.out.println("example: " + line);
		status.append(line + "\n");
	}
}
