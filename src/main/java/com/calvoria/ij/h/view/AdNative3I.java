package com.calvoria.ij.h.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvoria.ij.h.util.ResoureExchange;
import com.qq.e.ads.nativ.MediaView;

/**
 * Three-image paster: AdNative3Image with its image row as imgLayout, a media view over that row
 * (a three-image ad has no video, so it stays hidden and nothing is bound to it) and the close
 * button hidden until setDelayShowClosed shows it.
 */
public class AdNative3I extends AdNative3Image {

    public View imgLayout;
    public MediaView mediaView;

    public AdNative3I(Context context) {
        super(context);
        try {
            // the image row of AdNative3Image carries this id
            imgLayout = findViewById(ResoureExchange.getInstance(context).getIdId("n1_t2_flg"));
            mediaView = new MediaView(context);
            mediaView.setId(ResoureExchange.getInstance(context).getIdId("n3_gdt_media"));
            mediaView.setVisibility(View.GONE);
            ((ViewGroup) imgLayout.getParent()).addView(mediaView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View pasterCloseView() {
        return buttonView;
    }

    @Override
    protected View pasterMediaView() {
        return mediaView;
    }
}
