/*
 * Shows template native ads from the SDK, either in a new FrameLayout laid over the activity's
 * content (window mode) or in a container the caller supplies. Both constructors run an init
 * method that destroys any earlier state, stores the parameters and calls setupAd, which checks
 * preconditions, builds the SDK loader and posts the first load onto the container. When the SDK
 * returns views, ExpressAdListener hands them to renderAdViews, which replaces the shown views,
 * stacks several vertically and renders each. nativeExpressAd also serves as a liveness flag:
 * destroy clears it, and later load results and success or error reports are then dropped. A close
 * event either rebuilds the slot or removes just the closed view.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeExpressListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeExpress;
import com.calvoria.ij.h.util.DeUtil;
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

public class NativeExpressAd extends ANativeExpress {
	/**
	 * Private so that every instance goes through a public constructor, which builds the loader
	 * and schedules a load.
	 */
	private NativeExpressAd(){}
	/**
	 * 以窗口方式在Activity中显示模板原生广告
	 *
	 * @param activity Activity
	 * @param width 广告宽度 dp
	 * @param height 广告高度 dp
	 * @param leftMargin 广告距离屏幕左边距dp
	 * @param topMargin 广告距离屏幕顶部距dp
	 * @param autoShow 是否自动显示
	 * @param isVideo 是否使用支持视频的广告位
	 * @param count 广告数量
	 * @param listener 监听
	 */
	@Deprecated
	public NativeExpressAd(Activity activity, int width, int height, int leftMargin, int topMargin, boolean autoShow, boolean isVideo, int count, ADNativeExpressListener listener) {
		initWithMargins(activity,width,height,leftMargin,topMargin,autoShow,isVideo,count,listener);
	}

	/**
	 * Window mode: the new container is centred with margins converted from dp to px, added on top
	 * of the activity's content, and flagged with isWindow so that destroy can later detach it.
	 */
	private void initWithMargins(Activity activity, int width, int height, int leftMargin, int topMargin, boolean autoShow, boolean isVideo, int count, ADNativeExpressListener listener)
	{
		try
		{
			// Runs before the fields are overwritten, so a rebuild from onADClosed releases the
			// old views and detaches the old window container using the old container and
			// isWindow.
			destroy();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		this.width = width;
		this.height = height;
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.isVideo = isVideo;
		this.activity = activity;
		this.autoShow = autoShow;
		// A count of zero or less becomes 1; for example, -3 loads one ad.
		loadCount = count<=0 ? 1 : count;
		this.listener = listener;
		if(this.activity != null)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = DeUtil.dip2px(activity,topMargin);
			params.leftMargin = DeUtil.dip2px(activity,leftMargin);
			params.gravity = Gravity.CENTER;
			container = new FrameLayout(activity);
			this.activity.addContentView(container, params);
			isWindow = true;
		}
		// With a null activity no container is created, but checkPreconditions in setupAd reports
		// the error and throws before the container is used.
		setupAd(container);
	}

	/**
	 * 在指定容器中显示模板原生广告
	 *
	 * @param activity Activity
	 * @param width 广告宽度 dp
	 * @param height 广告高度 dp
	 * @param container 广告容器
	 * @param autoShow 是否自动显示
	 * @param isVideo 是否使用支持视频的广告位
	 * @param count 广告数量
	 * @param listener 监听
	 */
	public NativeExpressAd(Activity activity, int width, int height, android.view.ViewGroup container, boolean autoShow, boolean isVideo, int count, ADNativeExpressListener listener) {
		initWithContainer(activity,width,height,container,autoShow,isVideo,count,listener);
	}
	/**
	 * Container mode: the caller's container is used as it is, and destroy only empties it,
	 * because it is never attached here.
	 */
	private void initWithContainer(Activity activity, int width, int height, android.view.ViewGroup container, boolean autoShow, boolean isVideo, int count, ADNativeExpressListener listener)
	{
		try
		{
			destroy();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		this.width = width;
		this.height = height;
		this.isVideo = isVideo;
		this.activity = activity;
		this.autoShow = autoShow;
		this.container = container;
		loadCount = count<=0 ? 1 : count;
		this.listener = listener;
		setupAd(this.container);
	}

	private String posIdKey = "NativeExpressPosID";
	private String videoPosIdKey = "NativeExpressSupportVideoPosID";

	private NativeExpressAD nativeExpressAd;
	private List<NativeExpressADView> adViews = new ArrayList<NativeExpressADView>();
	private String posId = "",videoPosId = "";

	/**
	 * Order matters: the preconditions are checked first, then the position id is looked up, and
	 * only then is the loader built and a load scheduled.
	 */
	private void setupAd(final android.view.ViewGroup container) {

		// Throws out of the constructor for a null activity or container; an empty position id is
		// only reported, and setup continues with that id.
		checkPreconditions();
		String posId = isVideo ? getVideoPosId(activity) : getPosId(activity);
		// The app id is requested with the same type code as the position id: 6 for video, 3
		// otherwise.
		nativeExpressAd = new NativeExpressAD(activity, createAdSize(),ADShow.getInstance().getAppId(activity,isVideo ? 6:3, "GroupIndex",1),posId, new ExpressAdListener());
		nativeExpressAd.setVideoOption(new VideoOption.Builder()
				.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
				.setAutoPlayMuted(false) // 自动播放时不静音
				.build());
		nativeExpressAd.setDownAPPConfirmPolicy(
				DownAPPConfirmPolicy.Default);
		// The container stays hidden until setVisible(true); renderAdViews shows it only with
		// autoShow.
		if(!autoShow)
		{
			setVisible(false);
		}
		// The load is posted 100 ms later on the container, so it runs on the UI thread after the
		// constructor returns; if destroy runs first, nativeExpressAd is null and loadAd does
		// nothing.
		container.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAd(loadCount);
			}
		},100);
	}

	private ADSize createAdSize() {
		return new ADSize(width, height);
	}

	/**
	 * Stores the new size for later loaders and resizes every view already shown; it holds the
	 * same lock as destroyViews and renderAdViews.
	 */
	@Override
	public synchronized void setAdSize(int width,int height) {
		this.width = width;
		this.height = height;
		if(adViews!=null)
		{
			try
			{
				for(NativeExpressADView view:adViews)
				{
					if(view!=null){
						view.setAdSize(createAdSize());
					}
				}
			}catch (Exception e)
			{
				NSLog.e("ad","setAdSize",e);
			}
		}
	}

	/**
	 * 加载
	 * @param count 广告数量
	 */
	@Override
	public void loadAd(int count) {
		// Does nothing after destroy, because destroy clears nativeExpressAd.
		if(nativeExpressAd!=null)
			nativeExpressAd.loadAD(count<=0?1:count);
	}

	/**
	 * 可见性,true显示，false隐藏
	 * @param isVisible
	 */
	@Override
	public void setVisible(boolean isVisible) {
		// GONE, not INVISIBLE, so a hidden container takes no layout space.
		if(container!=null)
			container.setVisibility(isVisible?View.VISIBLE:View.GONE);
	}

	/**
	 * 释放对象
	 */
	@Override
	public void destroy() {
		// Views are destroyed before the container is emptied. The container is detached only in
		// window mode, because a caller's container stays in the caller's layout. Calling this
		// again is harmless. Without the SDK object a pending or in-flight load is neither started
		// nor rendered.
		nativeExpressAd = null;
		destroyViews();
		try
		{
			if(container!=null)
			{
				container.removeAllViews();
				if(isWindow)
				{
					ViewGroup parent = (ViewGroup) container.getParent();
					if(parent!=null){
						parent.removeView(container);
					}
				}
			}
		}catch (Exception e)
		{
			NSLog.e("ad","destory",e);
		}
	}

	/**
	 * Destroys each SDK view and empties the list but keeps the list object, so renderAdViews can
	 * refill it.
	 */
	private synchronized void destroyViews() {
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
	 * Checks run in order: activity, then container, then position id. The first two report
	 * through the listener and then throw; an empty id is only reported.
	 */
	private void checkPreconditions(){
		if(activity==null){
			if(listener!=null){
				listener.onError(new ADError(-1,"Activity不能为null"));
			}
			Exception exception = new Exception("Activity不能为null");
			NSLog.e("ad","adnativeexpress.precondition",exception);
			throwUnchecked(exception);
		}

		if(container==null){
			if(listener!=null){
				listener.onError(new ADError(-1,"广告位置容器不能为null"));
			}
			Exception exception = new Exception("广告容器不能为null");
			NSLog.e("ad","adnativeexpress.precondition",exception);
			throwUnchecked(exception);
		}

		String posId = isVideo ? getVideoPosId(activity) : getPosId(activity);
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
		// T is inferred as an unchecked type at each call site, so no throws clause is needed;
		// because of erasure, the original checked Exception is thrown unchanged.
		throw (T) throwable;
	}

	/**
	 * The previous views are destroyed before anything is checked, so a failed precondition still
	 * leaves nothing stale on screen; its exception is caught and logged below.
	 */
	private synchronized void renderAdViews(List<NativeExpressADView> views){
		destroyViews();
		try {
			checkPreconditions();
			// Under autoShow, a load shows the container even though setupAd hid it or the caller
			// set it hidden.
			if(autoShow&&container!=null&&container.getVisibility()!=View.VISIBLE)
			{
				container.setVisibility(View.VISIBLE);
			}

			if(container!=null&&container.getChildCount()>0){
				container.removeAllViews();
			}

			if(adViews==null){
				adViews = views;
			}else {
				// The SDK's views are copied into this class's own list instead of keeping the
				// SDK's list.
				adViews.clear();
				adViews.addAll(views);
			}

			if(container!=null)
			{
				LinearLayout layout = null;
				// A single view goes straight into the container; two or more are stacked in a
				// vertical LinearLayout, which in window mode sits inside a ScrollView so that a
				// tall stack can scroll.
				if(adViews.size()>1)
				{
					layout = new LinearLayout(activity);
					layout.setOrientation(LinearLayout.VERTICAL);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					if(isWindow)
					{
						ScrollView scrollView = new ScrollView(activity);
						container.addView(scrollView);
						scrollView.addView(layout,layoutParams);
					}else {
						container.addView(layout,layoutParams);
					}
				}

				for(NativeExpressADView v:adViews){
					// Only video-pattern ads get the media listener.
					if(v.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO){
						v.setMediaListener(mediaListener);
					}
					if(layout==null){
						container.addView(v);
					}else {
						layout.addView(v);
					}
					// Each view is attached before render is called.
					v.render();
				}
				// Success is reported once for the whole batch, after every view has been added,
				// and only while the ad is still live.
				if(listener!=null && nativeExpressAd!=null)
					listener.onSuccess();
			} else {
				if(listener!=null && nativeExpressAd!=null)
					listener.onError(new ADError(-1,"广告容器为null"));
				try {
					destroy();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}catch (Exception e){
			NSLog.e("ad","addAd",e);
		}
	}

	/**
	 * Caches the first non-empty id; an empty result is not cached, so the next call asks again.
	 */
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

	/**
	 * Forwards SDK events; loads and reports are ignored once destroy has cleared nativeExpressAd.
	 */
	class ExpressAdListener implements NativeExpressAD.NativeExpressADListener{

		@Override
		public void onNoAD(AdError adError) {
			if(listener!=null){
				listener.onError(new ADError(adError.getErrorCode(),adError.getErrorMsg()));
			}
			NSLog.e("ad","adnativeexpress.onNoAD",new Exception(adError.getErrorCode()+","+adError.getErrorMsg()));
		}

		@Override
		public void onADLoaded(List<NativeExpressADView> list) {
			// A batch that arrives after destroy is not shown.
			if(nativeExpressAd!=null)
				renderAdViews(list);
		}

		@Override
		public void onRenderFail(NativeExpressADView nativeExpressADView) {
			if(listener!=null && nativeExpressAd!=null){
				listener.onError(new ADError(-1,"渲染广告失败"));
			}
			NSLog.e("ad","adnativeexpress.onRenderFail",new Exception("渲染广告失败"));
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
			// When canClosed is false, the slot is set up again once, in the mode it was built in,
			// with the stored parameters instead of staying closed. Otherwise only the closed view
			// is removed.
			if(listener!=null && activity!=null)
			{
				listener.onClose(nativeExpressADView);
			}

			// The rebuild reuses loadCount, which was already clamped to at least 1.
			if(!canClosed && activity!=null){
				if(isWindow)
				{
					try {
						initWithMargins(activity,width,height,leftMargin,topMargin,autoShow,isVideo,loadCount,listener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if(container!=null)
				{
					try {
						initWithContainer(activity,width,height,container,autoShow,isVideo,loadCount,listener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					try {
						destroy();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else {
				try {
					if(adViews!=null)
					{
						// If the closed view was tracked and others remain, only this view is
						// detached and destroyed. If it was the last one, or was never tracked,
						// the whole slot is destroyed.
						boolean removed = adViews.remove(nativeExpressADView);
						if(removed){
							if(adViews.size()==0){
								destroy();
							}else {
								ViewGroup parent = (ViewGroup) nativeExpressADView.getParent();
								if(parent.getChildCount()>0)
								{
									parent.removeView(nativeExpressADView);
									nativeExpressADView.destroy();
								}else {
									destroy();
								}
							}
						}else {
							destroy();
						}
					}else {
						destroy();
					}
				}catch (Exception e){
					try {
						destroy();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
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
			NSLog.e("ad","adnativeexpress.onVideoError",adError==null?new Exception("视频播放失败"):new Exception(adError.getErrorCode()+","+adError.getErrorMsg()));
		}

		@Override
		public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
		}

		@Override
		public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
		}

	};
}
