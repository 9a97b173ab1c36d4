package com.calvoria.ij.h.util;

import com.calvoria.ij.h.ADRewardListener;
import com.qq.e.ads.nativ.NativeMediaADData;

/**
 * What NativeRewardAd hands to the video screen under the Intent's "key" (ADShow.putExtra): the ad to
 * play and the app's listener for reward and close.
 */
public class RewardNativeWrap {
    public NativeMediaADData adData;
    public ADRewardListener listener;
}
