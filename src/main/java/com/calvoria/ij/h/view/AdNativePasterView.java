package com.calvoria.ij.h.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.ij.h.ADNativeMediaPasterListener;
import com.qq.e.ads.nativ.NativeMediaADData;

/**
 * Base of the layouts that NativePasterAd shows as a paster: AdNative3Image and AdNative2Image2Text,
 * through AdNative3I and AdNative2I2T. It shows the close button after a delay and sizes the media
 * view for the orientation; a layout names the two views through pasterCloseView() and
 * pasterMediaView(), and where it has none of them these do nothing.
 */
public abstract class AdNativePasterView extends FrameLayout {

    private Runnable showClose = new Runnable() {
        @Override
        public void run() {
            View closeView = pasterCloseView();
            if (closeView != null) {
                closeView.setVisibility(View.VISIBLE);
            }
        }
    };

    public AdNativePasterView(Context context) {
        super(context);
    }

    public AdNativePasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdNativePasterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdNativePasterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected View pasterCloseView() {
        return null;
    }

    protected View pasterMediaView() {
        return null;
    }

    /**
     * Landscape (Configuration.ORIENTATION_LANDSCAPE): the media view is as high as the screen;
     * otherwise full width at 16:9.
     */
    public void setMediaViewLayoutParams(int orientation) {
        View mediaView = pasterMediaView();
        if (mediaView != null && mediaView.getLayoutParams() != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            ViewGroup.LayoutParams params = mediaView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = orientation == Configuration.ORIENTATION_LANDSCAPE ? dm.heightPixels : dm.widthPixels * 9 / 16;
            mediaView.setLayoutParams(params);
        }
    }

    /**
     * Hides the close button and shows it after the given seconds; below 0 it stays hidden.
     */
    public void setDelayShowClosed(int seconds) {
        View closeView = pasterCloseView();
        if (closeView != null) {
            removeCallbacks(showClose);
            closeView.setVisibility(View.GONE);
            if (seconds >= 0) {
                postDelayed(showClose, seconds * 1000L);
            }
        }
    }

    /**
     * Binds and plays a video ad; a layout without video leaves this empty.
     */
    public void bindMediaView(NativeMediaADData nativeMediaADData, boolean autoPlay, boolean volumeOn, boolean enableDetail, ADNativeMediaPasterListener listener) {
    }

    public abstract void playStop();

    public abstract void playResume();
}
