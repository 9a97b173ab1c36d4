package com.calvoria.ij.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Runs ExampleActivity under Robolectric for a few seconds and prints what its banner shows on the screen
 * (see the README for the command).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		print(activity.banner);
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("example: banner shows \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
