/*
 * Sets up AdMob ads for the game and keeps their persisted counters. The constructor loads those
 * counters from the "ads" preferences and checks that the app id built from its arguments matches
 * the manifest. It also creates and sizes the banner without loading it. initializeAds must
 * follow: it stores the user's age and app version, sets the content rating, and once the SDK
 * reports ready it loads the banner, an interstitial and a rewarded ad. The listener classes
 * update the counters and report through stateCallback and closeCallback, and postAdState passes
 * the loaded flag to the GL thread.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Map;

import app.game2.DeviceUtil;
import app.game2.GameActivity;
import app.log.Logger;
import mobi.teldebex.gamelib.GLView;

public final class AdManager {
	public final GameActivity activity;

	// Ads preferences
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Holds -1 until an age has been stored; initializeAds rewrites it, together with
	 * userAgeVersion and userAgeTime, whenever the age or the app version changes.
	 */
	public int userAge;
	public long userAgeTime;
	public long userAgeVersion;
	/**
	 * Banner click total, which BannerAdListener persists under cntAdOpened on each click.
	 */
	public int bannerClickCount;
	public int launchCount;
	public static boolean adsEnabled;
	public long enabledTime = 0;
	/**
	 * These are static, so each constructor call overwrites the values shared with every other
	 * AdManager.
	 */
	public static float hideDays;
	public static boolean hideMessage;
	public static boolean testMode;
	/** Rounds of each game type between interstitials (0 turns that placement off). */
	public static int letterInterval = 3;
	public static int landInterval = 3;
	public static int clockInterval = 3;
	/**
	 * Interstitial clicks counted per interstitialState value (win, loss, break) by
	 * InterstitialAdListener and persisted under fAdOpenWin, fAdOpenLos and fAdOpenBrk.
	 */
	public int winCount;
	public int lossCount;
	public int breakCount;

	// Advertisements
	public final String adPrefix;
	/**
	 * Null when no banner ids are given; otherwise the constructor creates it.
	 */
	public AdView bannerView;
	/**
	 * Banner height in pixels, left at 0 when there is no banner.
	 */
	public int bannerHeight = 0;
	public final Integer bannerContainerId;
	public final Long bannerUnitId;
	public final Long interstitialUnitId;
	public final Long rewardedUnitId;
	public InterstitialAd interstitialAd;
	public RewardedAd rewardedAd;
	public RewardedAdLoadCallback rewardedCallback;
	/**
	 * These are the interstitialState values that InterstitialAdListener.onAdClicked counts; -1 in
	 * interstitialState means no game state is attached and skips the reload in onAdClosed.
	 */
	public static int STATE_LOSE = 3;
	public static int STATE_BREAK = 4;
	public static int STATE_WIN = 2;
	public int interstitialState = -1;
	/**
	 * Cleared before the interstitial request in initializeAds and otherwise written on the GL
	 * thread through postAdState.
	 */
	public boolean interstitialLoaded = false;
	public Listener listener;
	/**
	 * Receives true after clicks, opens and loads, and after a failed load only when the error
	 * code is 3.
	 */
	public BoolCallback stateCallback;
	/**
	 * Called with 0 on the UI thread after an interstitial closes.
	 */
	public IntCallback closeCallback;

	public interface BoolCallback {
		void onResult(boolean value);
	}
	
	public interface IntCallback {
		void onResult(int value);
	}
	
	public interface Listener {}
	
	/**
	 * cd1 and cd2 form the app id that is checked against the manifest; the three unit ids and the
	 * container id may be null, and a null unit id skips that ad type.
	 */
	public AdManager(GameActivity act, long cd1, long cd2, Integer adContainerId, Long bannerId,
			Long interstitialId, Long rewardedId) {
		activity = act;
		prefs = activity.getSharedPreferences("ads", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		userAge = prefs.getInt("UAA", -1);
		userAgeTime = prefs.getLong("UAT", -1);
		userAgeVersion = prefs.getLong("UAV", -1);
		bannerClickCount = prefs.getInt("cntAdOpened", 0);
		launchCount = prefs.getInt("cntAdLfApp", 0);
		enabledTime = prefs.getLong("adsTimEn", 0);
		hideDays = prefs.getFloat("adsHideDays", 0);
		hideMessage = prefs.getBoolean("adsHideMsg", false);
		winCount = prefs.getInt("fAdOpenWin", 0);
		lossCount = prefs.getInt("fAdOpenLos", 0);
		breakCount = prefs.getInt("fAdOpenBrk", 0);
		
		// adPrefix comes from three fixed fragments, joined with dashes and reversed, followed by
		// cd1; every unit id is appended to it after a '/'.
		StringBuilder sb = new StringBuilder();
		String[] s = {"bup","ppa","ac"};
		for (int i = 0, len = s.length ; i < len ; i++) { sb.append('-'); sb.append(s[i]); } sb.reverse();
		adPrefix = sb.toString() + cd1;
		// Flag 128 asks for meta-data. A missing bundle throws NullPointerException, which is
		// caught, so manifestAppId stays null and the check below throws.
		String appId = adPrefix + "~" + cd2, manifestAppId = null; try { manifestAppId = activity.getPackageManager()
				.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("com.google.android.gms.ads.APPLICATION_ID");
		} catch (PackageManager.NameNotFoundException | NullPointerException ignored) {}
		// A mismatch with the manifest app id, including a missing one, is logged with both values
		// and stops construction with AdException(19, 0).
		if (!appId.equals(manifestAppId)) { Logger.error("Admob", "Code: '" + appId + "'; Mnfst: '"
				+ manifestAppId + "'"); throw new AdException(19, 0); }
		
		bannerContainerId = adContainerId;
		bannerUnitId = bannerId;
		interstitialUnitId = interstitialId;
		rewardedUnitId = rewardedId;
		// The banner id and its container must be given together; either one alone throws
		// AdException with code 1 or 2.
		if (bannerUnitId != null || bannerContainerId != null) {
			if (bannerUnitId == null) throw new AdException(19, 1);
			if (bannerContainerId == null) throw new AdException(19, 2);
			// creating the ad and setting the container, but not yet loading an ad
			bannerView = new AdView(activity);
			// we choose one of the standard ad sizes
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Tall screens get the larger banner: 1080x2340 gives a ratio of about 2.17 and
			// LARGE_BANNER, while 1080x1920 gives 1.78 and BANNER.
			AdSize size = ((float) displayMetrics.heightPixels / displayMetrics.widthPixels) >= 2 ? AdSize.LARGE_BANNER : AdSize.BANNER;
			bannerView.setAdSize(size);
			// The container view must be a LinearLayout, or the cast below throws
			// ClassCastException.
			bannerView.setAdUnitId(adPrefix + '/' + bannerUnitId);
			((LinearLayout)activity.findViewById(bannerContainerId)).addView(bannerView);
			// Shows the view without loading it; the first banner request is made in initializeAds
			// once the SDK is ready.
			setBannerVisible(true, false);
			bannerView.setBackgroundColor(act.getResources().getColor(android.R.color.transparent));
			// Converts the ad height from density-independent units to pixels; for example,
			// BANNER's 50 times density 3.0 gives 150.
			bannerHeight = (int) (bannerView.getAdSize().getHeight() * act.getResources().getDisplayMetrics().density);
		}
	}
	
	/**
	 * Starts loading a new rewarded ad and returns it at once, so the caller may get an ad that is
	 * still loading; RewardedShowTask checks isLoaded before showing it. The load callbacks take
	 * no action.
	 */
	public final RewardedAd createRewardedAd() {
		RewardedAd rewardedAd = new RewardedAd(activity, adPrefix + '/' + rewardedUnitId);
		rewardedCallback = new RewardedAdLoadCallback() {
			@Override
			public void onRewardedAdLoaded() {
				// Ad successfully loaded.
			}
			@Override
			public void onRewardedAdFailedToLoad(LoadAdError adError) {
				// Ad failed to load.
			}
		};
		rewardedAd.loadAd(new AdRequest.Builder().build(), rewardedCallback);
		return rewardedAd;
	}

	/**
	 * The userAge parameter shadows the field; the stored values are updated first, and the
	 * content rules are set before MobileAds starts.
	 */
	public void initializeAds(int userAge) {
		// Updating userAge if needed
		if (DeviceUtil.cachedValue == -1) {
			// The app version code is looked up once and cached in DeviceUtil.cachedValue; if the
			// lookup fails, the cache stays -1 and the next call tries again.
			String packageName = DeviceUtil.getPackageName();
			long r = -1;
			try {
				PackageInfo pi = GLView.activity.getPackageManager().getPackageInfo(packageName, 0);
				// API 28 and later report the full long version code; older versions only have the
				// int versionCode.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) r = pi.getLongVersionCode();
				else {
					//noinspection deprecation
					r = pi.versionCode; }
			} catch (PackageManager.NameNotFoundException ignored) {}
			if (r != -1) DeviceUtil.cachedValue = r; }
		long ver = DeviceUtil.cachedValue, gt = AdStats.statGameTime;
		// The age, the version and the current AdStats.statGameTime are saved only when the age or
		// version differs from the stored values, so userAgeTime marks the game time of the last
		// change.
		if (userAge != this.userAge || ver != userAgeVersion) {
			this.userAge = userAge;
			userAgeVersion = ver;
			userAgeTime = gt;
			prefsEditor.putInt("UAA", userAge)
				.putLong("UAV", userAgeVersion).putLong("UAT", userAgeTime).commit(); }
		// Initializing Ads
		RequestConfiguration.Builder rcb = new RequestConfiguration.Builder();
		// Age maps to the highest allowed rating: 18 and up gives MA, 12 to 17 gives T, 7 to 11
		// gives PG, and below 7 gives G; for example, 15 gives T.
		if (userAge >= 18) rcb.setMaxAdContentRating("MA"); else if (userAge >= 12)
			rcb.setMaxAdContentRating("T"); else if (userAge >= 7)
			rcb.setMaxAdContentRating("PG"); else rcb.setMaxAdContentRating("G");
		// Ages 13 and up pass -1 and younger ages pass 1 for child-directed treatment, so age 12
		// is rated T yet still tagged as a child.
		if (userAge >= 13) rcb.setTagForChildDirectedTreatment(-1);
		else rcb.setTagForChildDirectedTreatment(1);
		MobileAds.setRequestConfiguration(rcb.build());
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
				for (Map.Entry<String, AdapterStatus> entry : status.getAdapterStatusMap().entrySet()) {
					entry.getValue();
					}
				// Banner loading and its listener wait for SDK initialization; the id pair is
				// checked again here, and a mismatch throws with code 3 or 4.
				if (bannerUnitId != null || bannerContainerId != null) {
					if (bannerUnitId == null) throw new AdException(19, 3);
					if (bannerContainerId == null) throw new AdException(19, 4);
					// Request an ad
					AdRequest adRequest = new AdRequest.Builder().build();
					bannerView.loadAd(adRequest);
					bannerView.setAdListener(new BannerAdListener(AdManager.this));
					}
				if (interstitialUnitId != null) {
					interstitialAd = new InterstitialAd(activity);
					interstitialAd.setAdUnitId(adPrefix + '/' + interstitialUnitId);
					// Cleared before the fresh interstitial request;
					// InterstitialAdListener.onAdLoaded later sets it through postAdState.
					interstitialLoaded = false;
					interstitialAd.loadAd(new AdRequest.Builder().build());
					interstitialAd.setAdListener(new InterstitialAdListener(AdManager.this));
				}
				if (rewardedUnitId != null)
					rewardedAd = createRewardedAd();
			}
		});
	}
	
	/**
	 * Runs on the UI thread because it changes a view. Hiding uses GONE so the banner frees its
	 * layout space, and a new ad is requested only when visible and load are both true.
	 */
	public void setBannerVisible(final boolean visible, final boolean load) {
		activity.runOnUiThread(new Runnable() { public void run() {
			if (bannerView != null) {
				int visibility = visible ? View.VISIBLE : View.GONE;
				bannerView.setVisibility(visibility);
				bannerView.setEnabled(visible);
				if (visible && load) bannerView.loadAd(new AdRequest.Builder().build());
			}
		}});
	}

	/**
	 * A null manager throws even when nothing would be queued; only a ready result is passed on,
	 * as a FlagSetTask queued on the activity's glView.
	 */
	public static void postAdState(AdManager manager, boolean isReady, int status) {
		if (manager == null) throw new NullPointerException(); if (isReady)
			manager.activity.glView.queueEvent(new FlagSetTask(manager, isReady));
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
