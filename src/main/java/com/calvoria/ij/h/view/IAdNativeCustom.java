package com.calvoria.ij.h.view;

import android.graphics.Bitmap;

import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

/**
 * What the self-rendered native layouts (AdNative1Image2Text, AdNative2Image2Text, AdNative3Image)
 * offer to the ad classes that fill them: texts, images and, where a layout has a media view,
 * video binding with pause and resume.
 */
public interface IAdNativeCustom {

    void setText(String text);

    void setTitle(String text);

    void setImages(List<String> imgUrl);

    void setBigImage(String url);

    void setMediaImage(String url);

    void setLogoImage(String url);

    void setLogoImage(Bitmap bitmap);

    void bindMediaView(NativeMediaADData nativeMediaADData, boolean autoPlay, boolean volumeOn, boolean enableDetail);

    void playStop();

    void playResume();
}
