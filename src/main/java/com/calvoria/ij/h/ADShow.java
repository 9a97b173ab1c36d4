/*
 * Acts as the single static entry point of an ad layer: init takes or reads a media code, asks the
 * backend whether ads are enabled for it, stores two app ids and an encrypted position list in the
 * default SharedPreferences, initializes the TTAdSdk when AppID1 is known, and posts device info.
 * Every add method first checks the static adEnabled flag, then returns an inner wrapper object.
 * The banner, splash, interstitial and reward wrappers pick platform 1 or 2 from the shared
 * positionCache using a call counter kept in preferences. All of them except the banner retry once
 * on the other platform when the first reports an error, while each native wrapper always uses one
 * implementation. Because the wrappers read positionCache, appId and MediumCode, init must run
 * before any ad is requested.
 */
package com.calvoria.ij.h;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calvoria.ij.banner.BannerAdLoader;
import com.calvoria.ij.banner.GdtSplash;
import com.calvoria.ij.banner.InterstitialAdController;
import com.calvoria.ij.banner.InterstitialTTAd;
import com.calvoria.ij.banner.NativeCustomAd;
import com.calvoria.ij.banner.NativeCustomListAd;
import com.calvoria.ij.banner.NativeExpressAd;
import com.calvoria.ij.banner.NativeExpressAdList;
import com.calvoria.ij.banner.NativeMediaGroup;
import com.calvoria.ij.banner.NativeMediaListLoader;
import com.calvoria.ij.banner.NativePasterAd;
import com.calvoria.ij.banner.NativeRewardAd;
import com.calvoria.ij.banner.RewardAd;
import com.calvoria.ij.banner.TTNativeRewardAd;
import com.calvoria.ij.banner.TTRewardAd;
import com.calvoria.ij.banner.TtBannerAdManager;
import com.calvoria.ij.banner.TtSplash;
import com.calvoria.ij.config.AdConfig;
import com.calvoria.ij.config.AdSlot2;
import com.calvoria.ij.config.ItemList;
import com.calvoria.ij.h.ao.ABanner;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ij.h.ao.ANativeCustom;
import com.calvoria.ij.h.ao.ANativeCustomList;
import com.calvoria.ij.h.ao.ANativeExpress;
import com.calvoria.ij.h.ao.ANativeExpressList;
import com.calvoria.ij.h.ao.ANativeMedia;
import com.calvoria.ij.h.ao.ANativeMediaList;
import com.calvoria.ij.h.ao.ANativeMediaPaster;
import com.calvoria.ij.h.ao.AReward;
import com.calvoria.ij.h.ao.ARewardNative;
import com.calvoria.ij.h.ao.ASplash;
import com.calvoria.ij.h.net.ApiService;
import com.calvoria.ij.h.net.HttpCallback;
import com.calvoria.ij.h.net.HttpMethod;
import com.calvoria.ij.h.net.Request;
import com.calvoria.ij.h.net.Response;
import com.calvoria.ij.h.util.DeUtil;
import com.calvoria.ij.h.util.EsUtil;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.util.TsUtil;
import com.qq.e.ads.cfg.MultiProcessFlag;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告主入口
 */
public class ADShow {
	public static final String TAG = "ad";
	public static final String VERSION = "1.1.4";

	/**
	 * Changed only by setDebug; it drives the TTAdConfig debug flag in initAdSdk, the
	 * disabled-service toast in init and the platform-switch toasts in the wrappers.
	 */
	private static boolean debugEnabled = false;
	/**
	 * Starts true, so ads stay allowed when there is no media code or the enable check gets no
	 * HTTP 200 reply; a 200 reply sets it false and back to true only if its JSON holds
	 * Enabled=true.
	 */
	private static boolean adEnabled = true;
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static ADShow instance = new ADShow();
	/**
	 * Parsed position list shared by every wrapper: filled by savePositionIds after a server
	 * fetch, or lazily by loadCache from the encrypted preference, and set to null when the server
	 * disables ads; readers treat null and empty alike and try loadCache again.
	 */
	private static AdConfig positionCache = null;

	/**
	 * Set by init and used, through its hashCode, in the key that encrypts the cached positions,
	 * so it must hold the same value when the cache is read back.
	 */
	public static String MediumCode = "";
	/**
	 * Filled from the server field AppID and mirrored in the APPID preference; it is also the
	 * first half of the cache encryption key.
	 */
	private static String appId = "";
	/**
	 * Filled from the server field AppID1 and mirrored in APPID2; it is used only to initialize
	 * the TTAdSdk, which is skipped while it is empty.
	 */
	private static String appId2 = "";

	private ADShow() {
		extras = new HashMap();
	}

	public static ADShow getInstance() {
		return instance;
	}

	/** 按键存放的自定义对象 **/
	private Map extras;

	/**
	 * Returns null for an unknown id. Entries stay in the map until removeExtra removes them.
	 */
	public Object getExtra(String id) {
		return extras.get(id);
	}

	public void removeExtra(String id) {
		try {
			extras.remove(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putExtra(String id, Object extra) {
		// Putting an id that is already present replaces its object; the map lives as long as the
		// singleton, so entries stay until removeExtra is called.
		try {
			extras.put(id, extra);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isDebug() {
		return debugEnabled;
	}

	public static void setDebug(boolean debug) {
		// Call this before init if the TTAdSdk debug flag should follow it, because initAdSdk
		// reads the value only once, during init.
		debugEnabled = debug;
	}

	public static void init(Context context) {
		// The media code comes from the bundled asset; an empty code makes loadAdConfig skip the
		// server check, which leaves adEnabled true and no app ids fetched.
		init(readMediaCode(context), context);
	}

	/**
	 * <p>
	 * 初始化广点通、头条广告；
	 * 传递设备信息
	 * 
	 * @param mediumCode
	 *            媒体ID
	 * @param context
	 */
	public static void init(String mediumCode, Context context) {
		// Stored first because both loadAdConfig and the device-info payload read it.
		MediumCode = mediumCode;

		// Must run before initAdSdk, since only this call fills appId2 from the server; it blocks
		// the calling thread for up to two network requests, the enable check and the position
		// list.
		loadAdConfig(context);
		initAdSdk(context, false);

		// The toast is only a debug hint; any exception from showing it, for example on a thread
		// without a Looper, is swallowed.
		if (isDebug() && !adEnabled) {
			try {
				Toast.makeText(context, "未开启广告服务", Toast.LENGTH_LONG).show();
			} catch (Exception ignore) {
			}
		}

		ApiService service = ApiService.getInstance();
		JSONObject info = DeUtil.description(context);
		try {
			info.put("MediumCode", MediumCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The response of the device-info post is only logged; it changes neither adEnabled nor
		// any stored id.
		service.postDeviceInfo(info.toString(), new HttpCallback() {
			@Override
			public void onComplete(Response response) {
				NSLog.i(TAG, "onComplete/response:" + response.getBody());
			}

			@Override
			public void onError(Throwable e) {
				NSLog.e(TAG, "postDeviceInfo", e);
			}
		});
	}

	private static void initAdSdk(Context context, boolean supportMultiProcess) {
		// Without AppID1 from the server the TTAdSdk is not initialized here, and nothing in this
		// class tries again later.
		if (TsUtil.isEmpty(appId2)) {
			NSLog.i(TAG, "网盟appId空");
			return;
		}

		// debug copies debugEnabled as it is at this moment; supportMultiProcess comes from the
		// caller, and init always passes false whatever setMultiProcess set.
		TTAdConfig config = new TTAdConfig.Builder().appId(appId2) // 必填appId
				.useTextureView(true)
				.appName("APP")
				.titleBarTheme(1)
				.allowShowNotify(false)
				.allowShowPageWhenScreenLock(false)
				.debug(debugEnabled)
				.directDownloadNetworkType(4, 5, 3) // 允许直接下载的网络状态集合
				.supportMultiProcess(supportMultiProcess) // 是否支持多进程
				.build();

		// The application context is passed, so an Activity given to init is not handed to the
		// SDK.
		TTAdSdk.init(context.getApplicationContext(), config);
	}

	public static void setMultiProcess(boolean multiProcess) {
		// Only sets the flag in the com.qq.e MultiProcessFlag; it has no effect on the TTAdSdk
		// setup, which init always makes single-process.
		MultiProcessFlag.setMultiProcess(multiProcess);
	}

	public static boolean isMultiProcess() {
		return MultiProcessFlag.isMultiProcess();
	}

	/**
	 * 判断是否开启广告，并加载广告位配置
	 * 
	 * @param context
	 */
	synchronized private static void loadAdConfig(Context context) {
		// Without a media code nothing is fetched, and adEnabled, appId and appId2 keep their
		// current values.
		if (MediumCode != null && MediumCode.length() > 0) {
			MService service = new MService();
			// checkADEnabled waits for the request and returns null on any exception; a null or
			// non-200 response, like this, leaves every setting untouched.
			Response response = service.checkADEnabled(MediumCode);

			if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
				// Cleared before parsing, so a 200 body without Enabled=true, or one that fails to
				// parse, ends with ads disabled.
				adEnabled = false;
				String body = response.getBody();
				try {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					JSONObject settings = new JSONObject(body);

					// Example: a body of {"Enabled":true,"AppID":"a1"} sets appId to a1 and stores
					// it as APPID, removes the APPID2 preference, and then fetches the position
					// list.
					if (settings.has("Enabled") && settings.getBoolean("Enabled")) {
						adEnabled = true;

						if (settings.has("AppID")) {
							appId = settings.getString("AppID");
							// commit writes synchronously, so the id is on disk before getAppId or
							// loadCache read it back.
							prefs.edit().putString("APPID", appId).commit();
						} else {
							prefs.edit().remove("APPID").commit();
						}

						if (settings.has("AppID1")) {
							appId2 = settings.getString("AppID1");
							prefs.edit().putString("APPID2", appId2).commit();
						} else {
							prefs.edit().remove("APPID2").commit();
						}

						// The position list is fetched only after appId is set, because
						// savePositionIds encrypts with appId and MediumCode; a failed fetch is
						// logged but keeps ads enabled and the list cached earlier.
						MService positionService = new MService();
						Response loadPosResp = positionService.loadPositionID(MediumCode);
						if (loadPosResp != null && loadPosResp.getCode() == HttpURLConnection.HTTP_OK) {
							positionService.savePositionIds(loadPosResp.getBody(), context);
						} else {
							NSLog.e(TAG, "loadPositionID,接口调用失败", new Exception(loadPosResp == null ? "接口调用失败" : loadPosResp.getMessage()));
						}
					}

					// A disabled reply clears the in-memory ids and position list and removes the
					// stored list and both id preferences, so getAppId and getPOSID have no older
					// value to fall back on.
					if (!adEnabled) {
						appId = "";
						appId2 = "";
						positionCache = null;
						NSLog.i(TAG, "不允许开启AD[" + MediumCode + "]");
						prefs.edit().remove("gdt_tt_").remove("APPID").remove("APPID2").commit();
					}
				} catch (JSONException e) {
					NSLog.e(TAG, "判断是否开启广告失败[" + MediumCode + "]", e);
				}
			}
		}
	}

	private static String readMediaCode(Context context) {
		try {
			// The asset must hold JSON with a gdt_m_c string, so {"gdt_m_c":"M1"} yields M1; a
			// missing asset, bad JSON or a missing key all yield an empty code, which makes init
			// skip the server check.
			InputStream inputStream = context.getAssets().open("gdtucfg");
			int byteCount = inputStream.available();
			byte[] byteArray = new byte[byteCount];
			inputStream.read(byteArray);
			inputStream.close();
			String configuration = new String(byteArray, "utf-8");

			if (configuration == null || configuration.length() == 0) {
				NSLog.e(TAG, "未获取mediaCode", new Exception("gdtucfg"));
				return "";
			} else {
				JSONObject json = new JSONObject(configuration);

				if (json.has("gdt_m_c")) {
					return json.getString("gdt_m_c");
				} else {
					NSLog.e(TAG, "未配置mediaCode", new Exception("gdtucfg"));
					return "";
				}
			}

		} catch (Exception e) {
			NSLog.e(TAG, "获取mediaCode失败：", e);
			return "";
		}
	}

	// ============================= 以下是广告接口 =========================================
	private boolean checkAdEnabled(ADListener listener) throws Exception {
		// Shared gate for the add methods: when ads are disabled it reports error -9999 to the
		// listener and returns false, so the add method returns null; with no listener it throws
		// instead, so a caller without a listener never gets a silent null.
		if (!adEnabled) {
			if (null == listener) {
				throw new Exception("未开启广告服务");
			} else {
				listener.onError(new ADError(-9999, "未开启广告服务"));
			}
			return false;
		}
		return true;
	}

	private boolean checkAdEnabled(ADRewardListener listener) throws Exception {
		if (!adEnabled) {
			if (null == listener) {
				throw new Exception("未开启广告服务");
			} else {
				listener.onError(new ADError(-9999, "未开启广告服务"));
			}
			return false;
		}
		return true;
	}

	private boolean checkAdEnabled(ADSplashListener listener) throws Exception {
		if (!adEnabled) {
			if (null == listener) {
				throw new Exception("未开启广告服务");
			} else {
				listener.onError(new ADError(-9999, "未开启广告服务"));
			}
			return false;
		}
		return true;
	}

	public ADBanner addBanner(Activity activity, ViewGroup container, boolean autoShow, ADListener listener)
			throws Exception {
		// Overloads without posTag use the position key GroupIndex; an exception thrown while
		// building the platform banner reaches the caller.
		if (checkAdEnabled(listener)) {
			return new ADBanner().loadBanner(activity, container, autoShow, "GroupIndex", listener);
		} else {
			return null;
		}

	}

	public ADBanner addBanner(Activity activity, ViewGroup container, boolean autoShow, String posTag,
			ADListener listener) throws Exception {
		if (checkAdEnabled(listener)) {
			return new ADBanner().loadBanner(activity, container, autoShow, posTag, listener);
		} else {
			return null;
		}

	}

	public ADBanner addBanner(Activity activity, int viewId, boolean autoShow, ADListener listener) throws Exception {
		if (checkAdEnabled(listener)) {
			return new ADBanner().loadBanner(activity, viewId, autoShow, "GroupIndex", listener);
		} else {
			return null;
		}

	}

	public ADBanner addBanner(Activity activity, int viewId, boolean autoShow, String posTag, ADListener listener)
			throws Exception {
		if (checkAdEnabled(listener)) {
			return new ADBanner().loadBanner(activity, viewId, autoShow, posTag, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 添加banner广告;
	 * 
	 * @param activity
	 *            提供Activity
	 * @param position
	 *            位置
	 * @param offset
	 *            距屏幕顶部（BOTTOM 时为底部）的边距
	 * @param autoShow
	 *            加载后是否自动显示;
	 * @param listener
	 *            广告回调
	 * @throws Exception
	 */
	public ADBanner addBanner(Activity activity, BannerPosition position, int offset, boolean autoShow,
			ADListener listener) throws Exception {
		if (checkAdEnabled(listener)) {
			return new ADBanner().loadBanner(activity, position, offset, autoShow, "GroupIndex", listener);
		} else {
			return null;
		}

	}

	public ADBanner addBanner(Activity activity, BannerPosition position, int offset, boolean autoShow, String posTag,
			ADListener listener) throws Exception {
		if (checkAdEnabled(listener)) {
			return new ADBanner().loadBanner(activity, position, offset, autoShow, posTag, listener);
		} else {
			return null;
		}

	}

	/**
	 * <p>
	 * 插屏广告;
	 * 
	 * @param activity
	 *            当前Activity
	 * @param autoShow
	 *            是否自动显示
	 * @param listener
	 *            广告回调
	 * @throws Exception
	 */
	public ADInterstitial addInterstitial(Activity activity, boolean autoShow, ADListener listener)
			throws Exception {
		if (checkAdEnabled(listener)) {
			// With autoShow false, the first loadAd call on the returned wrapper loads the ad
			// built here; with autoShow true, that first call picks a platform again.
			return new ADInterstitial().loadInterstitial(activity, autoShow, "GroupIndex", listener);
		} else {
			return null;
		}
	}

	public ADInterstitial addInterstitial(Activity activity, boolean autoShow, String posTag, ADListener listener)
			throws Exception {
		if (checkAdEnabled(listener)) {
			return new ADInterstitial().loadInterstitial(activity, autoShow, posTag, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 开屏广告;
	 * 
	 * @param activity
	 *            引导页
	 * @param parentView
	 *            开屏广告容器
	 * @param skipView
	 *            开屏广告位置（SKipView）
	 * @param timeoutMillis
	 *            超时时间
	 * @param listener
	 *            广告回调
	 * @throws Exception
	 */
	public ADSplash addSplash(Activity activity, ViewGroup parentView, View skipView, int timeoutMillis,
			ADSplashListener listener) throws Exception {
		// Splash ads always use the GroupIndex position, as there is no posTag overload;
		// timeoutMillis is kept so that a fallback splash gets the same timeout.
		if (checkAdEnabled(listener)) {
			return new ADSplash().loadSplash(activity, parentView, skipView, timeoutMillis, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 激励视频广告;
	 * 
	 * @param activity
	 *            当前Activity
	 * @param listener
	 *            广告回调
	 * @throws Exception
	 */
	public ADReward addRewardVideo(Activity activity, ADRewardListener listener) throws Exception {
		if (checkAdEnabled(listener)) {
			// These overloads default autoShow to true, so, as ADReward.loadReward explains, the
			// first loadAd picks again and replaces the ad built now.
			return new ADReward().loadReward(activity, true, "GroupIndex", listener);
		} else {
			return null;
		}
	}

	public ADReward addRewardVideo(Activity activity, String posTag, ADRewardListener listener) throws Exception {
		if (checkAdEnabled(listener)) {
			return new ADReward().loadReward(activity, true, posTag, listener);
		} else {
			return null;
		}
	}

	public ADReward addRewardVideo(Activity activity, boolean autoShow, ADRewardListener listener) throws Exception {
		if (checkAdEnabled(listener)) {
			return new ADReward().loadReward(activity, autoShow, "GroupIndex", listener);
		} else {
			return null;
		}
	}

	public ADReward addRewardVideo(Activity activity, boolean autoShow, String posTag, ADRewardListener listener)
			throws Exception {
		if (checkAdEnabled(listener)) {
			return new ADReward().loadReward(activity, autoShow, posTag, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 激励视频预加载广告;
	 * 
	 * @param activity
	 *            当前Activity
	 * @param listener
	 *            广告回调
	 */
	public ADRewardNative adPreVideo(Activity activity, ADRewardListener listener) throws Exception {
		if (checkAdEnabled(listener)) {
			// Preloaded rewards take no autoShow; the ad built now starts loading with the first
			// loadAd call and is shown later through showAd.
			return new ADRewardNative().loadReward(activity, "GroupIndex", listener);
		} else {
			return null;
		}

	}

	public ADRewardNative adPreVideo(Activity activity, String posTag, ADRewardListener listener) throws Exception {
		if (checkAdEnabled(listener)) {
			return new ADRewardNative().loadReward(activity, posTag, listener);
		} else {
			return null;
		}

	}

	/**
	 * The native formats report a disabled service like the other add methods: code -9999 to the
	 * listener's onError, or an exception when there is no listener.
	 */
	private boolean checkAdEnabled(Consumer<ADError> onError) throws Exception {
		if (!adEnabled) {
			if (null == onError) {
				throw new Exception("未开启广告服务");
			} else {
				onError.accept(new ADError(-9999, "未开启广告服务"));
			}
			return false;
		}
		return true;
	}

	/**
	 * <p>
	 * 自定义原生广告，以窗口方式显示;
	 * 
	 * @param activity
	 *            当前Activity
	 * @param adWidth
	 *            广告宽度dp
	 * @param adHeight
	 *            广告高度dp
	 * @param marginLeft
	 *            距离屏幕左边距dp
	 * @param marginTop
	 *            距离屏幕顶部距dp
	 * @param autoShow
	 *            是否自动显示
	 * @param canClose
	 *            是否可关闭
	 * @param count
	 *            广告数量
	 * @param listener
	 *            广告回调
	 */
	@Deprecated
	public ADNativeCustom addNativeCustom(Activity activity, int adWidth, int adHeight, int marginLeft, int marginTop,
			boolean autoShow, boolean canClose, int count, ADNativeCustomListener listener) throws Exception {
		// A method reference to the listener's onError adapts each listener type to the Consumer
		// gate; a null listener passes null, so the gate throws instead of returning null.
		if (checkAdEnabled(listener == null ? null : listener::onError)) {
			return new ADNativeCustom().initCustom(activity, adWidth, adHeight, marginLeft, marginTop, autoShow,
					canClose, count, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 自定义原生广告，显示在指定容器中;
	 */
	public ADNativeCustom addNativeCustom(Activity activity, int adWidth, int adHeight, ViewGroup adContainer,
			boolean autoShow, boolean canClose, int count, ADNativeCustomListener listener) throws Exception {
		if (checkAdEnabled(listener == null ? null : listener::onError)) {
			return new ADNativeCustom().initCustom(activity, adWidth, adHeight, adContainer, autoShow, canClose, count,
					listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 自定义原生广告数据列表，由应用自行渲染;
	 */
	public ADNativeCustomList addNativeCustomList(Context context, ADNativeCustomListListener listener)
			throws Exception {
		if (checkAdEnabled(listener == null ? null : listener::onError)) {
			return new ADNativeCustomList().loadAdList(context, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 原生模板广告，以窗口方式显示;
	 */
	@Deprecated
	public ADNativeExpress addNativeExpress(Activity activity, int adWidth, int adHeight, int marginLeft,
			int marginTop, boolean autoShow, boolean isVideo, int count, ADNativeExpressListener listener)
			throws Exception {
		if (checkAdEnabled(listener == null ? null : listener::onError)) {
			return new ADNativeExpress().initExpress(activity, adWidth, adHeight, marginLeft, marginTop, autoShow,
					isVideo, count, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 原生模板广告，显示在指定容器中;
	 */
	public ADNativeExpress addNativeExpress(Activity activity, int adWidth, int adHeight, ViewGroup adContainer,
			boolean autoShow, boolean isVideo, int count, ADNativeExpressListener listener) throws Exception {
		if (checkAdEnabled(listener == null ? null : listener::onError)) {
			return new ADNativeExpress().initExpress(activity, adWidth, adHeight, adContainer, autoShow, isVideo,
					count, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 原生模板广告列表，由应用自行添加视图;
	 */
	public ADNativeExpressList addNativeExpressList(Context context, boolean isVideo,
			ADNativeExpressListListener listener) throws Exception {
		if (checkAdEnabled(listener == null ? null : listener::onError)) {
			return new ADNativeExpressList().initExpressList(context, isVideo, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 原生视频广告，显示在指定容器中;
	 */
	public ADNativeMedia addNativeMedia(Activity activity, ViewGroup adContainer, boolean autoShow, boolean canClose,
			boolean useDefaultController, int count, ADNativeMediaListener listener) throws Exception {
		if (checkAdEnabled(listener == null ? null : listener::onError)) {
			return new ADNativeMedia().initMedia(activity, adContainer, autoShow, canClose, useDefaultController, count,
					listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 原生视频广告，以窗口方式显示;
	 */
	@Deprecated
	public ADNativeMedia addNativeMedia(Activity activity, int marginLeft, int marginTop, boolean autoShow,
			boolean canClose, boolean useDefaultController, int count, ADNativeMediaListener listener)
			throws Exception {
		if (checkAdEnabled(listener == null ? null : listener::onError)) {
			return new ADNativeMedia().initMedia(activity, marginLeft, marginTop, autoShow, canClose,
					useDefaultController, count, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 原生视频广告数据列表，由应用自行渲染;
	 */
	public ADNativeMediaList addNativeMediaList(Activity activity, ADNativeMediaListListener listener)
			throws Exception {
		if (checkAdEnabled(listener == null ? null : listener::onError)) {
			return new ADNativeMediaList().loadAdList(activity, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 原生视频贴片广告，显示在指定容器中;
	 * 
	 * @param delayShowClosed
	 *            倒计时显示关闭按钮的时间
	 */
	public ADNativeMediaPaster addNativeMediaPaster(Activity activity, ViewGroup adContainer, boolean autoShow,
			boolean useDefaultController, int delayShowClosed, ADNativeMediaPasterListener listener) throws Exception {
		if (checkAdEnabled(listener == null ? null : listener::onError)) {
			return new ADNativeMediaPaster().initPaster(activity, adContainer, autoShow, useDefaultController,
					delayShowClosed, listener);
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 原生视频贴片广告，以窗口方式显示;
	 */
	@Deprecated
	public ADNativeMediaPaster addNativeMediaPaster(Activity activity, int marginLeft, int marginTop,
			boolean autoShow, boolean useDefaultController, int delayShowClosed, ADNativeMediaPasterListener listener)
			throws Exception {
		if (checkAdEnabled(listener == null ? null : listener::onError)) {
			return new ADNativeMediaPaster().initPaster(activity, marginLeft, marginTop, autoShow, useDefaultController,
					delayShowClosed, listener);
		} else {
			return null;
		}
	}

	/**
	 * 获取广告平台appId，配置中没有时使用缓存的APPID
	 */
	synchronized public String getAppId(Context context, int group, String posTag, int platform) {
		// While ads are enabled and no app id is in memory, the whole server check runs again here
		// and blocks the caller for its network requests.
		if (adEnabled) {
			if (TextUtils.isEmpty(appId)) {
				loadAdConfig(context);
			}
		}

		if (positionCache == null || positionCache.isEmpty()) {
			positionCache = loadCache(context);
		}

		String slotAppId = "";
		if (positionCache != null) {
			// A non-empty value from the position list for this group, posTag and platform wins
			// over the global id; then neither the in-memory appId nor the APPID preference is
			// read.
			slotAppId = positionCache.getText(group, posTag, platform);
		}

		if (!TsUtil.isEmpty(slotAppId)) {
			return slotAppId;
		}

		// The last fallback is the APPID preference written by loadAdConfig; an empty result is
		// logged and still returned as an empty string, never null.
		if (TextUtils.isEmpty(appId)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			appId = prefs.getString("APPID", "");
		}

		if (TextUtils.isEmpty(appId)) {
			NSLog.e(TAG, "广告ID空", new Exception("APPID " + "null"));
		}

		return appId;
	}

	/**
	 * <p>
	 * 获取广点通或头条或其它广告ID;
	 * 
	 * @return [] [广点通或头条或其它广告ID]
	 */
	public String getPOSID(Context context, int group, String posTag, int platform) {
		// Returns an empty string rather than null when no position list is cached or stored, so
		// callers can test the result with isEmpty.
		if (positionCache == null || positionCache.isEmpty()) {
			positionCache = loadCache(context);
		}

		if (positionCache != null && !positionCache.isEmpty()) {
			return positionCache.getDescription(group, posTag, platform);
		}
		return "";
	}

	private ItemList getPositionConfig(Context context, int group, String posTag) {
		if (positionCache == null || positionCache.isEmpty()) {
			positionCache = loadCache(context);
		}

		if (positionCache != null && !positionCache.isEmpty()) {
			return positionCache.getItemList(group, posTag);
		}
		return null;
	}

	/**
	 * Returns null when no position list is cached or can be loaded from preferences.
	 */
	public AdSlot2 getSlot(Context context, int group, String posTag, int platform) {
		if (positionCache == null || positionCache.isEmpty()) {
			positionCache = loadCache(context);
		}

		if (positionCache != null && !positionCache.isEmpty()) {
			return positionCache.getItemAt(group, posTag, platform);
		}
		return null;
	}

	synchronized private AdConfig loadCache(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// appId is restored from preferences first because it is part of the decryption key; with
		// a different appId the stored list would not decrypt.
		if (TextUtils.isEmpty(appId)) {
			appId = prefs.getString("APPID", "");
		}

		String body = prefs.getString("gdt_tt_", "");
		try {
			// The key is appId followed by the decimal hashCode of MediumCode, so appId a1 and a
			// hash of 42 give a142; it must equal the key putEncrypted used when saving.
			body = EsUtil.decrypt(body, appId + MediumCode.hashCode());

			JSONArray jsons = new JSONArray(body);
			// An empty array, like any decrypt or parse failure, returns null, so every later
			// accessor tries loadCache again.
			if (jsons != null && jsons.length() > 0) {
				return new AdConfig(jsons);
			}
		} catch (Exception e) {
			NSLog.e(TAG, "cache,解析body[" + body + "]失败", e);
		}

		return null;
	}

	/**
	 * 判断广告是否开启的接口服务
	 * 
	 */
	private static class MService {
		/**
		 * Each request runs on a new thread, but the method then waits on task.get, so for its
		 * caller the call is synchronous; any failure, including interruption, is logged and
		 * yields null.
		 */
		private final String tag = "MService";
		private final String baseUrl = ApiService.getInstance().getBaseUrl();

		public Response checkADEnabled(final String mediumCode) {
			try {
				FutureTask<Response> task = new FutureTask<Response>(new Callable<Response>() {
					@Override
					public Response call() throws IOException {
						// Sends MediumCode and the device serial number as parameters;
						// loadAdConfig expects the reply body to be a JSON object with Enabled and
						// optionally AppID and AppID1.
						Request.Builder request = new Request.Builder().url(baseUrl + "V2_Medium").method(HttpMethod.GET)
								.headers("Content-Type", "text/plain; charset=UTF-8")
								.params("MediumCode", mediumCode).params("serial_no", DeUtil.getSerialNo());
						return Request.newRequest(request).execute();

					}
				});

				Thread backend = new Thread(task);
				backend.start();
				return task.get();
			} catch (Exception e) {
				e.printStackTrace();
				NSLog.e(tag, "checkADEnabled error:", e);
			}
			return null;
		}

		public Response loadPositionID(final String mediumCode) {
			try {
				FutureTask<Response> task = new FutureTask<Response>(new Callable<Response>() {
					@Override
					public Response call() throws IOException {
						// Differs from checkADEnabled only by PositionType -1 and a JSON Accept
						// header; savePositionIds needs the reply body to be a JSON array.
						Request.Builder request = new Request.Builder().url(baseUrl + "V2_Medium").method(HttpMethod.GET)
								.headers("Content-Type", "text/plain; charset=UTF-8").headers("Accept", "application/json")
								.params("PositionType", "-1").params("MediumCode", mediumCode)
								.params("serial_no", DeUtil.getSerialNo());
						return Request.newRequest(request).execute();
					}
				});

				Thread backend = new Thread(task);
				backend.start();
				return task.get();
			} catch (Exception e) {
				e.printStackTrace();
				NSLog.e(tag, "loadPositionID error:", e);
			}
			return null;
		}

		private void savePositionIds(String body, Context context) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

			try {
				NSLog.d(tag, "load pos id:" + body);
				// Only a non-empty JSON array replaces the stored list and positionCache; an empty
				// array or a bad body leaves both as they were.
				JSONArray jsons = new JSONArray(body);
				if (jsons != null && jsons.length() > 0) {
					// cache it
					putEncrypted(editor, "gdt_tt_", body);
					// positionCache is the outer static field, so the wrappers see the new list at
					// once without decrypting it.
					positionCache = new AdConfig(jsons);
				}
			} catch (Exception e) {
				NSLog.e(tag, "loadPositionID,解析body[" + body + "]失败", e);
			}

			// commit runs even after a parse failure, and then has no pending edits to write.
			editor.commit();
		}

		// 以appId和媒体码为密钥加密后保存
		private void putEncrypted(SharedPreferences.Editor editor, String key, String value) {
			try {
				// If encryption throws, nothing is stored, but the caller still sets
				// positionCache, so the list then lasts only while the process runs.
				editor.putString(key, EsUtil.encrypt(value, appId + MediumCode.hashCode()));
			} catch (Exception ignore) {
			}
		}
	}

	// ======================================= 广告内部引用类 =============================================
	/**
	 * 开屏广告，失败时切换到另一平台
	 * 
	 */
	public class ADSplash {
		/**
		 * The arguments are kept in fields so the fallback listener can build the other platform's
		 * splash with the same activity, container, skip view and timeout.
		 */
		private ADSplashListener listener;
		private ASplash splashAd;
		private Activity activity;
		private ViewGroup container;
		private View skipView;
		private int timeout;
		/**
		 * Never reassigned, so splash ads always use the GroupIndex position.
		 */
		private String positionKey = "GroupIndex";

		private ADSplash() {
		}

		private ADSplash loadSplash(final Activity activity, ViewGroup parentView, final View skipView,
				final int timeoutMillis, final ADSplashListener listener) {
			this.listener = listener;
			this.activity = activity;
			container = parentView;
			this.skipView = skipView;
			timeout = timeoutMillis;

			// The platform is picked before anything is built; for 1 or 2 a forwarding listener is
			// attached that falls back once, and any other value is reported to the caller as
			// error -1 at once.
			int picked = pickPlatform(activity);
			if (picked == 1) {
				splashAd = new GdtSplash(activity, parentView, skipView, timeoutMillis, positionKey, new ADSplashListener() {
					@Override
					public void onError(ADError error) {
						// Falls back only while the activity is still valid; the TtSplash fallback
						// gets the caller's listener directly, so its own failure reaches the
						// caller without another switch. If the activity is gone or the
						// construction throws, the original error is passed on.
						boolean fallbackStarted = false;
						if (TsUtil.isValidActivity(ADSplash.this.activity)) {
							if (isDebug()) {
								TsUtil.showToast(ADSplash.this.activity, "无广点通开屏->头条");
							}

							try {
								splashAd = new TtSplash(ADSplash.this.activity, container, skipView,
										timeout, positionKey, listener);

								fallbackStarted = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (!fallbackStarted && listener != null) {
							listener.onError(error);
						}
					}

					@Override
					public void onSuccess() {
						if (listener != null) {
							listener.onSuccess();
						}
					}

					@Override
					public void onDismissed() {
						if (listener != null) {
							listener.onDismissed();
						}
					}

					@Override
					public void onTick(long millisUntilFinished) {
						if (listener != null) {
							listener.onTick(millisUntilFinished);
						}
					}

					@Override
					public void onClicked() {
						if (listener != null) {
							listener.onClicked();
						}
					}
				});
			} else if (picked == 2) {
				splashAd = new TtSplash(activity, parentView, skipView, timeoutMillis, positionKey, new ADSplashListener() {
					@Override
					public void onError(ADError error) {
						// Same flow as the platform-1 branch with the two splash classes swapped.
						boolean fallbackStarted = false;
						if (TsUtil.isValidActivity(ADSplash.this.activity)) {
							if (isDebug()) {
								TsUtil.showToast(ADSplash.this.activity, "无头条开屏->广点通");
							}

							try {
								splashAd = new GdtSplash(ADSplash.this.activity, container, skipView,
										timeout, positionKey, listener);

								fallbackStarted = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (!fallbackStarted && listener != null) {
							listener.onError(error);
						}
					}

					@Override
					public void onSuccess() {
						if (listener != null) {
							listener.onSuccess();
						}
					}

					@Override
					public void onDismissed() {
						if (listener != null) {
							listener.onDismissed();
						}
					}

					@Override
					public void onTick(long millisUntilFinished) {
						if (listener != null) {
							listener.onTick(millisUntilFinished);
						}
					}

					@Override
					public void onClicked() {
						if (listener != null) {
							listener.onClicked();
						}
					}
				});
			} else {
				if (listener != null) {
					listener.onError(new ADError(-1, "不支持的平台[" + picked + "]"));
				}
			}

			return this;
		}

		// 按展示次数从配置中选择平台：1 广点通，2 头条，-1 无配置
		private int pickPlatform(Activity activity) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// The splash counter is shared by all splash ads; it starts at 1 and is reset from
			// Integer.MAX_VALUE to 1 before use, so the increment below cannot overflow. Example:
			// a stored 5 picks with 5 and stores 6.
			int splashTimes = prefs.getInt("ij_splash_times", 1);
			if (splashTimes == Integer.MAX_VALUE) {
				splashTimes = 1;
			}

			// With no position list the result is -1, which loadSplash reports as an unsupported
			// platform.
			int picked = positionCache != null && !positionCache.isEmpty()
					? positionCache.pickVariantBy9Or2(splashTimes, positionKey) : -1;
			NSLog.d(TAG, "splash.platform=" + picked);
			splashTimes++;
			// The counter advances even when no platform is found, so each call uses the next
			// value.
			prefs.edit().putInt("ij_splash_times", splashTimes).commit();
			return picked;
		}
	}

	/**
	 * 预加载激励视频
	 * 
	 */
	public class ADRewardNative {
		private Activity activity;
		private ADRewardListener listener;
		private ARewardNative rewardAd;
		/**
		 * True until the first loadAd, which loads the ad built in loadReward; every later loadAd
		 * picks a platform again and builds a fresh ad.
		 */
		private boolean firstLoad = true;

		private String positionKey = "GroupIndex";
		/**
		 * Reread from preferences on each pick under a key that includes the position, so wrappers
		 * for different posTags keep separate counters.
		 */
		private int timesCount = 1;

		/**
		 * Attached only to NativeRewardAd (platform 1); on error it builds a TTNativeRewardAd with
		 * the caller's listener and loads it at once, replacing rewardAd so showAd uses the
		 * fallback.
		 */
		private ADRewardListener rewardFirstListener = new ADRewardListener() {

			@Override
			public void onError(ADError error) {
				boolean fallbackStarted = false;
				if (TsUtil.isValidActivity(activity)) {
					if (isDebug()) {
						TsUtil.showToast(activity, "无广点通激励->头条");
					}

					try {
						TTNativeRewardAd fallbackAd = new TTNativeRewardAd(activity, positionKey, listener);
						rewardAd = fallbackAd;

						fallbackAd.loadAd();
						fallbackStarted = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!fallbackStarted && listener != null) {
					listener.onError(error);
				}
			}

			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onClose() {
				if (listener != null) {
					listener.onClose();
				}

			}

			@Override
			public void onReward() {
				if (listener != null) {
					listener.onReward();
				}
			}
		};

		/**
		 * Counterpart attached to TTNativeRewardAd (platform 2), falling back to NativeRewardAd
		 * with the caller's listener.
		 */
		private ADRewardListener rewardSecondListener = new ADRewardListener() {

			@Override
			public void onError(ADError error) {
				boolean fallbackStarted = false;
				if (TsUtil.isValidActivity(activity)) {
					if (isDebug()) {
						TsUtil.showToast(activity, "无头条激励->广点通");
					}

					try {
						NativeRewardAd fallbackAd = new NativeRewardAd(activity, positionKey, listener);
						rewardAd = fallbackAd;

						fallbackAd.loadAd();
						fallbackStarted = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!fallbackStarted && listener != null) {
					listener.onError(error);
				}
			}

			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onClose() {
				if (listener != null) {
					listener.onClose();
				}
			}

			@Override
			public void onReward() {
				if (listener != null) {
					listener.onReward();
				}
			}
		};

		private ADRewardNative() {
		}

		private ADRewardNative loadReward(Activity activity, String posTag, ADRewardListener listener) {
			this.activity = activity;
			this.listener = listener;
			positionKey = posTag;
			firstLoad = true;

			// Nothing is loaded here; loading starts with the first loadAd call.
			int picked = pickPlatform();
			if (picked == 1) {
				rewardAd = new NativeRewardAd(activity, posTag, rewardFirstListener);
			} else if (picked == 2) {
				rewardAd = new TTNativeRewardAd(activity, posTag, rewardSecondListener);
			} else {
				// On an unknown platform rewardAd stays null, so the first loadAd does nothing,
				// showAd returns false and getExpireTimestamp returns null until a later loadAd
				// picks again.
				if (listener != null) {
					listener.onError(new ADError(-1, "不支持的平台[" + picked + "]"));
				}
			}
			return this;
		}

		// 按展示次数从配置中选择平台：1 广点通，2 头条，-1 无配置
		private int pickPlatform() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// The key is ij_rewardnative_times_ plus posTag, for example
			// ij_rewardnative_times_GroupIndex; the reset at Integer.MAX_VALUE and the increment
			// work as for the splash counter.
			timesCount = prefs.getInt("ij_rewardnative_times_" + positionKey, 1);
			if (timesCount == Integer.MAX_VALUE)
				timesCount = 1;

			int picked;
			if (positionCache == null || positionCache.isEmpty()) {
				picked = -1;
			} else {
				picked = positionCache.pickVariantBy8Or4(timesCount, positionKey);
			}
			NSLog.d(TAG, "rewardnative.platform=" + picked);
			timesCount++;
			prefs.edit().putInt("ij_rewardnative_times_" + positionKey, timesCount).commit();
			return picked;
		}

		/**
		 * 加载广告
		 */
		public void loadAd() {
			if (!firstLoad) {
				try {
					int picked = pickPlatform();
					if (picked == 1) {
						rewardAd = new NativeRewardAd(activity, positionKey, rewardFirstListener);
					} else if (picked == 2) {
						rewardAd = new TTNativeRewardAd(activity, positionKey, rewardSecondListener);
					} else {
						// Thrown only to reach the catch below, which logs it and reports error -1
						// with this message; rewardAd keeps the previous ad.
						throw new Exception("不支持的平台[" + picked + "]");
					}

					if (rewardAd != null) {
						rewardAd.loadAd();
					}
				} catch (Exception e) {
					NSLog.e(TAG, "rewardNative.loadAd", e);
					if (listener != null) {
						listener.onError(new ADError(-1, e.getMessage()));
					}
				}
			} else {
				firstLoad = false;
				if (rewardAd != null) {
					rewardAd.loadAd();
				}
			}
		}

		public boolean showAd() {
			// Delegates to whichever ad is current, including a fallback set by an error listener;
			// returns false when no ad was ever built.
			if (rewardAd != null) {
				return rewardAd.showAd();
			}
			return false;
		}

		public Date getExpireTimestamp() {
			// null when no ad was built; otherwise the current ad's expiry.
			if (rewardAd != null) {
				return rewardAd.getExpireTimestamp();
			}
			return null;
		}

	}

	/**
	 * 激励视频
	 * 
	 */
	public class ADReward {
		private Activity activity;
		private ADRewardListener listener;
		private AReward rewardAd;
		/**
		 * Read by the fallback listeners when they run, so a later loadAd(boolean) also changes
		 * how a fallback ad is built.
		 */
		private boolean autoShow = true;
		private boolean firstLoad = true;

		private String positionKey = "GroupIndex";
		/**
		 * Per-position counter stored under ij_reward_times_ plus posTag.
		 */
		private int timesCount = 1;

		private ADRewardListener rewardFirstListener = new ADRewardListener() {

			@Override
			public void onError(ADError error) {
				// This listener is attached only to RewardAd (platform 1). It falls back once to
				// TTRewardAd, built with the current autoShow value and the caller's listener, which
				// loads at once (by itself when autoShow is set).
				boolean fallbackStarted = false;
				if (TsUtil.isValidActivity(activity)) {
					if (isDebug()) {
						TsUtil.showToast(activity, "无广点通激励->头条");
					}

					try {
						TTRewardAd fallbackAd = new TTRewardAd(activity, autoShow, positionKey, listener);
						rewardAd = fallbackAd;

						if (!autoShow) {
							fallbackAd.loadAd();
						}
						fallbackStarted = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!fallbackStarted && listener != null) {
					listener.onError(error);
				}
			}

			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onClose() {
				if (listener != null) {
					listener.onClose();
				}

			}

			@Override
			public void onReward() {
				if (listener != null) {
					listener.onReward();
				}
			}
		};

		/**
		 * Counterpart attached to TTRewardAd (platform 2), falling back to RewardAd with the
		 * caller's listener and the current autoShow.
		 */
		private ADRewardListener rewardSecondListener = new ADRewardListener() {

			@Override
			public void onError(ADError error) {
				boolean fallbackStarted = false;
				if (TsUtil.isValidActivity(activity)) {
					if (isDebug()) {
						TsUtil.showToast(activity, "无头条激励->广点通");
					}

					try {
						RewardAd fallbackAd = new RewardAd(activity, autoShow, positionKey, listener);
						rewardAd = fallbackAd;

						if (!autoShow) {
							fallbackAd.loadAd();
						}
						fallbackStarted = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!fallbackStarted && listener != null) {
					listener.onError(error);
				}
			}

			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onClose() {
				if (listener != null) {
					listener.onClose();
				}
			}

			@Override
			public void onReward() {
				if (listener != null) {
					listener.onReward();
				}
			}
		};

		private ADReward() {
		}

		private ADReward loadReward(Activity activity, boolean autoShow, String posTag, ADRewardListener listener) {
			this.activity = activity;
			this.listener = listener;
			this.autoShow = autoShow;
			positionKey = posTag;
			// With autoShow true, firstLoad starts false, so even the first loadAd() ignores the ad
			// built below, picks again and advances the counter a second time. With autoShow false,
			// the first loadAd() loads that ad.
			firstLoad = !autoShow;

			// Example: with a stored counter of 3 for GroupIndex this pick uses 3 and stores 4;
			// with autoShow true the first loadAd then picks with 4 and stores 5.
			int picked = pickPlatform();
			if (picked == 1) {
				rewardAd = new RewardAd(activity, autoShow, posTag, rewardFirstListener);
			} else if (picked == 2) {
				rewardAd = new TTRewardAd(activity, autoShow, posTag, rewardSecondListener);
			} else {
				// rewardAd stays null here, so with autoShow false the first loadAd does nothing;
				// later calls pick again.
				if (listener != null) {
					listener.onError(new ADError(-1, "不支持的平台[" + picked + "]"));
				}
			}
			return this;
		}

		// 按展示次数从配置中选择平台：1 广点通，2 头条，-1 无配置
		private int pickPlatform() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			timesCount = prefs.getInt("ij_reward_times_" + positionKey, 1);
			if (timesCount == Integer.MAX_VALUE)
				timesCount = 1;

			int picked;
			if (positionCache == null || positionCache.isEmpty()) {
				picked = -1;
			} else {
				picked = positionCache.pickVariantBy8(timesCount, positionKey);
			}
			NSLog.d(TAG, "reward.platform=" + picked);
			timesCount++;
			prefs.edit().putInt("ij_reward_times_" + positionKey, timesCount).commit();
			return picked;
		}

		/**
		 * 加载广告
		 */
		public void loadAd() {
			loadAd(autoShow);
		}

		public void loadAd(boolean autoShow) {
			// Stored before anything else, so the fallback listeners, which read the field, build
			// their ad with the new value.
			this.autoShow = autoShow;
			if (!firstLoad) {
				try {
					int picked = pickPlatform();
					if (picked == 1) {
						rewardAd = new RewardAd(activity, autoShow, positionKey, rewardFirstListener);
					} else if (picked == 2) {
						rewardAd = new TTRewardAd(activity, autoShow, positionKey, rewardSecondListener);
					} else {
						// Reaches the catch below, which reports error -1 with this message;
						// rewardAd keeps the previous ad.
						throw new Exception("不支持的平台[" + picked + "]");
					}

					// built with autoShow it has already started loading
					if (rewardAd != null && !autoShow) {
						rewardAd.loadAd(autoShow);
					}
				} catch (Exception e) {
					NSLog.e(TAG, "reward.loadAd", e);
					if (listener != null) {
						listener.onError(new ADError(-1, e.getMessage()));
					}
				}
			} else {
				firstLoad = false;
				if (rewardAd != null) {
					// On the first call the ad built in loadReward is loaded with the autoShow
					// passed now, which may differ from the one it was built with.
					rewardAd.loadAd(autoShow);
				}
			}
		}

		public boolean showAd() {
			if (rewardAd != null) {
				return rewardAd.showAd();
			}
			return false;
		}

		public Date getExpireTimestamp() {
			if (rewardAd != null) {
				return rewardAd.getExpireTimestamp();
			}
			return null;
		}

	}

	/**
	 * 插屏广告
	 * 
	 */
	public class ADInterstitial {
		private Activity activity;
		private ADListener listener;
		private AInterstitial interstitialAd;
		private boolean autoShow;
		private boolean firstLoad = true;

		private String positionKey = "GroupIndex";
		private int timesCount = 1;

		/**
		 * Attached only to InterstitialAdController (platform 1); on error it replaces
		 * interstitialAd with an InterstitialTTAd built with the current autoShow and the caller's
		 * listener.
		 */
		private ADListener firstPlatformListener = new ADListener() {

			@Override
			public void onError(ADError error) {
				boolean fallbackStarted = false;
				if (TsUtil.isValidActivity(activity)) {
					if (isDebug()) {
						TsUtil.showToast(activity, "无广点通插屏->头条");
					}

					try {
						interstitialAd = new InterstitialTTAd(activity, autoShow, positionKey, listener);
						fallbackStarted = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!fallbackStarted && listener != null) {
					listener.onError(error);
				}
			}

			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onClose() {
				if (listener != null) {
					listener.onClose();
				}
			}
		};

		/**
		 * Counterpart attached to InterstitialTTAd (platform 2), falling back to
		 * InterstitialAdController.
		 */
		private ADListener secondPlatformListener = new ADListener() {

			@Override
			public void onError(ADError error) {
				boolean fallbackStarted = false;
				if (TsUtil.isValidActivity(activity)) {
					if (isDebug()) {
						TsUtil.showToast(activity, "无头条插屏->广点通");
					}

					try {
						interstitialAd = new InterstitialAdController(activity, autoShow, positionKey,
								listener);
						fallbackStarted = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!fallbackStarted && listener != null) {
					listener.onError(error);
				}
			}

			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onClose() {
				if (listener != null) {
					listener.onClose();
				}
			}
		};

		private ADInterstitial() {
		}

		private ADInterstitial loadInterstitial(Activity activity, boolean autoShow, String posTag,
				ADListener listener) {
			this.activity = activity;
			// autoShow is also what the fallback ads receive as their second argument.
			this.autoShow = autoShow;
			this.listener = listener;
			positionKey = posTag;
			// As in ADReward, with autoShow true the first loadAd() already picks again and
			// replaces the ad built below.
			firstLoad = !autoShow;

			int picked = pickPlatform();
			if (picked == 1) {
				interstitialAd = new InterstitialAdController(activity, autoShow, posTag, firstPlatformListener);
			} else if (picked == 2) {
				interstitialAd = new InterstitialTTAd(activity, autoShow, posTag, secondPlatformListener);
			} else {
				if (listener != null) {
					listener.onError(new ADError(-1, "不支持的平台[" + picked + "]"));
				}
			}
			return this;
		}

		// 按展示次数从配置中选择平台：1 广点通，2 头条，-1 无配置
		private int pickPlatform() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// Per-position counter stored under ij_interstitial_times_ plus posTag; reset and
			// increment work as for the splash counter.
			timesCount = prefs.getInt("ij_interstitial_times_" + positionKey, 1);
			if (timesCount == Integer.MAX_VALUE)
				timesCount = 1;

			int picked;
			if (positionCache == null || positionCache.isEmpty()) {
				picked = -1;
			} else {
				picked = positionCache.pickVariantBy12(timesCount, positionKey);
			}
			NSLog.d(TAG, "interstitial.platform=" + picked);
			timesCount++;
			prefs.edit().putInt("ij_interstitial_times_" + positionKey, timesCount).commit();
			return picked;
		}

		/**
		 * 加载广告
		 */
		public void loadAd() {
			if (!firstLoad) {
				try {
					// The previous ad is closed before a new platform is picked and a new ad
					// replaces it.
					if (interstitialAd != null) {
						interstitialAd.closeAd();
					}

					int picked = pickPlatform();
					if (picked == 1) {
						interstitialAd = new InterstitialAdController(activity, autoShow, positionKey,
								firstPlatformListener);
					} else if (picked == 2) {
						interstitialAd = new InterstitialTTAd(activity, autoShow, positionKey, secondPlatformListener);
					} else {
						// Handled by the catch: error -1 goes to the listener, and interstitialAd
						// keeps the previous ad.
						throw new Exception("不支持的平台[" + picked + "]");
					}
				} catch (Exception e) {
					NSLog.e(TAG, "interstitial.loadAd", e);
					if (listener != null) {
						listener.onError(new ADError(-1, e.getMessage()));
					}
				}
			} else {
				firstLoad = false;
				if (interstitialAd != null) {
					// On the first call with autoShow false, this loads the ad built in
					// loadInterstitial.
					interstitialAd.loadAd();
				}
			}
		}

		public void show() {
			// Shows whichever ad is current, including a fallback; does nothing when no platform
			// was picked.
			if (interstitialAd != null) {
				interstitialAd.show();
			}
		}

		public void showAsPopupWindow() {
			if (interstitialAd != null) {
				interstitialAd.showAsPopupWindow();
			}
		}

		/**
		 * <p>
		 * 关闭广告;
		 */
		public void closeAd() {
			if (interstitialAd != null) {
				interstitialAd.closeAd();
			}
		}
	}

	/**
	 * banner展现广告
	 * 
	 */
	public class ADBanner {
		private ABanner bannerAd;
		/**
		 * Set from posTag in every loadBanner before pickPlatform reads it.
		 */
		private String positionKey = "GroupIndex";

		private ADBanner() {
		}

		private ADBanner loadBanner(Activity activity, ViewGroup container, boolean autoShow, String posTag,
				ADListener listener) throws Exception {
			positionKey = posTag;

			// Banners have no fallback: an error from the chosen platform goes straight to the
			// caller's listener, and an unknown platform is reported as -1 with bannerAd left
			// null.
			int picked = pickPlatform(activity);
			if (picked == 1) {
				bannerAd = new BannerAdLoader(activity, container, autoShow, posTag, listener);
			} else if (picked == 2) {
				bannerAd = new TtBannerAdManager(activity, container, autoShow, posTag, listener);
			} else {
				if (listener != null) {
					listener.onError(new ADError(-1, "不支持的平台[" + picked + "]"));
				}
			}
			return this;
		}

		private ADBanner loadBanner(Activity activity, int viewId, boolean autoShow, String posTag, ADListener listener)
				throws Exception {
			positionKey = posTag;

			int picked = pickPlatform(activity);
			if (picked == 1) {
				bannerAd = new BannerAdLoader(activity, viewId, autoShow, posTag, listener);
			} else if (picked == 2) {
				bannerAd = new TtBannerAdManager(activity, viewId, autoShow, posTag, listener);
			} else {
				if (listener != null) {
					listener.onError(new ADError(-1, "不支持的平台[" + picked + "]"));
				}
			}
			return this;
		}

		private ADBanner loadBanner(Activity activity, BannerPosition position, int offset, boolean autoShow,
				String posTag, ADListener listener) throws Exception {
			positionKey = posTag;

			int picked = pickPlatform(activity);
			if (picked == 1) {
				bannerAd = new BannerAdLoader(activity, position, offset, autoShow, posTag, listener);
			} else if (picked == 2) {
				bannerAd = new TtBannerAdManager(activity, position, offset, autoShow, posTag, listener);
			} else {
				if (listener != null) {
					listener.onError(new ADError(-1, "不支持的平台[" + picked + "]"));
				}
			}
			return this;
		}

		// 按展示次数从配置中选择平台：1 广点通，2 头条，-1 无配置
		private int pickPlatform(Activity context) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// One counter for all banner positions, unlike the reward and interstitial counters;
			// the reset at Integer.MAX_VALUE and the increment work as for splash.
			int bannerTimes = prefs.getInt("ij_banner_times", 1);
			if (bannerTimes == Integer.MAX_VALUE) {
				bannerTimes = 1;
			}

			int picked;
			if (positionCache == null || positionCache.isEmpty()) {
				picked = -1;
			} else {
				picked = positionCache.pickVariantBy10(bannerTimes, positionKey);
			}
			NSLog.d(TAG, "banner.platform=" + picked);
			bannerTimes++;
			prefs.edit().putInt("ij_banner_times", bannerTimes).commit();
			return picked;
		}

		public void setRefresh(int refresh) {
			// This and the setters below forward only when a platform ad exists and are ignored
			// otherwise.
			if (bannerAd != null) {
				bannerAd.setRefresh(refresh);
			}
		}

		@Deprecated
		public void setShowClose(boolean show) {
		}

		/**
		 * 加载广告
		 */
		public void loadAd() {
			if (bannerAd != null) {
				bannerAd.loadAd();
			}
		}

		public void removeBanner() {
			if (bannerAd != null) {
				bannerAd.removeBanner();
			}
		}

		/**
		 * 标记banner显示隐藏
		 * 
		 * @param isVisible
		 */
		public void setVisible(boolean isVisible) {
			if (bannerAd != null) {
				bannerAd.setVisible(isVisible);
			}
		}

		/**
		 * 设置背景颜色
		 * 
		 * @param color
		 */
		public void setBackgroupColor(String color) {
			if (bannerAd != null) {
				bannerAd.setBackgroundColor(color);
			}
		}

		/**
		 * 标题字体大小
		 * 
		 * @param fontSize
		 */
		public void setTitleFontSize(float fontSize) {
			if (bannerAd != null) {
				bannerAd.setTitleFontSize(fontSize);
			}
		}

		/**
		 * 标题字体颜色
		 * 
		 * @param color
		 */
		public void setTitleColor(String color) {
			if (bannerAd != null) {
				bannerAd.setTitleColor(color);
			}
		}

		/**
		 * 子标题字体大小
		 * 
		 * @param fontSize
		 */
		public void setSubtitleFontSize(float fontSize) {
			if (bannerAd != null) {
				bannerAd.setSubtitleFontSize(fontSize);
			}
		}

		/**
		 * 子标题字体颜色
		 * 
		 * @param color
		 */
		public void setSubtitleColor(String color) {
			if (bannerAd != null) {
				bannerAd.setSubtitleColor(color);
			}
		}
	}

	/**
	 * 自定义原生广告
	 * 
	 */
	public class ADNativeCustom {
		/**
		 * Always NativeCustomAd: no platform pick, counter or fallback, and the caller's listener
		 * is passed through unchanged.
		 */
		private ANativeCustom customAd;

		private ADNativeCustom() {
		}

		@Deprecated
		private ADNativeCustom initCustom(Activity context, int adWidth, int adHeight, int marginLeft, int marginTop,
				boolean autoShow, boolean canClose, int count, ADNativeCustomListener listener) {
			customAd = new NativeCustomAd(context, adWidth, adHeight, marginLeft, marginTop, autoShow, canClose,
					count, listener);
			return this;
		}

		private ADNativeCustom initCustom(Activity context, int adWidth, int adHeight, ViewGroup adContainer,
				boolean autoShow, boolean canClose, int count, ADNativeCustomListener listener) {
			customAd = new NativeCustomAd(context, adWidth, adHeight, adContainer, autoShow, canClose,
					count, listener);
			return this;
		}

		public void loadAd(int count) {
			if (customAd != null) {
				customAd.loadAd(count);
			}
		}

		public void setVisible(boolean isVisible) {
			if (customAd != null) {
				customAd.setVisible(isVisible);
			}
		}

		public void destroy() {
			if (customAd != null) {
				customAd.destroy();
			}
		}
	}

	public class ADNativeCustomList {
		/**
		 * Filled by loadAdList with a NativeCustomListAd; loadAd before that does nothing.
		 */
		private ANativeCustomList customListAd;

		private ADNativeCustomList() {
		}

		public ADNativeCustomList loadAdList(Context context, ADNativeCustomListListener listener) {
			customListAd = new NativeCustomListAd(context, listener);
			return this;
		}

		public void loadAd(int count) {
			if (customListAd != null) {
				customListAd.loadAd(count);
			}
		}
	}

	/**
	 * 原生模板广告
	 * 
	 */
	public class ADNativeExpress {
		/**
		 * Always NativeExpressAd, with no platform pick or fallback; every public method forwards
		 * only when the ad exists.
		 */
		private ANativeExpress expressAd;

		private ADNativeExpress() {
		}

		@Deprecated
		private ADNativeExpress initExpress(Activity context, int adWidth, int adHeight, int marginLeft, int marginTop,
				boolean autoShow, boolean isVideo, int count, ADNativeExpressListener listener) {
			expressAd = new NativeExpressAd(context, adWidth, adHeight, marginLeft, marginTop, autoShow, isVideo,
					count, listener);
			return this;
		}

		private ADNativeExpress initExpress(Activity context, int adWidth, int adHeight, ViewGroup adContainer,
				boolean autoShow, boolean isVideo, int count, ADNativeExpressListener listener) {
			expressAd = new NativeExpressAd(context, adWidth, adHeight, adContainer, autoShow, isVideo,
					count, listener);
			return this;
		}

		public void setAdSize(int adWidth, int adHeight) {
			if (expressAd != null) {
				expressAd.setAdSize(adWidth, adHeight);
			}
		}

		public void loadAd(int count) {
			if (expressAd != null) {
				expressAd.loadAd(count);
			}
		}

		public void setVisible(boolean isVisible) {
			if (expressAd != null) {
				expressAd.setVisible(isVisible);
			}
		}

		public void destroy() {
			if (expressAd != null) {
				expressAd.destroy();
			}
		}
	}

	public class ADNativeExpressList {
		/**
		 * Always NativeExpressAdList; destory forwards to its destroy.
		 */
		private ANativeExpressList expressListAd;

		private ADNativeExpressList() {
		}

		private ADNativeExpressList initExpressList(Context context, boolean isVideo,
				ADNativeExpressListListener listener) {
			expressListAd = new NativeExpressAdList(context, isVideo, listener);
			return this;
		}

		public void loadAd(int count) {
			if (expressListAd != null) {
				expressListAd.loadAd(count);
			}
		}

		public void destory() {
			if (expressListAd != null) {
				expressListAd.destroy();
			}
		}
	}

	/**
	 * 原生视频广告
	 * 
	 */
	public class ADNativeMedia {

		/**
		 * Always NativeMediaGroup; onResume and onStop only forward, and nothing in this class
		 * calls them.
		 */
		private ANativeMedia mediaAd;

		private ADNativeMedia() {
		}

		private ADNativeMedia initMedia(Activity context, ViewGroup adContainer, boolean autoShow,
				boolean canClose, boolean useDefaultController, int count, ADNativeMediaListener listener) {
			mediaAd = new NativeMediaGroup(context, adContainer, autoShow, canClose, useDefaultController, count,
					listener);
			return this;
		}

		@Deprecated
		private ADNativeMedia initMedia(Activity context, int marginLeft, int marginTop, boolean autoShow,
				boolean canClose, boolean useDefaultController, int count, ADNativeMediaListener listener) {
			mediaAd = new NativeMediaGroup(context, marginLeft, marginTop, autoShow, canClose, useDefaultController,
					count, listener);
			return this;
		}

		public void loadAd(int count) {
			if (mediaAd != null) {
				mediaAd.loadAd(count);
			}
		}

		public void setVisible(boolean isVisible) {
			if (mediaAd != null) {
				mediaAd.setVisible(isVisible);
			}
		}

		public void destroy() {
			if (mediaAd != null) {
				mediaAd.destroy();
			}
		}

		/**
		 * <p>
		 * 控制静音;
		 * 
		 * @param isOn
		 */
		public void setVolumeOn(boolean isOn) {
			if (mediaAd != null) {
				mediaAd.setVolumeOn(isOn);
			}
		}

		public void onResume() {
			if (mediaAd != null) {
				mediaAd.onResume();
			}
		}

		public void onStop() {
			if (mediaAd != null) {
				mediaAd.onStop();
			}
		}
	}

	/**
	 * 原生视频广告列表
	 * 
	 */
	public class ADNativeMediaList {
		/**
		 * Always NativeMediaListLoader; loadAd passes maxCount through unchanged.
		 */
		private ANativeMediaList listAd;

		private ADNativeMediaList() {
		}

		public ADNativeMediaList loadAdList(Activity context, ADNativeMediaListListener listener) {
			listAd = new NativeMediaListLoader(context, listener);
			return this;
		}

		public void loadAd(int maxCount) {
			if (listAd != null) {
				listAd.loadAd(maxCount);
			}
		}
	}

	/**
	 * 原生视频贴片广告
	 * 
	 */
	public class ADNativeMediaPaster {

		/**
		 * Always NativePasterAd; delayShowClosed is passed through unchanged, and
		 * onConfigurationChanged, like the other lifecycle methods, only forwards.
		 */
		private ANativeMediaPaster pasterAd;

		private ADNativeMediaPaster() {
		}

		private ADNativeMediaPaster initPaster(Activity context, ViewGroup adContainer, boolean autoShow,
				boolean useDefaultController, int delayShowClosed, ADNativeMediaPasterListener listener) {
			pasterAd = new NativePasterAd(context, adContainer, autoShow, useDefaultController, delayShowClosed, listener);
			return this;
		}

		@Deprecated
		private ADNativeMediaPaster initPaster(Activity context, int marginLeft, int marginTop, boolean autoShow,
				boolean useDefaultController, int delayShowClosed, ADNativeMediaPasterListener listener) {
			pasterAd = new NativePasterAd(context, marginLeft, marginTop, autoShow, useDefaultController, delayShowClosed,
					listener);
			return this;
		}

		public void loadAd() {
			if (pasterAd != null) {
				pasterAd.loadAd();
			}
		}

		public void setVisible(boolean isVisible) {
			if (pasterAd != null) {
				pasterAd.setVisible(isVisible);
			}
		}

		public void destroy() {
			if (pasterAd != null) {
				pasterAd.destroy();
			}
		}

		/**
		 * <p>
		 * 控制静音;
		 * 
		 * @param isOn
		 */
		public void setVolumeOn(boolean isOn) {
			if (pasterAd != null) {
				pasterAd.setVolumeOn(isOn);
			}
		}

		public void onResume() {
			if (pasterAd != null) {
				pasterAd.onResume();
			}
		}

		public void onStop() {
			if (pasterAd != null) {
				pasterAd.onStop();
			}
		}

		public void onConfigurationChanged(Configuration newConfig) {
			if (pasterAd != null) {
				pasterAd.onConfigurationChanged(newConfig);
			}
		}

	}
}
