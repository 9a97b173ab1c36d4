/*
 * Builds its whole screen in code: a black FrameLayout holding a MediaView, an ImageView and an
 * "x" text, each given an id looked up by name. onCreate resolves the shared wrap, and onPause and
 * onResume stop and restart the video through the paused flag. finish and onDestroy both lead to
 * close(), which the closed flag lets run once. The inner VideoListener checks rewarded and
 * closed, so its callbacks reach the wrap's listener at most once for a reward and never after
 * closing.
 */
package com.calvoria.ij.h.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.util.RewardNativeWrap;
import com.calvoria.ij.h.util.ResoureExchange;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

/**
 * Full-screen native reward video, started by NativeRewardAd with the Intent extra "key" under
 * which ADShow holds its RewardNativeWrap. It plays the ad's video in a MediaView, tells the
 * wrap's listener onReward when the video completes and onClose when the screen closes, and then
 * removes the entry. An ad that is not a video (pattern type other than 2) shows its image and
 * gives no reward.
 */
public class AdVideoActivity extends Activity {

    /**
     * Intent extra that names the wrap in ADShow; close() passes it to removeExtra so the entry
     * goes with the screen.
     */
    private String key;
    private RewardNativeWrap wrap;
    /**
     * Set only when onPause stopped a playing video, so onResume restarts playback just then and
     * never for an image ad.
     */
    private boolean paused;
    /**
     * Guards onVideoComplete so a replayed or repeated completion pays out once.
     */
    private boolean rewarded;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getStringExtra("key");
        Object extra = key == null ? null : ADShow.getInstance().getExtra(key);
        // With no key, no entry or no ad data the screen ends at once; wrap stays null, so the
        // finish() call's close() and every later lifecycle method do nothing.
        if (!(extra instanceof RewardNativeWrap) || ((RewardNativeWrap) extra).adData == null) {
            finish();
            return;
        }
        wrap = (RewardNativeWrap) extra;
        // Final so the root's click listener can report clicks on this ad.
        final NativeMediaADData adData = wrap.adData;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        //rv_gdt_media
        MediaView mediaView = new MediaView(this);
        // Ids come from ResoureExchange by name, not from R, so the views carry the ids a host
        // layout of the same names would use.
        mediaView.setId(findResId("rv_gdt_media"));
        root.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        //rv_img
        ImageView imageView = new ImageView(this);
        imageView.setId(findResId("rv_img"));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        //rv_btn: close
        TextView buttonView = new TextView(this);
        buttonView.setId(findResId("rv_btn"));
        buttonView.setTextColor(Color.WHITE);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        buttonView.setText("x");
        buttonView.setGravity(Gravity.CENTER);
        // Rounds to the nearest pixel, e.g. at density 2.0: 40 * 2 + 0.5 = 80.5, cast to 80,
        // giving an 80 px square button.
        int wh = dp2px(this, 40);
        root.addView(buttonView, new FrameLayout.LayoutParams(wh, wh, Gravity.TOP | Gravity.RIGHT));
        // Goes through the overridden finish(), so closing by the button also stops the video and
        // tells onClose.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setContentView(root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adData.onClicked(v);
            }
        });
        // Exposure is reported on the root before the video or image branch, so both kinds of ad
        // count as shown.
        adData.onExposured(root);

        // pattern type 2: video ad
        if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            imageView.setVisibility(View.GONE);
            adData.bindView(mediaView, false);
            // The listener is set before play() so the callbacks of this playback already reach
            // VideoListener.
            adData.setMediaListener(new VideoListener());
            adData.play();
        } else {
            mediaView.setVisibility(View.GONE);
            // A failed image load is printed and ignored; the screen stays up with an empty image
            // and the close button.
            try {
                new AQuery(imageView).image(adData.getImgUrl(), false, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adData cannot be null here: onCreate finishes before wrap is set whenever it is.
        if (wrap != null && wrap.adData.isPlaying()) {
            wrap.adData.stop();
            paused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After close() has stopped the video, returning to the screen must not start it again.
        if (wrap != null && paused && !closed) {
            wrap.adData.play();
            paused = false;
        }
    }

    /**
     * The close button and the back key both end here.
     */
    @Override
    public void finish() {
        // close() runs before super.finish() so the listener hears onClose while the screen is
        // still ending. The back key's default handling also calls finish().
        close();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // isFinishing keeps the entry when the screen is destroyed without finishing, e.g. for a
        // configuration change, so a recreated screen with the same Intent still finds its wrap.
        if (isFinishing()) {
            close();
        }
        super.onDestroy();
    }

    /**
     * Runs once: stops the video, removes the entry and tells the listener onClose.
     */
    private void close() {
        if (wrap == null || closed) {
            return;
        }
        // Set before any work so the close() from onDestroy after finish() returns at once and
        // onClose is heard only once.
        closed = true;
        // A failing stop is printed and ignored so removal and onClose still happen.
        try {
            if (wrap.adData.isPlaying()) {
                wrap.adData.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ADShow.getInstance().removeExtra(key);
        if (wrap.listener != null) {
            wrap.listener.onClose();
        }
    }

    private int findResId(String name) {
        return ResoureExchange.getInstance(this).getIdId(name);
    }

    private static int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    class VideoListener implements MediaListener {

        @Override
        public void onVideoReady(long videoDuration) {
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoComplete() {
            // once per screen, and not after it has closed
            if (!rewarded && !closed) {
                rewarded = true;
                if (wrap.listener != null) {
                    wrap.listener.onReward();
                }
            }
        }

        @Override
        public void onVideoError(AdError adError) {
            // Errors after closing are dropped; the SDK error's code and message are passed on in
            // an ADError, and the screen stays open for the user to close.
            if (!closed && wrap.listener != null) {
                wrap.listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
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
    }
}
