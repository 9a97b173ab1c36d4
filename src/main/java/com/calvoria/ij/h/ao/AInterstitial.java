/*
 * Base type for a full-screen ad with listener, Activity, container and target fields; its load,
 * show, close and popup methods all have empty bodies and do nothing here.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADListener;

public class AInterstitial {
	protected ADListener listener;
	protected Activity activity;
	protected ViewGroup container;
	protected String target = "GroupIndex";
	protected boolean autoShow;

	public void loadAd() {

	}

	public void show() {

	}

	/**
	 * 关闭全屏广告
	 */
	public void closeAd() {

	}

	/**
	 * 弹窗显示
	 */
	public void showAsPopupWindow() {

	}
}
