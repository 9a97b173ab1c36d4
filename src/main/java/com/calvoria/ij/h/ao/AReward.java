/*
 * Base type for a reward ad in which autoShow starts true. Both loadAd overloads do nothing here,
 * showAd always returns false, and getExpireTimestamp returns null.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;

import com.calvoria.ij.h.ADRewardListener;

import java.util.Date;

public class AReward {
	
	protected ADRewardListener listener;
	protected Activity activity;
	protected boolean autoShow = true;
	protected String target = "GroupIndex";
	
	public void loadAd() {

	}
	
	/**
	 * 
	 * @param autoShow
	 *            获得广告后是否自动展示
	 */
	public void loadAd(boolean autoShow) {

	}

	/**
	 * 返回广告是否展示成功
	 * 
	 * @return
	 */
	public boolean showAd() {
		return false;
	}

	/**
	 * 返回广告过期时间
	 * 
	 * @return
	 */
	public Date getExpireTimestamp() {

		return null;
	}
}
