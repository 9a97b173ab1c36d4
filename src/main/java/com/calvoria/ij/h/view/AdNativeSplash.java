/*
 * Shows a full-screen splash ad image with a logo at the bottom-right and an optional skip view
 * that counts down from 5 and then reports dismissal. setSkipView must come before setImage,
 * because setImage loads the picture and starts the countdown only when a skip view is present. A
 * Handler created on that first call drives countDownTask once a second; each tick lowers
 * countDown and rewrites the skip text until it reaches zero and calls onDismissed. Clicking the
 * image forwards to the ad data, and clicking the skip view cancels the countdown and dismisses at
 * once.
 */
package com.calvoria.ij.h.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.h.util.ResoureExchange;
import com.qq.e.ads.nativ.NativeADDataRef;

public class AdNativeSplash extends RelativeLayout {
	private ADSplashListener listener;
	private AQuery query;
	private ImageView logoView;
	public ImageView imageView;
	private View skipView;
	private Handler handler;
	/**
	 * Prefix read from the skip view in setSkipView; the shown text is this prefix, a space and
	 * the seconds left, so "Skip" becomes "Skip 5".
	 */
	private String skipText = "";
	/**
	 * Seconds left; it is never reset, so a second setImage call continues from the current value.
	 */
	private int countDown = 5;
	/**
	 * Each run subtracts one first, so starting from 5 the texts read 4, 3, 2, 1, and the fifth
	 * run reaches 0 and dismisses without rescheduling.
	 */
	private Runnable countDownTask = new Runnable() {
		@Override
		public void run() {
			countDown--;
			if (countDown <= 0) {
				if (listener != null)
					listener.onDismissed();
			} else {
				setCountDown(countDown);
				if (handler != null)
					handler.postDelayed(countDownTask, 1000);
			}
		}
	};
	
	public AdNativeSplash(Context context) {
		super(context);
		
		try {
			initViews();
		} catch (Exception e) { e.printStackTrace(); }
	}

	public AdNativeSplash(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		try {
			initViews();
		} catch (Exception e) { e.printStackTrace(); }
	}

	public AdNativeSplash(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		try {
			initViews();
		} catch (Exception e) { e.printStackTrace(); }
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdNativeSplash(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		
		try {
			initViews();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	private void initViews() {
		imageView = new ImageView(getContext());
		imageView.setId(resolveId("n1_t2_img"));
		imageView.setScaleType(ScaleType.FIT_XY);
		LayoutParams adImageParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(imageView, adImageParams);
		
		logoView = new ImageView(getContext());
		logoView.setId(resolveId("n2_t2_img"));
        LayoutParams nativeLogoParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeLogoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nativeLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(logoView, nativeLogoParams);
        
		query = new AQuery(this);
	}
	
	private int resolveId(String name) {
		return ResoureExchange.getInstance(getContext()).getIdId(name);
	}
	
	public void setImage(String imgUrl) {
		try {
			AQuery aq = query.find(resolveId("n1_t2_img"));
			aq.image(imgUrl, false, true);
		} catch (Exception e) { e.printStackTrace(); }
		
		// Without a skip view no countdown starts, and nothing in this class calls onDismissed.
		if (skipView != null) {
			skipView.setVisibility(View.VISIBLE);
			setCountDown(countDown);
			
			// Created on the calling thread, so setImage must run on a thread with a Looper, such
			// as the main thread.
			if (handler == null)
				handler = new Handler();
			// The first tick comes after two delays: this runnable fires after one second and
			// schedules countDownTask one second later. The text therefore stays at 5 for about
			// two seconds, and dismissal comes about six seconds after setImage. Removing any
			// pending countDownTask first keeps a repeated setImage from starting a second chain.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacks(countDownTask);
					handler.postDelayed(countDownTask, 1000);
				}
			}, 1000);
		}
	}
	
	public void setLogoImage(String imgUrl) {
		try {
			AQuery aq = query.find(resolveId("n2_t2_img"));
			aq.image(imgUrl, false, true);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void setLogoImage(Bitmap bitmap) {
		try {
			AQuery aq = query.find(resolveId("n2_t2_img"));
			aq.image(bitmap);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Takes ad data, unlike View's own setOnClickListener. Only the full-screen image becomes
	 * clickable.
	 */
	public void setOnClickListener(NativeADDataRef adData) {
		if (imageView != null) {
			imageView.setClickable(true);
			imageView.setOnClickListener(new AdClick(adData));
		}
	}
	
	class AdClick implements OnClickListener {
		private NativeADDataRef adData;
		
		private AdClick(NativeADDataRef adData) {
			this.adData = adData;
		}

		@Override
		public void onClick(View v) {
			// With null ad data the click does nothing.
			if (adData != null)
				adData.onClicked(v);
		}
	}
	
	private void setCountDown(int countDown) {
		if (skipView != null) {
			// A skip view that is not a TextView keeps its content; the countdown still runs and
			// dismisses on time.
			if (skipView instanceof TextView)
				((TextView) skipView).setText(skipText + " " + countDown);
		}
	}
	
	/**
	 * Saves the current text as the countdown prefix, so set it before calling this. A click on
	 * the skip view dismisses at once and ends the countdown.
	 */
	public void setSkipView(View skipView){
		this.skipView = skipView;
		if (this.skipView != null) {
			if (skipView instanceof TextView)
				skipText = ((TextView) skipView).getText().toString();
			skipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing every callback also cancels the pending starter posted by setImage,
					// so no tick runs after the skip.
					if (handler != null)
						handler.removeCallbacksAndMessages(null);
					if (listener != null)
						listener.onDismissed();
				}
			});
		}
	}

	public void setListener(ADSplashListener listener) {
		// May be null; both the ticks and the skip click check it before calling onDismissed.
		this.listener = listener;
	}
}
