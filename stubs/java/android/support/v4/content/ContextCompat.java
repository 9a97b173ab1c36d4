package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in of the support library's ContextCompat (no jar of it is served), written from this
 * project's calls only: the one member TtBannerAdManager uses.
 */
public final class ContextCompat {
	private ContextCompat() {
	}

	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}
}
