/*
 * Loads template native ads without placing them anywhere: the caller receives the views through
 * onLoaded and adds and renders them itself. The constructor checks the context and the position
 * id, then builds a full-width, auto-height SDK loader; nothing loads until loadAd is called.
 * Every batch is added to adViews, so destroy can release every view handed out since the last
 * destroy. Close events are only forwarded, and the closed view stays in adViews until destroy.
 */
package com.calvoria.ij.banner;

import android.content.Context;
import android.text.TextUtils;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeExpressListListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeExpressList;
import com.calvoria.ij.h.util.NSLog;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAdList extends ANativeExpressList {
	/**
	 * Private so that every instance goes through the public constructor, which builds the loader.
	 */
	private NativeExpressAdList(){}
	/**
	 * 加载模板原生广告列表，广告视图通过监听返回
	 *
	 * @param context Context
	 * @param isVideo 是否使用支持视频的广告位
	 * @param listener 监听
	 */
	public NativeExpressAdList(Context context,boolean isVideo,ADNativeExpressListListener listener){
		// The fields are set before checkPreconditions because it reads context, isVideo and
		// listener.
		this.context = context;
		this.listener = listener;
		this.isVideo = isVideo;

		// A null context is reported and then thrown out of the constructor; an empty position id
		// is only reported, and the loader is still built with it.
		checkPreconditions();
		String posId = isVideo ? getVideoPosId(context) : getPosId(context);
		nativeExpressAd = new NativeExpressAD(
				context,
				createAdSize(),
				ADShow.getInstance().getAppId(context,this.isVideo ? 6:3, "GroupIndex",1),
				posId,
				new ExpressAdListListener());
		nativeExpressAd.setVideoOption(new VideoOption.Builder()
				.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
				.setAutoPlayMuted(false) // 自动播放时不静音
				.build());
		nativeExpressAd.setDownAPPConfirmPolicy(
				DownAPPConfirmPolicy.Default);
	}

	private String posIdKey = "NativeExpressPosID";
	private String videoPosIdKey = "NativeExpressSupportVideoPosID";

	private NativeExpressAD nativeExpressAd;
	private List<NativeExpressADView> adViews;
	private String posId = "",videoPosId = "";


	private ADSize createAdSize() {
		// Width follows the parent and height adapts to the content, so the caller's layout
		// decides the final size.
		int width = ADSize.FULL_WIDTH;
		int height = ADSize.AUTO_HEIGHT;
		return new ADSize(width, height);
	}

	/**
	 * 释放对象
	 */
	@Override
	public synchronized void destroy() {
		if(adViews!=null){
			try
			{
				for(NativeExpressADView v:adViews){
					if(v!=null)
					{
						v.destroy();
						v = null;
					}
				}
				adViews.clear();
			}catch (Exception e)
			{
				NSLog.e("ad","destroy",e);
			}
		}
	}

	/**
	 * 加载
	 * @param count 广告数量
	 */
	@Override
	public void loadAd(int count) {
		// A count of zero or less loads one ad; for example, 0 becomes 1.
		if(nativeExpressAd!=null)
			nativeExpressAd.loadAD(count<=0?1:count);
	}

	private void checkPreconditions(){
		if(context==null){
			if(listener!=null){
				listener.onError(new ADError(-1,"Context不能为null"));
			}
			Exception exception = new Exception("Context不能为null");
			NSLog.e("ad","adnativeexpresslist.precondition",exception);
			throwUnchecked(exception);
		}

		String posId = isVideo ? getVideoPosId(context) : getPosId(context);
		if(posId==null||posId.length()==0){
			NSLog.i("ad","不支持的广告类型");
			if(listener!=null){
				listener.onError(new ADError(-1,"不支持的广告类型"));
			}
		}
	}

	/**
	 * 不声明throws而直接抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable throwable) throws T {
		throw (T) throwable;
	}

	private String getPosId(Context context) {
		if(TextUtils.isEmpty(posId))
		{
			posId = ADShow.getInstance().getPOSID(context,3, "GroupIndex",1);
			if(TextUtils.isEmpty(posId)){
				NSLog.e("ad","原生广告（模板）ID空",new Exception("1->3-> null"));
			}
		}
		return posId;
	}

	private String getVideoPosId(Context context) {
		if(TextUtils.isEmpty(videoPosId))
		{
			videoPosId = ADShow.getInstance().getPOSID(context,6, "GroupIndex",1);
			if(TextUtils.isEmpty(videoPosId)){
				NSLog.e("ad","原生广告（模板）ID空",new Exception("1->6-> null"));
			}
		}
		return videoPosId;
	}

	class ExpressAdListListener implements NativeExpressAD.NativeExpressADListener{

		@Override
		public void onNoAD(AdError adError) {
			if(listener!=null){
				listener.onError(new ADError(adError.getErrorCode(),adError.getErrorMsg()));
			}
			NSLog.e("ad","adnativeexpresslist.onNoAD",new Exception(adError.getErrorCode()+","+adError.getErrorMsg()));
		}

		@Override
		public void onADLoaded(List<NativeExpressADView> list) {

			// Every batch is kept even without a listener, so destroy can still release these
			// views. The listener receives a separate copy.
			if(adViews==null) adViews = new ArrayList<>();
			adViews.addAll(list);
			if(listener!=null){
				List<NativeExpressADView> views = new ArrayList<>();
				for(NativeExpressADView v:list){
					// Only video-pattern ads get the media listener, before the caller receives
					// them.
					if(v.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO){
						v.setMediaListener(mediaListener);
					}
					views.add(v);
				}
				listener.onLoaded(views);
			}
		}

		@Override
		public void onRenderFail(NativeExpressADView nativeExpressADView) {
			// A render failure is only logged; the listener is not told.
			NSLog.e("ad","adnativeexpresslist.onRenderFail",new Exception("渲染广告失败"));
		}

		@Override
		public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

		}

		@Override
		public void onADExposure(NativeExpressADView nativeExpressADView) {

		}

		@Override
		public void onADClicked(NativeExpressADView nativeExpressADView) {

		}

		@Override
		public void onADClosed(NativeExpressADView nativeExpressADView) {
			// The closed view is neither removed from adViews nor destroyed here; that is left to
			// the caller or to destroy.
			if(listener!=null && context!=null)
			{
				listener.onClosed(nativeExpressADView);
			}

		}

		@Override
		public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

		}

		@Override
		public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

		}

		@Override
		public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

		}
	}
	/**
	 * Only video errors are acted on: they are logged with the SDK's code and message, or a
	 * generic message when none is given.
	 */
	private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {

		@Override
		public void onVideoInit(NativeExpressADView nativeExpressADView) {
		}

		@Override
		public void onVideoLoading(NativeExpressADView nativeExpressADView) {
		}

		@Override
		public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
		}

		@Override
		public void onVideoStart(NativeExpressADView nativeExpressADView) {
		}

		@Override
		public void onVideoPause(NativeExpressADView nativeExpressADView) {
		}

		@Override
		public void onVideoComplete(NativeExpressADView nativeExpressADView) {
		}

		@Override
		public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            NSLog.e("ad","adnativeexpresslist.onVideoError",adError==null?new Exception("视频播放失败"):new Exception(adError.getErrorCode()+","+adError.getErrorMsg()));
		}

		@Override
		public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
		}

		@Override
		public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
		}

	};
}
