/*
 * Builds, in code, a native ad card: a two-line description, a row of up to three equal-width
 * images with a small logo pinned to the row's bottom-right, a flag-and-title line, and a 40dp
 * close "x" in the card's bottom-right corner. Every constructor runs initViews, which creates the
 * views, gives them ids looked up by name through ResoureExchange, and creates an AQuery bound to
 * this view. The IAdNativeCustom setters then fill the card. Text setters write straight to the
 * fields. Image setters find their views again by those same ids through AQuery, load the URL or
 * bitmap, and make the view visible. The big-image and video methods do nothing in this layout.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.h.util.ResoureExchange;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

public class AdNative3Image extends AdNativePasterView implements IAdNativeCustom {
	/**
	 * Created at the end of initViews and bound to this view. Every image setter relies on it, so
	 * if initViews throws before that point it stays null and those setters fail inside their own
	 * try blocks.
	 */
	private AQuery query;
	private TextView descView;
	private ImageView image1View;
	private ImageView image2View;
	private ImageView image3View;
	public ImageView logoView;
	public TextView flagView;
	public TextView titleView;
	public TextView buttonView;
		
	public AdNative3Image(Context context) {
		super(context);
		
		// A failure while building the views is printed and swallowed, so the object still exists
		// with some fields left null. The text and logo setters check for null or catch for that
		// reason.
		try {
			initViews();
		} catch (Exception e) { e.printStackTrace(); }
	}

	public AdNative3Image(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		try {
			initViews();
		} catch (Exception e) { e.printStackTrace(); }
	}

	public AdNative3Image(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		try {
			initViews();
		} catch (Exception e) { e.printStackTrace(); }
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdNative3Image(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		
		try {
			initViews();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	private void initViews() {
		// 13dp of padding on all four sides of the column; see dp2px for how it is rounded to
		// pixels.
		int messagePadding = AdNative3Image.dp2px(getContext(), 13f);
		
		LinearLayout lineContainer = new LinearLayout(getContext());
		lineContainer.setOrientation(LinearLayout.VERTICAL);
		lineContainer.setPadding(messagePadding, messagePadding, messagePadding, messagePadding);
		addView(lineContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Description
		descView = new TextView(getContext());
		descView.setId(resolveId("n3_desc"));
		descView.setTextColor(Color.BLACK);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		descView.setMaxLines(2);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		// The weight of 1 lets the description take any spare height if the column is given more
		// than its children need.
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		lineContainer.addView(descView, descParams);
		
		// Image & Logo Container
		RelativeLayout imageLogoLayout = new RelativeLayout(getContext());
		lineContainer.addView(imageLogoLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Three Image
		LinearLayout imagesContainer = new LinearLayout(getContext());
		// The logo below aligns its bottom to this id, so the name here must match the one used in
		// logoParams.
		imagesContainer.setId(resolveId("n1_t2_flg"));
		RelativeLayout.LayoutParams imagesParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imagesParams.topMargin = dp2px(getContext(), 6f);
		imageLogoLayout.addView(imagesContainer, imagesParams);
		// Each image takes a third of the row by weight, however many are shown.
		imagesContainer.setWeightSum(3);
		imagesContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		// Image1
		LinearLayout.LayoutParams nativeImgParams1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		image1View = new ImageView(getContext());
		image1View.setId(resolveId("n3_img1"));
		image1View.setAdjustViewBounds(true);
		image1View.setScaleType(ScaleType.FIT_XY);
		imagesContainer.addView(image1View, nativeImgParams1);
		// Hidden until setImages loads a picture into it. Because weightSum stays at 3, shown
		// images keep their one-third slots instead of stretching; with two pictures, the last
		// third of the row stays empty.
		image1View.setVisibility(View.GONE);
		// Image2
		LinearLayout.LayoutParams nativeImgParams2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		image2View = new ImageView(getContext());
		image2View.setId(resolveId("n3_img2"));
		image2View.setAdjustViewBounds(true);
		image2View.setScaleType(ScaleType.FIT_XY);
		imagesContainer.addView(image2View, nativeImgParams2);
		image2View.setVisibility(View.GONE);
		// Image3
		LinearLayout.LayoutParams nativeImgParams3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		image3View = new ImageView(getContext());
		image3View.setId(resolveId("n3_img3"));
		image3View.setAdjustViewBounds(true);
		image3View.setScaleType(ScaleType.FIT_XY);
		imagesContainer.addView(image3View, nativeImgParams3);
		image3View.setVisibility(View.GONE);
		
		// Logo
		logoView = new ImageView(getContext());
		logoView.setId(resolveId("n2_t2_img"));
		logoView.setScaleType(ScaleType.FIT_XY);
        // A fixed 20dp square; at density 2.0 that is 40 px.
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(AdNative3Image.dp2px(getContext(), 20f), AdNative3Image.dp2px(getContext(), 20f));
        // Puts the logo at the bottom-right corner of the image row, over the last image slot.
        logoParams.addRule(RelativeLayout.ALIGN_BOTTOM, resolveId("n1_t2_flg"));
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageLogoLayout.addView(logoView, logoParams);
        // INVISIBLE rather than GONE keeps it laid out; only setLogoImage makes it visible.
        logoView.setVisibility(View.INVISIBLE);        
		
		LinearLayout flagRow = new LinearLayout(getContext());
		LinearLayout.LayoutParams flagRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flagRowParams.topMargin = AdNative3Image.dp2px(getContext(), 5f);
		flagRowParams.gravity = Gravity.TOP;
		lineContainer.addView(flagRow, flagRowParams);
		
		// Flag
		flagView = new TextView(getContext());
		flagView.setId(resolveId("n3_flg"));
		flagView.setTextColor(Color.WHITE);
		flagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
		// The flag text is set only here; no setter changes it.
		flagView.setText("广告");
		flagView.setGravity(Gravity.CENTER);
        flagView.setPadding(AdNative3Image.dp2px(getContext(), 6f), 0, AdNative3Image.dp2px(getContext(), 6f), 0);
        // setBackground exists only from API 16; older releases take setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	flagView.setBackground(getFlagDrawable());
        } else {
        	flagView.setBackgroundDrawable(getFlagDrawable());
        }
        flagRow.addView(flagView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // Title
		titleView = new TextView(getContext());
		titleView.setId(resolveId("n3_title"));
		titleView.setTextColor(Color.DKGRAY);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
		titleView.setText("");
        titleView.setPadding(AdNative3Image.dp2px(getContext(), 10f), 0, AdNative3Image.dp2px(getContext(), 10f), 0);
        // Weight 1 lets the title fill the width left after the flag in the same row.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        flagRow.addView(titleView, titleParams);
        
        // Button
		buttonView = new TextView(getContext());
		buttonView.setId(resolveId("n3_btn"));
		buttonView.setTextColor(Color.GRAY);
		buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
		buttonView.setText("x");
        buttonView.setGravity(Gravity.CENTER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        	buttonView.setBackground(getCloseDrawable());
        } else{
        	buttonView.setBackgroundDrawable(getCloseDrawable());
        }
        // A 40dp square added to this view itself rather than to the column, so gravity places it
        // over the bottom-right corner of the card.
        int btnSize = dp2px(getContext(), 40f);
        LayoutParams btnViewParams = new LayoutParams(btnSize, btnSize);
        btnViewParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		addView(buttonView, btnViewParams);
		
		// Bound to this view, so later find calls look up the children added above by their
		// resolved ids.
		query = new AQuery(this);
	}
	
	/**
	 * Maps a name to a view id through the ResoureExchange instance. initViews and the setters
	 * pass the same names, which is how AQuery finds the views again.
	 */
	private int resolveId(String name) {
		return ResoureExchange.getInstance(getContext()).getIdId(name);
	}
	
	/**
	 * A fully transparent oval, so only the gray "x" text of the close button shows.
	 */
	private GradientDrawable getCloseDrawable() {
		GradientDrawable buttonBack = new GradientDrawable();
		buttonBack.setShape(GradientDrawable.OVAL);
		buttonBack.setColor(Color.parseColor("#00000000"));
		buttonBack.setCornerRadius(AdNative3Image.dp2px(getContext(), 20f));
		return buttonBack;
	}
	
	/**
	 * A half-transparent black rectangle with 2dp rounded corners behind the white flag text.
	 */
	private GradientDrawable getFlagDrawable() {
		GradientDrawable flagBack = new GradientDrawable();
		flagBack.setShape(GradientDrawable.RECTANGLE);
		flagBack.setColor(Color.parseColor("#80000000"));
		flagBack.setCornerRadius(AdNative3Image.dp2px(getContext(), 2f));
		return flagBack;
	}

	@Override
	public void setText(String text) {
		// Null only when initViews failed before creating it; the text is then dropped.
		if (descView != null)
			descView.setText(text);
	}
	
	@Override
	public void setTitle(String title) {
		if (titleView != null)
			titleView.setText(title);
	}
	
	@Override
	public void setImages(List<String> pictures) {
		try {
			// The first picture is required. An empty list makes get(0) throw, which is caught and
			// printed, so no image is shown; a null list fails the same way.
			AQuery aq1 = query.find(resolveId("n3_img1"));
			// AQuery loads the URL with memory caching off and file caching on, then the view is
			// shown.
			aq1.image(pictures.get(0), false, true);
			image1View.setVisibility(View.VISIBLE);
			
			// Each extra slot is filled only when the list is long enough; pictures after the
			// third are ignored, so five URLs fill three slots.
			if (pictures.size() > 1) {
				AQuery aq2 = query.find(resolveId("n3_img2"));
				aq2.image(pictures.get(1), false, true);
				image2View.setVisibility(View.VISIBLE);
			}

			if (pictures.size() > 2) {
				AQuery aq3 = query.find(resolveId("n3_img3"));
				aq3.image(pictures.get(2), false, true);
				image3View.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	public void setBigImage(String bigImage) {
		// Does nothing here; setImages fills the three-image row instead.
		return;
	}
	
	@Override
	public void setLogoImage(String imgUrl) {
		try {
			// Uses the same id given to logoView in initViews, and makes the logo visible right
			// after the load is started.
			AQuery aq = query.find(resolveId("n2_t2_img"));
			aq.image(imgUrl, false, true);
			if (logoView != null)
				logoView.setVisibility(View.VISIBLE);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	public void setLogoImage(Bitmap bitmap) {
		try {
			AQuery aq = query.find(resolveId("n2_t2_img"));
			// The bitmap is set directly; no download is involved.
			aq.image(bitmap);
			if (logoView != null)
				logoView.setVisibility(View.VISIBLE);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	public void setMediaImage(String imgUrl) {
		// The media and playback methods below do nothing for this image-only card.
		return;
	}

	@Override
	public void bindMediaView(NativeMediaADData adData, boolean autoPlay,
			boolean volumeOn, boolean enableDetail) {
		return;
	}

	@Override
	public void playStop() {
		return;
	}

	@Override
	public void playResume() {
		return;
	}

    /**
     * Converts dp to whole pixels, rounding to nearest. At density 1.5, 13dp gives 13 × 1.5 + 0.5
     * = 20, and at density 2.0 it gives 26.5, cut to 26.
     */
    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
