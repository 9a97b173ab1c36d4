package com.calvoria.ij.h;

import android.view.View;

public interface ADNativeMediaListener {
	void onError(ADError error);

	void onSuccess();

	/**
	 * @param index
	 *            关闭的广告在已加载列表中的下标
	 * @param adView
	 *            关闭的广告视图
	 */
	void onClose(int index, View adView);
}
