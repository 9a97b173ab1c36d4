/*
 * Loads and shows one ad through the com.qq.e SDK, trying a self-rendered native ad first, then a
 * native express (template) ad, then a plain interstitial. It drops to the next step whenever a
 * load reports no ad, an error or a failed render. Each load path first tears everything down with
 * destroyAd, checks the activity, builds the SDK object and posts its loadAD call 100 ms later on
 * a Handler. Native results go into a shared FrameLayout container that show() presents in a
 * dialog, while interstitials are shown by the SDK itself. Results reach the ADListener as
 * onSuccess, onError or onClose, and every close path ends in destroyAd, so loadAd must run again
 * before the next show.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ij.h.util.DeUtil;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;
import com.calvoria.ij.h.view.AdNative1Image2Text;
import com.calvoria.ij.h.view.AdNative2Image2Text;
import com.calvoria.ij.h.view.AdNative3Image;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 插屏广告控制器，兼有原生广告控制
 */
public class InterstitialAdController extends AInterstitial
{
	/**
	 * Dialog that hosts the container for native formats; it is replaced on each showDialog and
	 * dismissed and nulled by destroyAd.
	 */
	private Dialog dialog;
	/**
	 * Non-null only while the interstitial path is active; show() and showAsPopupWindow() use it
	 * in preference to the container.
	 */
	private InterstitialAD interstitialAd;
	//原生模板
	private NativeExpressAD nativeExpressAd;
	/**
	 * The first express view from onADLoaded; destroyAd calls destroy() on it before dropping it.
	 */
	private NativeExpressADView nativeExpressView;

	//原生自渲染
	private NativeAD nativeAd;
	/**
	 * Current self-rendered ad data; the click listeners hold their own reference to it, so
	 * clearing this field does not detach them.
	 */
	private NativeADDataRef nativeAdData;

	//获取对应posId
	private String interstitialPosId = "";
	/**
	 * Position ids are cached once non-empty and never refetched; an empty id is asked for again
	 * from ADShow on every call.
	 */
	private String nativeExpressPosId = "";
	private String nativePosId = "";
	/**
	 * Filled only on the portrait interstitial path; getInterstitialAppId tests it to choose which
	 * app id goes with the position id.
	 */
	private String portraitPosId = "";


	/**
	 * activity, autoShow, listener and target are inherited fields; they are set before any load
	 * path runs, because each one reads them. An exception thrown by checkActivityValid is not
	 * caught here and leaves the constructor.
	 */
	public InterstitialAdController(Activity activity, boolean autoShow, String target, ADListener listener)
	{
		try
		{
			destroyAd();
		}
		catch (Exception e)
		{
			NSLog.e("ad", "initInterstitial.destory", e);
		}
		this.activity = activity;
		this.autoShow = autoShow;
		this.listener = listener;
		this.target = target;
		// A non-empty self-rendered position id picks the first step of the fallback chain;
		// otherwise loadPreferredAd goes on to the express or interstitial step.
		String posId = getNativeAdPosId(activity);
		if (posId != null && posId.length() > 0)
		{
			//原生广告支持
			loadNativeAd();
		}
		else
		{
			loadPreferredAd();
		}
	}

	//尝试原生模板
	private void loadPreferredAd()
	{
		// Also the target of the self-rendered ad's onNoAD and onADError fallbacks, so the express
		// position id is looked up at that point.
		String posId = getNativeExpressPosId(activity);
		if (posId != null && posId.length() > 0)
		{
			//原生广告支持
			loadNativeExpress();
		}
		else
		{
			loadInterstitial();
		}
	}

	/**
	 * Last step of the chain: its onNoAD only reports the error and starts no further load.
	 */
	private void loadInterstitial()
	{
		//清理资源，防泄露
		destroyAd();
		nativeExpressAd = null;
		checkActivityValid();
		// This must run before getInterstitialAppId on the next line, because getInterstitialAppId picks its app id from
		// whichever of portraitPosId or interstitialPosId this call has cached.
		String posId = getInterstitialPosId(activity);
		// The no-arg Handler below binds to the calling thread's Looper, so this path must run on
		// a thread that has one, such as the main thread.
		interstitialAd = new InterstitialAD(activity, getInterstitialAppId(activity), posId);
		InterstitialAdCallback adCallback = new InterstitialAdCallback();
		interstitialAd.setADListener(adCallback);
		// The null check inside the runnable skips the load when destroyAd has run during the 100
		// ms delay.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				//适当延迟后加载
				if (interstitialAd != null)
					interstitialAd.loadAD();
			}
		}, 100);
	}

	private void loadNativeExpress()
	{
		//清理资源，防泄露
		destroyAd();
		interstitialAd = null;
		checkActivityValid();
		// destroyAd has just set container to null, so a new FrameLayout is always created here.
		if (container == null)
		{
			FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			containerParams.gravity = Gravity.CENTER;
			container = new FrameLayout(activity);
		}
		String posId = getNativeExpressPosId(activity);
		// The number 11 matches the one getNativeExpressPosId passes to getPOSID, so the app id
		// and the position id come from the same entry.
		nativeExpressAd = new NativeExpressAD(activity, getAdSize(), ADShow.getInstance().getAppId(activity, 11, target,1), posId, new NativeExpressAD.NativeExpressADListener()
		{
			@Override
			public void onNoAD(AdError adError)
			{
				NSLog.i("ad", "\u6ca1\u6709\u539f\u751f\u6a21\u677f\uff0c\u53d6\u539f\u751finterstitial");
				// Posting runs the fallback later on this thread's Looper, after this callback has
				// returned; the catch also absorbs the exception checkActivityValid throws.
				new Handler().post(new Runnable()
				{

					@Override
					public void run()
					{
						try
						{
							loadInterstitial();

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onADLoaded(List<NativeExpressADView> list)
			{
				// Only the first view is used; an empty or null list falls back to the
				// interstitial, the same as onNoAD.
				if (list != null && list.size() != 0)
				{
					nativeExpressView = list.get(0);
					// render() starts rendering asynchronously; a failure arrives in onRenderFail,
					// which also falls back to the interstitial.
					nativeExpressView.render();
					if (container != null)
					{
						if (container.getChildCount() > 0)
							container.removeAllViews();
						container.addView(nativeExpressView);
						if (autoShow)
							show();
					}
					// onSuccess fires even when container is null and the view was not attached.
					if (listener != null)
						listener.onSuccess();
				}
				else
				{
					new Handler().post(new Runnable()
					{

						@Override
						public void run()
						{
							try {

								loadInterstitial();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}

			@Override
			public void onRenderFail(NativeExpressADView nativeExpressADView)
			{
				NSLog.i("ad", "\u539f\u751f\u6a21\u677f\u6e32\u67d3\u5931\u8d25\uff0c\u53d6\u539f\u751finterstitial");
				new Handler().post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							loadInterstitial();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				});
			}

			@Override
			public void onRenderSuccess(NativeExpressADView nativeExpressADView)
			{

			}

			@Override
			public void onADExposure(NativeExpressADView nativeExpressADView)
			{

			}

			@Override
			public void onADClicked(NativeExpressADView nativeExpressADView)
			{

			}

			@Override
			public void onADClosed(NativeExpressADView nativeExpressADView)
			{
				// onClose is reported only while an activity is set, but destroyAd runs in either
				// case.
				if (listener != null && activity != null)
				{
					listener.onClose();
				}
				try
				{
					destroyAd();

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onADLeftApplication(NativeExpressADView nativeExpressADView)
			{

			}

			@Override
			public void onADOpenOverlay(NativeExpressADView nativeExpressADView)
			{

			}

			@Override
			public void onADCloseOverlay(NativeExpressADView nativeExpressADView)
			{

			}
		});
		// Video ads autoplay only on Wi-Fi and start with sound.
		nativeExpressAd.setVideoOption(new VideoOption.Builder()
				.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
				.setAutoPlayMuted(false)
				.build());
		nativeExpressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// loadAD(1) asks for a single ad, which is all onADLoaded uses.
				if (nativeExpressAd != null)
					nativeExpressAd.loadAD(1);
			}
		}, 100);
	}

	private void loadNativeAd()
	{
		//清理资源，防泄露
		destroyAd();
		checkActivityValid();
		if (container == null)
		{
			FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			containerParams.gravity = Gravity.CENTER;
			container = new FrameLayout(activity);
		}
		String posId = getNativeAdPosId(activity);
		NativeAdCallback adCallback = new NativeAdCallback();
		// The number 12 pairs with the one getNativeAdPosId uses for the position id.
		nativeAd = new NativeAD(activity, ADShow.getInstance().getAppId(activity, 12, target,1), posId, adCallback);
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (nativeAd != null)
					nativeAd.loadAD(1);
			}
		}, 100);
	}

	/**
	 * 获取广告尺寸，宽度按屏幕短边（dp）计算
	 */
	private ADSize getAdSize() {
		// Falls back to 340 dp when there is no activity or the orientation is neither portrait
		// nor landscape.
		int supportedWidth = 340;
		if (null != activity) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int orientation = activity.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape the height is the short edge; for example 1080 px height at density
				// 3.0 gives (int)(360 + 0.5) = 360 dp.
				supportedWidth = (int) (displayMetrics.heightPixels / displayMetrics.density + 0.5f);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				supportedWidth = (int) (displayMetrics.widthPixels / displayMetrics.density + 0.5f);
			}
		}
		// A 30 dp margin is taken off, so the 360 dp example yields 330 dp and the default yields
		// 310 dp; the height is left to the content.
		return new ADSize(supportedWidth - 30, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Called with a non-empty list only; NativeAdCallback sends an empty one to the fallback.
	 */
	private synchronized void addNativeAdView(List<NativeADDataRef> list)
	{
		try
		{
			checkActivityValid();
			// Synchronized because both the SDK callback and a fallback can reach this method; the
			// list is assumed non-empty, and an empty one would throw into the catch below.
			nativeAdData = null;
			nativeAdData = list.get(0);
			if (container != null)
			{
				ViewGroup adView = null;
				// The view class is chosen by getAdPatternType: 3 gives three images, 1 or
				// NATIVE_VIDEO a big image with the media view hidden, and 4 an icon with two
				// texts; any other type builds no view and is only logged.
				if (nativeAdData != null)
				{
					//3：三小图
					if (nativeAdData.getAdPatternType() == 3)
					{
						AdNative3Image customView = new AdNative3Image(activity);

						customView.setText(nativeAdData.getDesc());
						customView.setTitle(nativeAdData.getTitle());
						customView.setImages(nativeAdData.getImgList());
						customView.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");

						adView = customView;

						// The button on each layout closes the ad through CloseClickListener,
						// which reports onClose and then runs destroyAd.
						customView.buttonView.setVisibility(ViewGroup.VISIBLE);
						customView.buttonView.setOnClickListener(new CloseClickListener(customView, nativeAdData));

					}
					//1：大图双文，2：视频
					else if (nativeAdData.getAdPatternType() == 1 || nativeAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO)
					{
						AdNative2Image2Text customView = new AdNative2Image2Text(activity);
						customView.setTitle(nativeAdData.getTitle());
						customView.setText(nativeAdData.getDesc());

						customView.setBigImage(nativeAdData.getImgUrl());
						customView.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
						customView.mediaView.setVisibility(ViewGroup.GONE);
						customView.imageView.setVisibility(ViewGroup.VISIBLE);

						adView = customView;

						customView.buttonView.setVisibility(ViewGroup.VISIBLE);
						customView.buttonView.setOnClickListener(new CloseClickListener(customView, nativeAdData));

					}
					//4：单图双文
					else if (nativeAdData.getAdPatternType() == 4)
					{
						AdNative1Image2Text customView = new AdNative1Image2Text(activity);
						customView.setBigImage(nativeAdData.getIconUrl());
						customView.setLogoImage("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png");
						customView.setTitle(nativeAdData.getTitle());
						customView.setText(nativeAdData.getDesc());
						adView = customView;
						customView.buttonView.setVisibility(ViewGroup.VISIBLE);
						customView.buttonView.setOnClickListener(new CloseClickListener(customView, nativeAdData));
					}

					if (adView != null)
					{
						if (container != null && container.getChildCount() > 0)
							container.removeAllViews();

						ViewGroup.LayoutParams params = getAdLayoutParams();
						container.addView(adView, params);
						adView.setBackgroundResource(android.R.color.white);
						// Exposure is reported as soon as the view is attached to the container,
						// before any dialog is shown.
						nativeAdData.onExposured(adView);
						adView.setOnClickListener(new NativeClickListener(nativeAdData));
						//自动展示
						if(autoShow)
						{
							show();
						}
					}
					else
					{
						NSLog.i("ad", "\u4e0d\u652f\u6301\u7684\u539f\u751f\u5e7f\u544a\u6a21\u677f\u7c7b\u578b\uff1a" + nativeAdData.getAdPatternType());
					}
				}
				// onSuccess depends only on listener and nativeAd, not on whether a view was
				// built; because destroyAd nulls nativeAd, a load that arrives after a close
				// reports nothing.
				if (listener != null && nativeAd != null)
					listener.onSuccess();
			}
			else
			{
				// With no container, the error is reported and the state is torn down.
				if (listener != null && nativeAd != null)
					listener.onError(new ADError(-1, "\u5e7f\u544a\u5bb9\u5668\u4e3anull"));
				try
				{
					destroyAd();

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			NSLog.e("ad", "addAd", e);
		}
	}

	private ViewGroup.LayoutParams getAdLayoutParams()
	{
		// The dp width from getAdSize is turned into pixels with DeUtil.dip2px; the MATCH_PARENT
		// and WRAP_CONTENT values pass through unchanged.
		int width = getAdSize().getWidth();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (width == FrameLayout.LayoutParams.MATCH_PARENT)
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		else if (width == ViewGroup.LayoutParams.WRAP_CONTENT)
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		else if (width > 0)
		{
			params.width = DeUtil.dip2px(activity, width);
		}
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		return params;
	}

	@Override
	public void loadAd()
	{
		// Any exception, including the one from checkActivityValid, is logged and swallowed here,
		// so callers of loadAd see failures only through the listener.
		try
		{
			//销毁已经加载的广告
			try
			{
				destroyAd();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			checkActivityValid();
			String posId = getNativeAdPosId(activity);
			if (posId != null && posId.length() > 0)
			{
				//原生广告支持
				loadNativeAd();
			}
			else
			{
				loadPreferredAd();
			}
		}
		catch (Exception e)
		{
			NSLog.e("ad", "AInterstitial.loadAd", e);
		}
	}

	@Override
	public void closeAd()
	{
		try
		{
			destroyAd();
		}
		catch (Exception e)
		{
			NSLog.e("ad", "closeAd", e);
		}
	}

	@Override
	public void show()
	{
		//为了兼容广点通的AsPopUpWindow弹窗广告，将接口透传
		if (interstitialAd != null)
		{

			// With a finishing or missing activity the SDK's no-argument show() is used instead.
			if (activity != null && !activity.isFinishing())
			{
				interstitialAd.show(activity);
			}
			else
			{
				interstitialAd.show();
			}
		}
		else if (container != null)
		{
			// Used for both native formats; when neither an interstitial nor a container exists,
			// such as after destroyAd, nothing is shown.
			showDialog();
		}
	}

	@Override
	public void showAsPopupWindow()
	{
		//为了兼容广点通的弹窗广告，将接口透传
		if (interstitialAd != null)
		{

			if (activity != null && !activity.isFinishing())
			{
				interstitialAd.showAsPopupWindow(activity);
			}
			else
			{
				interstitialAd.showAsPopupWindow();
			}
		}
		else if (container != null)
		{
			showDialog();
		}
	}

	/**
	 * 弹窗显示原生广告
	 */
	private void showDialog()
	{
		//如果已经有一个dialog正在显示，则关掉它
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		// The new dialog is tied to the current activity and cannot be cancelled by Back or an
		// outside touch, so only the ad's own close ends it.
		dialog = new Dialog(activity);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// The window feature must be requested before content is set, so this comes before show()
		// and setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// A second show moves the container out of the earlier dialog's content.
		if (container.getParent() != null)
			((ViewGroup) container.getParent()).removeView(container);
		dialog.setContentView(container);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// The whole window is dimmed to half strength behind the transparent dialog background
			// set below.
			dialog.getWindow().setDimAmount(0.5f);
		}
		else
		{
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.dimAmount = 0.5f;
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		//注意：dialog在真正释放时，需要手动释放掉container内的view
	}

	/**
	 * 插屏广告
	 */
	class InterstitialAdCallback extends AbstractInterstitialADListener
	{

		@Override
		public void onADReceive()
		{
			//自动展示
			if (autoShow && interstitialAd != null)
			{
				if (interstitialAd != null)
				{
					if (activity != null && !activity.isFinishing())
					{
						// Auto-show uses the popup form, not the full show().
						interstitialAd.showAsPopupWindow(activity);
					}
					else
					{
						interstitialAd.showAsPopupWindow();
					}
				}
			}
			// Success is reported only if destroyAd has not cleared the interstitial in the
			// meantime.
			if (listener != null && interstitialAd != null)
				listener.onSuccess();
		}

		@Override
		public void onNoAD(AdError adError)
		{
			// The SDK's code and message are forwarded unchanged; there is no further fallback.
			if (listener != null)
				listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
			NSLog.e("ad", "adinterstitial.onNoAD", new Exception(adError
					.getErrorCode() + "," + adError.getErrorMsg()));
		}

		@Override
		public void onADOpened()
		{
			super.onADOpened();
		}

		@Override
		public void onADExposure()
		{
			super.onADExposure();
		}

		@Override
		public void onADClicked()
		{
			super.onADClicked();
		}

		@Override
		public void onADLeftApplication()
		{
			super.onADLeftApplication();
		}

		@Override
		public void onADClosed()
		{
			super.onADClosed();
			// Closing reports onClose first, then releases everything, so the listener may call
			// loadAd for a fresh ad.
			if (listener != null)
				listener.onClose();
			try
			{
				destroyAd();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 原生自渲染广告
	 */
	class NativeAdCallback implements NativeAD.NativeAdListener
	{

		@Override
		public void onADLoaded(List<NativeADDataRef> list)
		{
			// An empty result is handled as no ad, passing null so the error path uses code -1.
			if (list == null || list.isEmpty())
				onNoAD(null);
			else
				addNativeAdView(list);
		}

		@Override
		public void onADStatusChanged(NativeADDataRef nativeADDataRef)
		{
			// Status is logged for every change except an app whose getAPPStatus is 4.
			if (!(nativeADDataRef.isAPP() && nativeADDataRef.getAPPStatus() == 4))
			{
				NSLog.d("ad", TsUtil.getNativeADSts(nativeADDataRef));
			}
		}

		@Override
		public void onADError(NativeADDataRef nativeADDataRef, final AdError adError)
		{
			NSLog.i("ad", "adinterstitial.onNoAD\u65e0\u539f\u751f\u81ea\u6e32\u67d3\uff0c\u53d6\u539f\u751f\u6a21\u677f");
			// Both the error and no-ad cases drop to loadPreferredAd; the listener hears of an
			// error only when that fallback itself throws.
			new Handler().post(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						loadPreferredAd();

					}
					catch (Exception e)
					{
						e.printStackTrace();
						NSLog.e("ad", "adinterstitial.onNoAD\u65e0\u539f\u751f\u81ea\u6e32\u67d3\uff0c\u53d6\u539f\u751f\u6a21\u677f\u53d1\u751f\u9519\u8bef", e);
						// When the SDK gave no error object, code -1 is used.
						if (listener != null)
							listener.onError(adError == null ? new ADError(-1, "\u65e0\u5e7f\u544a") : new ADError(adError.getErrorCode(), adError.getErrorMsg()));
					}
				}
			});
		}

		@Override
		public void onNoAD(final AdError adError)
		{
			NSLog.i("ad", "adinterstitial.onNoAD\u65e0\u539f\u751f\u81ea\u6e32\u67d3\uff0c\u53d6\u539f\u751f\u6a21\u677f");
			new Handler().post(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						loadPreferredAd();

					}
					catch (Exception e)
					{
						e.printStackTrace();
						NSLog.e("ad", "adinterstitial.onNoAD\u65e0\u539f\u751f\u81ea\u6e32\u67d3\uff0c\u53d6\u539f\u751f\u6a21\u677f\u53d1\u751f\u9519\u8bef", e);
						if (listener != null)
							listener.onError(adError == null ? new ADError(-1, "\u65e0\u5e7f\u544a") : new ADError(adError.getErrorCode(), adError.getErrorMsg()));
					}
				}
			});
		}
		
	}

	//原生自渲染点击事件
	class NativeClickListener implements View.OnClickListener
	{

		/**
		 * Holds the data given at construction, so a click still reaches the same ad after
		 * nativeAdData changes.
		 */
		private NativeADDataRef adData;

		private NativeClickListener(NativeADDataRef adData)
		{
			this.adData = adData;
		}

		@Override
		public void onClick(View v)
		{
			if (adData != null)
				adData.onClicked(v);
		}
	}

	class CloseClickListener implements View.OnClickListener
	{

		private ViewGroup adView;
		private NativeADDataRef adData;
		private boolean clicked;

		private CloseClickListener(ViewGroup adView, NativeADDataRef adData)
		{
			this.adView = adView;
			this.adData = adData;
		}

		@Override
		public void onClick(View v)
		{
			// onClose comes before teardown, so the listener still sees this ad's state while
			// handling it.
			if (listener != null)
				listener.onClose();
			try
			{
				destroyAd();
			}
			catch (Exception e)
			{
				NSLog.e("ad", "adnativecustom.closedClick", e);
				// If the first teardown throws partway, a second pass clears whatever fields the
				// first left set.
				try
				{
					destroyAd();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 清理资源
	 */
	private void destroyAd()
	{
		// Runs at the start of every load path and on every close; it nulls every ad object, so it
		// can be called again at any point.
		if (interstitialAd != null)
		{
			// The popup is closed before the SDK object is destroyed.
			interstitialAd.closePopupWindow();
			interstitialAd.destroy();
			interstitialAd = null;
		}
		if (nativeExpressView != null)
		{
			nativeExpressView.destroy();
			nativeExpressView = null;
		}
		nativeAdData = null;
		if (container != null)
		{
			// Views are removed so that the ad view does not stay attached to a container that a
			// dialog may still hold.
			container.removeAllViews();
			container = null;
		}
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		dialog = null;
		nativeExpressAd = null;
		nativeAd = null;
	}

	private void checkActivityValid()
	{
		// The listener gets onError(-1) before the throw, so callers that catch the exception need
		// not report it again.
		if (!TsUtil.isValidActivity(activity))
		{
			if (listener != null)
				listener.onError(new ADError(-1, "Activity is not running"));
			Exception e = new Exception("Activity is not running");
			NSLog.e("ad", "adinterstitial.precondition", e);
			// The throw keyword only satisfies the compiler; sneakyThrow never returns.
			throw sneakyThrow(e);
		}
	}

	//抛出受检异常而无需在方法签名中声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		// Generic erasure makes this cast unchecked, so a checked Exception leaves methods that do
		// not declare it.
		throw (T) throwable;
	}

	/**
	 * 获取posId，可兼容检查横竖屏
	 */
	private String getInterstitialPosId(Context context)
	{
		// Portrait tries number 7 first and falls back to number 1; landscape uses only number 1.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// For example, on a first portrait call where 7 returns empty and 1 returns an id,
			// that id is cached in interstitialPosId; later portrait calls reach the else branch
			// and return it without trying 7 again.
			if (!TextUtils.isEmpty(portraitPosId) || TextUtils.isEmpty(interstitialPosId))
			{
				//竖屏插屏广告，优先取portraitPosId，如果是空的，取保底广告
				if (TextUtils.isEmpty(portraitPosId))
				{
					portraitPosId = ADShow.getInstance().getPOSID(context, 7, target,1);
					if (TextUtils.isEmpty(portraitPosId))
					{
						NSLog.e("ad", "\u63d2\u5c4fID\u7a7a", new Exception("1->7-> null"));
						interstitialPosId = ADShow.getInstance().getPOSID(context, 1, target,1);
						if (TextUtils.isEmpty(interstitialPosId))
							NSLog.e("ad", "\u63d2\u5c4fID\u7a7a", new Exception("1->1-> null"));
						return interstitialPosId;
					}
				}
				return portraitPosId;
			}
			else
			{
				//竖屏插屏广告，优先取portraitPosId，如果是空的，取保底广告
				return interstitialPosId;
			}
		}
		else
		{
			if (TextUtils.isEmpty(interstitialPosId))
			{
				interstitialPosId = ADShow.getInstance().getPOSID(context, 1, target,1);
				if (TextUtils.isEmpty(interstitialPosId))
					NSLog.e("ad", "\u63d2\u5c4fID\u7a7a", new Exception("1->1-> null"));
			}
			return interstitialPosId;
		}
	}

	/**
	 * 获取appId，可兼容检查横竖屏
	 */
	private String getInterstitialAppId(Context context)
	{
		// The app id number follows whichever position id is cached: 7 for portrait, otherwise 1.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (!TextUtils.isEmpty(portraitPosId))
			{
				return ADShow.getInstance().getAppId(context, 7,  target,1);
			}
			else if (!TextUtils.isEmpty(interstitialPosId))
			{
				return ADShow.getInstance().getAppId(context, 1,  target,1);
			}
		}
		else
		{
			return ADShow.getInstance().getAppId(context, 1,  target,1);
		}
		// Reached only in portrait with neither id cached.
		return "";
	}

	/**
	 * 获取原生模板posId
	 */
	private String getNativeExpressPosId(Context context)
	{
		// Number 11 is also used for the express app id in loadNativeExpress.
		if (TextUtils.isEmpty(nativeExpressPosId))
		{
			nativeExpressPosId = ADShow.getInstance().getPOSID(context, 11, target,1);
			if (TextUtils.isEmpty(nativeExpressPosId))
				NSLog.i("ad", "\u63d2\u5c4fID\u7a7a 1->11-> null");
		}
		return nativeExpressPosId;
	}

	/**
	 * 获取原生自渲染posId
	 */
	private String getNativeAdPosId(Context context)
	{
		// An empty result here sends the constructor and loadAd past the self-rendered step to the
		// express step.
		if (TextUtils.isEmpty(nativePosId))
		{
			nativePosId = ADShow.getInstance().getPOSID(context, 12, target,1);
			if (TextUtils.isEmpty(nativePosId))
				NSLog.i("ad", "\u63d2\u5c4fID\u7a7a 1->12-> null");
		}
		return nativePosId;
	}
}
