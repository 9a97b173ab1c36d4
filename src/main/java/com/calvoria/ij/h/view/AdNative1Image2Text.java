/*
 * Builds a compact native ad row entirely in code. A 64dp image sits on the left, with a one-line
 * title and a two-line description to its right, a 40dp "x" text button at the top right, and a
 * small logo below the lower right. Each child gets an id looked up by name through
 * ResoureExchange. The same lookup feeds both the RelativeLayout placement rules and the AQuery
 * image loading, so it must return the same id every time. The video and multi-image members of
 * IAdNativeCustom do nothing in this layout.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.h.util.ResoureExchange;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

public class AdNative1Image2Text extends RelativeLayout implements IAdNativeCustom {

    private ImageView bigImageView;
    public ImageView logoView;
    public TextView buttonView;
    private TextView titleView;
    private TextView descView;

    /**
     * Created last in initView. If initView throws earlier, this stays null and the image setters
     * end in their catch blocks.
     */
    private AQuery query;

    public AdNative1Image2Text(Context context) {
        super(context);
        // Each constructor swallows failures from initView, so a partly built view can exist with
        // some fields still null; this is why the text setters check for null.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public AdNative1Image2Text(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative1Image2Text(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdNative1Image2Text(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {

        //n1_t2_img
        bigImageView = new ImageView(getContext());
        // The title and description rules anchor to this id, so it must match what findResId
        // returns for the same name later.
        bigImageView.setId(findResId("n1_t2_img"));
        bigImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // With density 2.0 this is (int)(10*2+0.5) = 20 px. It is used as the image margin on all
        // sides and reused as the description's right margin.
        int margin = dp2px(getContext(), 10);
        LayoutParams ivParam = new LayoutParams(dp2px(getContext(), 64), dp2px(getContext(), 64));
        ivParam.setMargins(margin, margin, margin, margin);
        ivParam.addRule(ALIGN_PARENT_TOP);
        ivParam.addRule(ALIGN_PARENT_LEFT);
        addView(bigImageView, ivParam);
        //n1_t2_btn
        buttonView = new TextView(getContext());
        buttonView.setId(findResId("n1_t2_btn"));
        buttonView.setTextColor(Color.GRAY);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        buttonView.setText("x");
        buttonView.setGravity(Gravity.CENTER);
        // View.setBackground exists from API 16, so older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonView.setBackground(getCloseDrawable());
        } else {
            buttonView.setBackgroundDrawable(getCloseDrawable());
        }
        int wh = dp2px(getContext(), 40);
        LayoutParams btnParam = new LayoutParams(wh, wh);
        btnParam.setMargins(0, 0, 0, 0);
        btnParam.addRule(ALIGN_PARENT_RIGHT);
        addView(buttonView, btnParam);

        //n1_t2_title
        titleView = new TextView(getContext());
        titleView.setId(findResId("n1_t2_title"));
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams tvParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title lines up with the image top and sits between the image and the close button.
        // Long titles are therefore cut with an ellipsis instead of running under the button.
        tvParam.addRule(ALIGN_TOP, findResId("n1_t2_img"));
        tvParam.addRule(RIGHT_OF, findResId("n1_t2_img"));
        tvParam.addRule(LEFT_OF, findResId("n1_t2_btn"));
        tvParam.setMargins(0, dp2px(getContext(), 1), 0, 0);
        addView(titleView, tvParam);

        //n1_t2_desc
        descView = new TextView(getContext());
        descView.setId(findResId("n1_t2_desc"));
        descView.setTextColor(Color.GRAY);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams descParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The description shares the title's left edge, and its bottom aligns with the image's
        // bottom edge.
        descParam.addRule(ALIGN_LEFT, findResId("n1_t2_title"));
        descParam.addRule(ALIGN_BOTTOM, findResId("n1_t2_img"));
        descParam.addRule(ALIGN_PARENT_RIGHT);
        descParam.setMargins(0, 0, margin, dp2px(getContext(), 2));
        addView(descView, descParam);


        //n2_t2_img
        logoView = new ImageView(getContext());
        logoView.setId(findResId("n2_t2_img"));
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);

        LayoutParams ivParam2 = new LayoutParams(dp2px(getContext(), 20), dp2px(getContext(), 20));
        ivParam2.addRule(ALIGN_BOTTOM, findResId("n1_t2_img"));
        ivParam2.addRule(ALIGN_PARENT_RIGHT);
        // The negative bottom margin drops the logo 10dp below the image's bottom edge, into the
        // image's own 10dp bottom margin.
        ivParam2.setMargins(0, 0, 0, -dp2px(getContext(), 10));
        addView(logoView, ivParam2);
        // Stays hidden until one of the setLogoImage overloads requests a logo.
        logoView.setVisibility(View.INVISIBLE);
        query = new AQuery(this);
    }

    private int findResId(String name) {
        // Resolves an id resource by name through ResoureExchange. Every lookup of the same name
        // must give the same value, or the layout rules and the AQuery lookups would point at
        // different views.
        return ResoureExchange.getInstance(getContext()).getIdId(name);
    }

    private GradientDrawable getCloseDrawable() {
        GradientDrawable gDrawable = new GradientDrawable();
        gDrawable.setShape(GradientDrawable.OVAL);
        // The fill is fully transparent, so only the "x" glyph shows.
        gDrawable.setColor(Color.parseColor("#00000000"));
        gDrawable.setCornerRadius(dp2px(getContext(), 20));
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
        //单图不做处理
    }


    @Override
    public void setBigImage(String url) {
        try {
            // AQuery finds the image by id under this view and loads the URL without the memory
            // cache but with the file cache. Errors are only printed.
            query.find(findResId("n1_t2_img")).image(url, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMediaImage(String url) {
        //无用此处
    }

    @Override
    public void setLogoImage(String url) {
        try {
            // The logo is made visible as soon as the load is requested, not when the bitmap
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
    public void bindMediaView(NativeMediaADData nativeMediaADData, boolean autoPlay, boolean volumeOn, boolean enableDetail) {
        //# 无用此处
    }

    @Override
    public void playStop() {
    }

    @Override
    public void playResume() {

    }
    private static int dp2px(Context context, float dipValue) {
        // Converts dp to px, rounding to the nearest pixel: at density 1.5, 64dp gives
        // (int)(96+0.5) = 96 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


}
