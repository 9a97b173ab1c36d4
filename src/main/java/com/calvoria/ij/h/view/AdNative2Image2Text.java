/*
 * Builds a larger native ad card on top of AdNativePasterView. It stacks a two-line description,
 * then a frame where a 180dp cover image with a corner logo and a MediaView share one area, then a
 * row with the "广告" flag and a title, plus a 40dp "x" button. bindMediaView handles only video
 * ads: it hides the cover, binds the SDK data to the MediaView and keeps it in mediaData. playStop
 * and playResume use mediaData with the paused flag to restart only video that this view stopped.
 */
package com.calvoria.ij.h.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.ResoureExchange;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class AdNative2Image2Text extends AdNativePasterView implements IAdNativeCustom {

    private final String TAG = "ADShow";
    public TextView titleView;
    private TextView descView;
    public ImageView imageView;
    public MediaView mediaView;
    public ImageView logoView;
    public TextView buttonView;
    public TextView flagView;

    private AQuery query;

    /**
     * Set only for video ads in bindMediaView, and null until then, which makes playStop and
     * playResume do nothing.
     */
    private NativeMediaADData mediaData;
    /**
     * True only after playStop actually stopped a playing video, so playResume never restarts
     * anything this view did not stop.
     */
    private boolean paused;
    private boolean autoPlay;
    private boolean enableDetail;

    public AdNative2Image2Text(Context context) {
        super(context);
        // As in the other constructors, a failure in initView is only printed, which can leave
        // later fields null; the text setters guard against that.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public AdNative2Image2Text(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative2Image2Text(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdNative2Image2Text(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // Sets 13dp of padding around the whole card, for example (int)(13*2+0.5) = 26 px at
        // density 2.0.
        int padding = dp2px(getContext(), 13);
        //background
        LinearLayout containerLayout = new LinearLayout(getContext());
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setPadding(padding, padding, padding, padding);
        addView(containerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //n2_t2_desc
        descView = new TextView(getContext());
        descView.setId(findResId("n2_t2_desc"));
        descView.setTextColor(Color.BLACK);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        containerLayout.addView(descView, tvParam);

        // The frame stacks the cover image layer and the MediaView in the same area, and
        // bindMediaView toggles their visibility to choose between them.
        FrameLayout containerFrameLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams fParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fParam.topMargin = dp2px(getContext(), 6);
        containerLayout.addView(containerFrameLayout, fParam);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams rParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerFrameLayout.addView(relativeLayout, rParam);

        //n2_t2_img2
        imageView = new ImageView(getContext());
        imageView.setId(findResId("n2_t2_img2"));
        // Both the minimum height and the layout height are fixed at 180dp, so the cover area has
        // a height even before any image loads.
        imageView.setMinimumHeight(dp2px(getContext(), 180));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams ivParam2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivParam2.height = dp2px(getContext(), 180);
        relativeLayout.addView(imageView, ivParam2);
        // Starts hidden, and setMediaImage's callback applies a bitmap only while this view is
        // visible.
        imageView.setVisibility(View.INVISIBLE);

        //n2_t2_img
        logoView = new ImageView(getContext());
        logoView.setId(findResId("n2_t2_img"));
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(dp2px(getContext(), 20), dp2px(getContext(), 20));
        // Anchored to the cover image's bottom and right edges, so the logo sits over its lower
        // right corner.
        ivParam.addRule(RelativeLayout.ALIGN_BOTTOM, findResId("n2_t2_img2"));
        ivParam.addRule(RelativeLayout.ALIGN_RIGHT, findResId("n2_t2_img2"));
        relativeLayout.addView(logoView, ivParam);
        // Shown by setLogoImage once a logo is requested.
        logoView.setVisibility(View.INVISIBLE);

        //gdt_media
        mediaView = new MediaView(getContext());
        mediaView.setId(findResId("n2_t2_gdt_media"));
        FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Added after the RelativeLayout, so inside the FrameLayout it draws above the cover image
        // when both are visible.
        containerFrameLayout.addView(mediaView, lParam);


        //flag
        LinearLayout fLayout = new LinearLayout(getContext());

        FrameLayout.LayoutParams fLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fLp.topMargin = dp2px(getContext(), 5);
        fLp.gravity = Gravity.TOP;
        containerLayout.addView(fLayout, fLp);

        flagView = new TextView(getContext());
        flagView.setId(findResId("n2_t2_flg"));
        flagView.setTextColor(Color.WHITE);
        flagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // The fixed ad label is drawn in white on the half-transparent rounded background from
        // getFlagDrawable.
        flagView.setText("广告");
        flagView.setGravity(Gravity.CENTER);
        flagView.setPadding(dp2px(getContext(), 6), 0, dp2px(getContext(), 6), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flagView.setBackground(getFlagDrawable());
        } else {
            flagView.setBackgroundDrawable(getFlagDrawable());
        }
        fLayout.addView(flagView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(getContext());
        titleView.setId(findResId("n2_t2_title"));
        titleView.setTextColor(Color.DKGRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setText("");
        titleView.setPadding(dp2px(getContext(), 10), 0, dp2px(getContext(), 10), 0);
        // A weight of 1 lets the title take the row's remaining width after the flag.
        LinearLayout.LayoutParams tParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        fLayout.addView(titleView, tParam);

        //btn
        buttonView = new TextView(getContext());
        buttonView.setId(findResId("n2_t2_btn"));
        buttonView.setTextColor(Color.GRAY);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        buttonView.setText("x");
        buttonView.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonView.setBackground(getCloseDrawable());
        } else {
            buttonView.setBackgroundDrawable(getCloseDrawable());
        }
        int wh = dp2px(getContext(), 40);
        FrameLayout.LayoutParams btnParam = new FrameLayout.LayoutParams(wh, wh);
        // Added to this view itself rather than to the card container, with bottom-right gravity
        // requested.
        btnParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(buttonView, btnParam);

        query = new AQuery(this);
    }

    private int findResId(String name) {
        // Uses the same by-name id lookup as the single-image layout, and it must return stable
        // ids across calls.
        return ResoureExchange.getInstance(getContext()).getIdId(name);
    }

    private GradientDrawable getCloseDrawable() {
        GradientDrawable gDrawable = new GradientDrawable();
        gDrawable.setShape(GradientDrawable.OVAL);
        gDrawable.setColor(Color.parseColor("#00000000"));
        gDrawable.setCornerRadius(dp2px(getContext(), 20));
        return gDrawable;
    }

    private GradientDrawable getFlagDrawable() {
        GradientDrawable gDrawable = new GradientDrawable();
        gDrawable.setShape(GradientDrawable.RECTANGLE);
        // Black at alpha 0x80 gives a half-transparent dark fill behind the flag text.
        gDrawable.setColor(Color.parseColor("#80000000"));
        gDrawable.setCornerRadius(dp2px(getContext(), 2));
        return gDrawable;
    }


    @Override
    public void setText(String text) {
        if (descView != null) {
            descView.setText(text);
        }
    }

    @Override
    public void setTitle(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public void setImages(List<String> imgUrl) {
        //多图不做处理
    }


    @Override
    public void setBigImage(String url) {
        try {
            // Loads into the cover image with the file cache but not the memory cache, and any
            // error is only printed.
            query.find(findResId("n2_t2_img2")).image(url, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMediaImage(String url) {
        try {
            // Overriding the callback replaces AQuery's default bitmap assignment, so the image is
            // applied only if the cover is visible when the download returns. After bindMediaView
            // has hidden the cover for a video ad, a late cover image is dropped.
            query.find(findResId("n2_t2_img2")).image(url, false, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    if (iv.getVisibility() == View.VISIBLE) {
                        iv.setImageBitmap(bm);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLogoImage(String url) {
        try {
            // The logo is made visible as soon as the load is requested, before the bitmap
            // arrives.
            query.find(findResId("n2_t2_img")).image(url, false, true);
            if (logoView != null) {
                logoView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLogoImage(Bitmap bitmap) {
        try {
            query.find(findResId("n2_t2_img")).image(bitmap);
            if (logoView != null) {
                logoView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindMediaView(NativeMediaADData nativeMediaADData, boolean autoPlay, final boolean volumeOn, boolean enableDetail) {
        // Both flags are stored for every ad, but only video ads go on to bind. For an image ad
        // the method ends here and leaves mediaData as it was.
        this.autoPlay = autoPlay;
        this.enableDetail = enableDetail;
        // pattern type 2: video ad
        if (nativeMediaADData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            this.mediaData = nativeMediaADData;
            imageView.setVisibility(View.INVISIBLE);
            mediaView.setVisibility(View.VISIBLE);
            nativeMediaADData.bindView(mediaView, enableDetail);
            // When autoPlay is false, the video is bound but not started. playResume will not
            // start it either, because paused is still false.
            if (this.autoPlay) {
                nativeMediaADData.play();
            }
            nativeMediaADData.setMediaListener(new MediaListener() {

                @Override
                public void onVideoReady(long videoDuration) {
                    NSLog.i(TAG, "onVideoReady, videoDuration = " + videoDuration);
                }

                @Override
                public void onVideoStart() {
                    NSLog.i(TAG, "onVideoStart");
                    // volumeOn is captured as a final parameter and applied each time onVideoStart
                    // fires, including after a restart from playResume.
                    mediaData.setVolumeOn(volumeOn);
                }

                @Override
                public void onVideoPause() {
                    NSLog.i(TAG, "onVideoPause");
                }

                @Override
                public void onVideoComplete() {
                    NSLog.i(TAG, "onVideoComplete");
                }

                @Override
                public void onVideoError(AdError adError) {
                    // These callbacks log through Log.i directly, so their tag lacks the version
                    // suffix that NSLog adds in the callbacks above.
                    Log.i(TAG, String.format("onVideoError, errorCode: %d, errorMsg: %s", adError.getErrorCode(), adError.getErrorMsg()));
                }

                @Override
                public void onReplayButtonClicked() {
                    Log.i(TAG, "onReplayButtonClicked");
                }

                @Override
                public void onADButtonClicked() {
                    Log.i(TAG, "onADButtonClicked");
                }

                @Override
                public void onFullScreenChanged(boolean isFullScreen) {
                    Log.i(TAG, "onFullScreenChanged, inFullScreen = " + isFullScreen);
                }
            });
        }
    }

    @Override
    public void playStop() {
        // Stops only a video that is playing right now. A finished or never-started video leaves
        // paused false.
        if (mediaData != null && mediaData.isPlaying()) {
            mediaData.stop();
            paused = true;
        }
    }

    @Override
    public void playResume() {
        // Restarts only after playStop has set paused, and also checks isVideoAD before calling
        // play.
        if (mediaData != null && mediaData.isVideoAD() && paused) {
            mediaData.play();
            paused = false;
        }
    }

    private static int dp2px(Context context, float dipValue) {
        // Rounds dp to px the same way as the single-image layout: (int)(dp * density + 0.5).
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
