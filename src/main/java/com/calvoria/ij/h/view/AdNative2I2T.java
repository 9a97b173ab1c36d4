package com.calvoria.ij.h.view;

import android.content.Context;
import android.view.View;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeMediaPasterListener;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

/**
 * Image-or-video paster: AdNative2Image2Text with the close button hidden until
 * setDelayShowClosed shows it, and a video binding that reports video errors to the paster
 * listener and, when the video completes, closes the paster as its close button does.
 */
public class AdNative2I2T extends AdNative2Image2Text {

    public AdNative2I2T(Context context) {
        super(context);
        if (buttonView != null) {
            buttonView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View pasterCloseView() {
        return buttonView;
    }

    @Override
    protected View pasterMediaView() {
        return mediaView;
    }

    @Override
    public void bindMediaView(final NativeMediaADData nativeMediaADData, boolean autoPlay, final boolean volumeOn, boolean enableDetail, final ADNativeMediaPasterListener listener) {
        bindMediaView(nativeMediaADData, autoPlay, volumeOn, enableDetail);
        // pattern type 2: video ad; this listener takes the place of the one set above
        if (nativeMediaADData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            nativeMediaADData.setMediaListener(new MediaListener() {
                @Override
                public void onVideoReady(long videoDuration) {
                }

                @Override
                public void onVideoStart() {
                    nativeMediaADData.setVolumeOn(volumeOn);
                }

                @Override
                public void onVideoPause() {
                }

                @Override
                public void onVideoComplete() {
                    if (buttonView != null) {
                        buttonView.performClick();
                    }
                }

                @Override
                public void onVideoError(AdError adError) {
                    if (listener != null) {
                        listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                    }
                }

                @Override
                public void onReplayButtonClicked() {
                }

                @Override
                public void onADButtonClicked() {
                }

                @Override
                public void onFullScreenChanged(boolean isFullScreen) {
                }
            });
        }
    }
}
