/*
 * Base type for a native reward ad; on this class loadAd is empty, showAd always returns false and
 * getExpireTimestamp returns null.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;

import com.calvoria.ij.h.ADRewardListener;

import java.util.Date;

public class ARewardNative {
	protected Activity activity;
	protected ADRewardListener listener;
	protected java.lang.String target = "GroupIndex";

	public void loadAd() {

	}

	/**
	 * 返回广告是否可以展示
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
