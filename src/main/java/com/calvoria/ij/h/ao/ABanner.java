/*
 * Base type for a banner ad, holding its listener, host Activity, container and view along with
 * display settings. Defaults include a refresh of 30, a height of 50, target "GroupIndex", and
 * colors as "#AARRGGBB" strings. Every method has an empty body, so calls on this class leave
 * these fields at their defaults.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADListener;

public class ABanner {

	protected ADListener listener;
	protected Activity activity;
	protected ViewGroup bannerContainer;
	protected View bannerView;
	protected int refresh = 30;
	protected String target = "GroupIndex";
	/**
	 * autoShow, showClose and isWindow start false, the Java default for boolean fields.
	 */
	protected boolean autoShow;
	protected int defaultHeight = 50;
	protected String defaultBgImage = "ad_banner_bg";
	protected String defaultBgColor = "#80000000";
	protected String titleColor = "#ffffffff";
	protected String subtitleColor = "#ffffffff";
	protected boolean showClose;
	protected boolean isWindow;

	protected float titleFontSize = 15f;
	protected float subtitleFontSize = 13f;

	public void loadAd() {

	}

	public void setVisible(boolean visible) {

	}

	public void removeBanner() {

	}

	public void setShowClose(boolean showClose) {

	}

	public void setRefresh(int refresh) {

	}

	/**
	 * 设置标题文字大小
	 * 
	 * @param titleFontSize
	 */
	public void setTitleFontSize(float titleFontSize) {

	}

	/**
	 * 设置描述文字大小
	 * 
	 * @param subtitleFontSize
	 */
	public void setSubtitleFontSize(float subtitleFontSize) {

	}

	/**
	 * 设置标题文字颜色
	 * 
	 * @param titleColor
	 */
	public void setTitleColor(String titleColor) {

	}

	/**
	 * 设置描述文字颜色
	 * 
	 * @param subtitleColor
	 */
	public void setSubtitleColor(String subtitleColor) {

	}

	public void setBackgroundColor(String backgroundColor) {

	}
}
