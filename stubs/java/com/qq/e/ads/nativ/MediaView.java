package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the view a
 * video ad is bound to (NativeMediaADData.bindView), which then shows the ad's title.
 */
public class MediaView extends FrameLayout {
	public MediaView(Context context) {
		super(context);
	}
}
