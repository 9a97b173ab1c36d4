/*
 * Builds the banner in code and fills it through setters: images load by URL through AQuery, while
 * text, text size and colour are set directly. Views are found through ids looked up by name, and
 * the setters check for null or catch exceptions so that a partly built banner does not throw.
 */
package com.calvoria.ij.h.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.h.util.ResoureExchange;

import java.util.List;

/**
 * Self-rendered banner laid out in code: a big image filling the whole banner behind everything,
 * an icon at the left, title and text beside it, a logo at the bottom right and an "x" close
 * button at the top right, added last so it is drawn on top.
 */
public class AdNativeBanner extends RelativeLayout {

    /**
     * The only public views, so callers can reach the big image and the close button directly.
     */
    public ImageView bigView;
    public TextView buttonView;
    private ImageView imageView;
    private ImageView logoView;
    private TextView titleView;
    private TextView textView;

    /**
     * AQuery rooted at this banner; find(id) looks the view up inside it, so each loader depends
     * on the id resource existing.
     */
    private AQuery query;

    public AdNativeBanner(Context context) {
        super(context);
        try {
            // A failure is only logged and leaves the later views null, which is why the setters
            // guard against null.
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // 5dp in pixels, used for the icon's margins and doubled for the gap before the text.
        int margin = dp2px(getContext(), 5);

        //nb_big: background or big image, the whole banner
        bigView = new ImageView(getContext());
        // Ids come from resources by name, so the layout rules and AQuery lookups below rely on
        // these names existing.
        bigView.setId(findResId("nb_big"));
        bigView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(bigView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //nb_img: icon, hidden until setImages
        imageView = new ImageView(getContext());
        imageView.setId(findResId("nb_img"));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // 40dp square until setHeight resizes it to the banner height less 10dp.
        int size = dp2px(getContext(), 40);
        LayoutParams ivParam = new LayoutParams(size, size);
        ivParam.setMargins(margin, margin, 0, margin);
        ivParam.addRule(ALIGN_PARENT_LEFT);
        ivParam.addRule(CENTER_VERTICAL);
        addView(imageView, ivParam);
        // Stays gone until setImages receives a non-empty list.
        imageView.setVisibility(View.GONE);

        //nb_title, nb_text: beside the icon, left of the close button
        LinearLayout textLayout = new LinearLayout(getContext());
        textLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams tlParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlParam.addRule(RIGHT_OF, findResId("nb_img"));
        // The close button's id is used before the button is added; RelativeLayout resolves
        // anchors by id when it measures, so the order of the addView calls does not matter for
        // this rule.
        tlParam.addRule(LEFT_OF, findResId("nb_btn"));
        tlParam.addRule(CENTER_VERTICAL);
        // 10dp gap after the icon; no right margin, since the text already stops at the close
        // button's left edge.
        tlParam.setMargins(margin * 2, 0, 0, 0);
        addView(textLayout, tlParam);

        titleView = new TextView(getContext());
        titleView.setId(findResId("nb_title"));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Title and text each keep to one line and end in an ellipsis when too long.
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        textView = new TextView(getContext());
        textView.setId(findResId("nb_text"));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //nb_logo: bottom right, hidden until a logo is set
        logoView = new ImageView(getContext());
        logoView.setId(findResId("nb_logo"));
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams logoParam = new LayoutParams(dp2px(getContext(), 20), dp2px(getContext(), 20));
        logoParam.addRule(ALIGN_PARENT_BOTTOM);
        logoParam.addRule(ALIGN_PARENT_RIGHT);
        addView(logoView, logoParam);
        // Invisible until either setLogoImage overload runs.
        logoView.setVisibility(View.INVISIBLE);

        //nb_btn: close, top right, last so it draws over the rest
        buttonView = new TextView(getContext());
        buttonView.setId(findResId("nb_btn"));
        buttonView.setTextColor(Color.LTGRAY);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        buttonView.setText("x");
        buttonView.setGravity(Gravity.CENTER);
        // A 30dp square touch area, with the x centred in it by gravity.
        int wh = dp2px(getContext(), 30);
        LayoutParams btnParam = new LayoutParams(wh, wh);
        btnParam.addRule(ALIGN_PARENT_TOP);
        btnParam.addRule(ALIGN_PARENT_RIGHT);
        addView(buttonView, btnParam);

        query = new AQuery(this);
    }

    private int findResId(String name) {
        return ResoureExchange.getInstance(getContext()).getIdId(name);
    }

    /**
     * The banner's height in pixels: the icon is made as high as the banner less its margins.
     */
    public void setHeight(int height) {
        // Only the minimum height changes; the banner's own layout params are left to the caller.
        // Example: a height of 150px at density 3 makes the icon 150 − 30 = 120px square, while a
        // size of 0 or less leaves the icon as it was.
        setMinimumHeight(height);
        int size = height - dp2px(getContext(), 10);
        if (imageView != null && size > 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = size;
            params.height = size;
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Shows the first URL of the list as the icon.
     */
    public void setImages(List<String> imgUrl) {
        try {
            if (imgUrl != null && !imgUrl.isEmpty()) {
                // Memory cache off, file cache on; the icon is made visible at once, before the
                // download finishes.
                query.find(findResId("nb_img")).image(imgUrl.get(0), false, true);
                imageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBigImage(String url) {
        try {
            // Same cache settings as the icon; any exception thrown here is logged, not passed on.
            query.find(findResId("nb_big")).image(url, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBigImage(int resId) {
        try {
            // Loads a drawable resource id instead of a URL.
            query.find(findResId("nb_big")).image(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLogoImage(String url) {
        try {
            query.find(findResId("nb_logo")).image(url, false, true);
            // The logo becomes visible as soon as loading starts, whether or not the image
            // arrives.
            if (logoView != null) {
                logoView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLogoImage(Bitmap bitmap) {
        try {
            query.find(findResId("nb_logo")).image(bitmap);
            if (logoView != null) {
                logoView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String text) {
        // These null checks cover a constructor that failed part way.
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Sizes are in sp.
     */
    public void setTitleFontSize(float size) {
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setSubtitleFontSize(float size) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Colours are strings that Color.parseColor reads, e.g. "#ffffffff"; one it can't read is
     * logged and leaves the colour as it was.
     */
    public void setTitleColor(String color) {
        try {
            // The catch also covers a titleView left null by a failed constructor.
            titleView.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSubtitleColor(String color) {
        try {
            textView.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rounding as DeUtil.dip2px: 20dp at density 1.5 gives 30.5, which the cast cuts to 30.
     */
    private static int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
