/*
 * Holds the Activity, splash listener, ad and skip containers, and a target defaulting to
 * "GroupIndex", with no methods.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADSplashListener;

public class ASplash {
	protected Activity activity;
	protected ADSplashListener listener;
	protected ViewGroup adContainer;
	protected View skipContainer;
	protected String target = "GroupIndex";
}
