/*
 * Runs the game's main activity. onCreate loads native libraries, sets the background image, and
 * adds the web view and movie view to the frame. It then creates each helper whose enable flag is
 * true and initialises it in a fixed order: storage before the deep-link save, purchases,
 * location, notifications and the ad, analytics and consent SDKs. Lifecycle, activity-result and
 * permission callbacks are passed on to each helper that exists. Helpers that receive this
 * activity as their interface post work back to the game through the runGLThread methods, and
 * every one of them calls runOnGLThread. Links that open the app, at launch or through a later
 * intent, are written to permanent storage keyed by their URI scheme.
 */
package org.cocos2dx.javascript;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.sdkbox.plugin.SDKBox;
import com.tapjoy.Tapjoy;

import en.co.atm.unison.R;

import jp.co.pelvimex.lib.AdGeneration;
import jp.co.pelvimex.lib.AdGenerationInterface;
import jp.co.pelvimex.lib.AppsFlyer;
import jp.co.pelvimex.lib.FWMisc;
import jp.co.pelvimex.lib.FWMiscInterface;
import jp.co.pelvimex.lib.FWMovie;
import jp.co.pelvimex.lib.FWMovieInterface;
import jp.co.pelvimex.lib.FWPlayServices;
import jp.co.pelvimex.lib.FWPurchaseGooglePlay;
import jp.co.pelvimex.lib.FWPurchaseGooglePlayInterface;
import jp.co.pelvimex.lib.Facebook;
import jp.co.pelvimex.lib.Firebase;
import jp.co.pelvimex.lib.LocationService;
import jp.co.pelvimex.lib.LocationServiceInterface;
import jp.co.pelvimex.lib.PermanentStorage;
import jp.co.pelvimex.lib.PermanentStorageInterface;
import jp.co.pelvimex.lib.PermitConfirmation;
import jp.co.pelvimex.lib.RemoteNotification;
import jp.co.pelvimex.lib.TapjoyIntegration;
import jp.co.pelvimex.lib.TapjoyIntegrationInterface;
import jp.co.pelvimex.lib.cricketaudio.FWCricketAudio;
import jp.co.pelvimex.webview.FwWebViewInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Each interface method shown below gives one helper a way to call back into this activity, mostly
 * to run code on the GL thread.
 */
public class UnisonActivity extends Cocos2dxActivity
	implements
	FwWebViewInterface,
	FWMovieInterface,
	FWPurchaseGooglePlayInterface,
	LocationServiceInterface,
	RunGLThreadInterface,
	TapjoyIntegrationInterface,
	FWMiscInterface,
	ActivityCompat.OnRequestPermissionsResultCallback,
	PermanentStorageInterface,
	AdGenerationInterface {
/* ここから flag_list */
	boolean _playServicesEnable = true;
	/**
	 * Each flag here and the play-services flag above is read in onCreate. A disabled helper keeps
	 * its null field, and the null checks in the lifecycle methods and onDestroy then skip it.
	 * _sdkboxEnable is instead checked directly in every lifecycle method, and _ckAudioEnable only
	 * gates the audio init.
	 */
	boolean _purchaseEnable = true;
	boolean _facebookEnable = true;
	/**
	 * While false, _matHelper stays null, so onResume does no referral or session measuring and
	 * the two MAT keys go unused.
	 */
	boolean _matEnable = false;
	boolean _locationEnable = true;
	/**
	 * While false, _remoteNotification stays null and its setup and release are skipped.
	 */
	boolean _mbaasEnable = false;
	boolean _tapjoyEnable = true;
	boolean _tapjoyDebug = false;  // リリース時に false
	boolean _ckAudioEnable = true;
	boolean _sdkboxEnable = true;
	boolean _firebaseEnable = true;
	boolean _adGenerationEnable = true;
	boolean _appsFlyerEnable = true;
	boolean _permitConfirmationEnable = true;
/* ここまで flag_list */

	/**************************************************/
/* ここから accesskey */
	//*** MobileAppTracking
	public static final String MobileAppTraking_AdvertiserId = "YOUR_MAT_ADVERTISER_ID";
	/**
	 * Read only by the MatHelper constructor in onCreate, and only when _matEnable is true; the
	 * Tapjoy key below is read only when _tapjoyEnable is true.
	 */
	public static final String MobileAppTraking_ConversionKey = "YOUR_MAT_CONVERSION_KEY";
	//*** Tapjoy
	public static final String TapjoyConnectKey = "YOUR_TAPJOY_CONNECT_KEY";
/* ここまで accesskey */

protected static final String[] CONSUME_ITEM_IDS = {
		  "unison_en_gem_100"
		, "unison_en_gem_500"
		, "unison_en_gem_900"
		, "unison_en_gem_2000"
		, "unison_en_gem_3800"
		, "unison_en_gem_5000"
		, "unison_en_gem_8800"
		, "unison_en_rimiminbag_2017_480"
		, "unison_en_rimiminbag_2017_2800"
		, "unison_en_rimiminbag_2017_beginner_360"
		, "unison_en_rimiminbag_2017_comeback_480"
		, "unison_en_limited_level_20_120"
		, "unison_en_limited_level_50_360"
		, "unison_en_limited_level_80_480"
		, "unison_en_limited_level_100_1200"
		, "unison_en_limited_recommend_480"
		, "unison_en_limited_recommend_3000"
		, "unison_en_limited_level_120_3000"
		, "unison_en_limited_level_140_4600"
		, "unison_en_orb_recommend_4600"
		, "unison_en_orb_recommend_8800"
		, "unison_en_challenge_gacha_120"
		, "unison_en_limited_beginner_360_2"
		, "unison_en_limited_beginner_480_2"
		, "unison_en_limited_beginner_1200_2"
		, "unison_en_limited_taspy_480_2"
		, "unison_en_limited_taspy_2200_2"
		, "unison_en_limited_taspy_4600_2"
		, "unison_en_limited_ap_480_2"
		, "unison_en_limited_ap_2200_2"
		, "unison_en_limited_ap_4600_2"
		, "unison_en_limited_ticket_4600_2"
		, "unison_en_pearl_gacha_3000"
		, "unison_en_pearl_gacha_4600"
		, "unison_en_pearl_gacha_8800"
		, "unison_en_limited_medal_fire_3000"
		, "unison_en_limited_medal_aqua_3000"
		, "unison_en_limited_medal_wind_3000"
		, "unison_en_limited_medal_light_3000"
		, "unison_en_limited_medal_dark_3000"
		, "unison_en_limited_medal_mix_4600"
		, "unison_en_limited_medal_mix_8800"
		, "unison_en_limited_ticket_1200_2"
		, "unison_en_limited_ticket_3000_2"
		, "unison_en_limited_awake_3000"
		, "unison_en_limited_awake_4600"
		, "unison_en_limited_gem_1200"
		, "unison_en_limited_gem_8800"
		, "unison_en_limited_level_160_4600"
		, "unison_en_limited_pack_1200"
		, "unison_en_limited_pack_1200_2"
		, "unison_en_limited_pack_3000"
		, "unison_en_limited_pack_3000_2"
		, "unison_en_limited_pack_4600"
		, "unison_en_limited_pack_4600_2"
		, "unison_en_limited_pack_8800"
		, "unison_en_limited_pack_8800_2"
		, "unison_en_limited_pack_480"
		, "unison_en_limited_pack_360_2"
		, "unison_en_limited_pack_8800_3"
		, "unison_en_limited_pack_360"
		, "unison_en_limited_pack_480_2"
		, "unison_en_limited_pack_4600_3"
		, "unison_en_limited_pack_120"
		, "unison_en_limited_pack_120_2"
		, "unison_en_limited_pack_120_3"
		, "unison_en_limited_pack_360_3"
		, "unison_en_limited_pack_480_3"
		, "unison_en_limited_pack_1200_3"
		, "unison_en_limited_pack_2200"
		, "unison_en_limited_pack_2200_2"
		, "unison_en_limited_pack_2200_3"
		, "unison_en_limited_pack_3000_3"
		, "unison_en_premium_aura_2021_1080_1"
		, "unison_en_premium_aura_2021_1080_2"
		, "unison_en_premium_aura_2021_1080_3"
		, "unison_en_premium_aura_2021_1080_4"
		, "unison_en_premium_aura_2021_1080_5"
		, "unison_en_premium_aura_2021_1080_6"
		, "unison_en_premium_aura_2021_1080_7"
		, "unison_en_premium_aura_2021_1080_8"
		, "unison_en_premium_aura_2021_1080_9"
		, "unison_en_premium_aura_2021_1080_10"
		, "unison_en_premium_aura_2021_1080_11"
		, "unison_en_premium_aura_2021_1080_12"
		, "unison_en_premium_aura_2021_1080_13"
		, "unison_en_premium_aura_2021_1080_14"
		, "unison_en_limited_level_180_4640"
		, "unison_en_limited_level_200_4640"
		, "unison_en_limited_level_220_4640"
		, "unison_en_limited_level_240_4640"
		, "unison_en_limited_level_260_4640"
		, "unison_en_limited_level_280_4640"
		, "unison_en_limited_level_300_4640"
		, "unison_en_limited_level_320_4640"
		, "unison_en_limited_level_340_4640"
		, "unison_en_ss_hammer_recommend_1480"
		, "unison_en_ss_hammer_recommend_2940"
		, "unison_en_ss_hammer_recommend_4900"
		, "unison_en_ss_hammer_recommend_9000"
		, "unison_en_ss_bar_recommend_1480"
		, "unison_en_ss_bar_recommend_2940"
		, "unison_en_ss_bar_recommend_4900"
		, "unison_en_ss_bar_recommend_9000"
		, "unison_en_gem_2022_99"
		, "unison_en_gem_2022_299"
		, "unison_en_gem_2022_399"
		, "unison_en_gem_2022_999"
		, "unison_en_gem_2022_2499"
		, "unison_en_gem_2022_3799"
		, "unison_en_gem_2022_7499"
		, "unison_en_gem_2022_99_2"
		, "unison_en_gem_2022_299_2"
		, "unison_en_gem_2022_399_2"
		, "unison_en_gem_2022_999_2"
		, "unison_en_gem_2022_2499_2"
		, "unison_en_gem_2022_3799_2"
		, "unison_en_gem_2022_7499_2"
		, "unison_en_gem_2022_99_3"
		, "unison_en_gem_2022_299_3"
		, "unison_en_gem_2022_399_3"
		, "unison_en_gem_2022_999_3"
		, "unison_en_gem_2022_2499_3"
		, "unison_en_gem_2022_3799_3"
		, "unison_en_gem_2022_7499_3"
		, "unison_en_pack_2022_material_399_1"
		, "unison_en_pack_2022_material_399_2"
		, "unison_en_pack_2022_material_399_3"
		, "unison_en_pack_2022_material_999_1"
		, "unison_en_pack_2022_material_999_2"
		, "unison_en_pack_2022_material_999_3"
		, "unison_en_pack_2022_material_2499_1"
		, "unison_en_pack_2022_material_2499_2"
		, "unison_en_pack_2022_material_2499_3"
		, "unison_en_pack_2022_material_2499_4"
		, "unison_en_pack_2022_material_2499_5"
		, "unison_en_pack_2022_material_2499_6"
		, "unison_en_pack_2022_material_3799_1"
		, "unison_en_pack_2022_material_3799_2"
		, "unison_en_pack_2022_material_3799_3"
		, "unison_en_pack_2022_material_3799_4"
		, "unison_en_pack_2022_material_3799_5"
		, "unison_en_pack_2022_material_3799_6"
		, "unison_en_pack_2022_material_3799_7"
		, "unison_en_pack_2022_material_3799_8"
		, "unison_en_pack_2022_material_3799_9"
		, "unison_en_pack_2022_material_7499_1"
		, "unison_en_pack_2022_material_7499_2"
		, "unison_en_pack_2022_material_7499_3"
		, "unison_en_pack_2022_material_7499_4"
		, "unison_en_pack_2022_material_7499_5"
		, "unison_en_pack_2022_material_7499_6"
};

	/**
	 * Created first in onCreate and cleared only in onDestroy; onPause, onResume and onKeyDown use
	 * it without checking for null.
	 */
	UnisonWebView _webView = null;
	
	/**
	 * Always created; onNewIntent uses it to hand a browser URI to the game.
	 */
	FWMisc _misc = null;
	FWPlayServices _playServices = null;
	LocalNotification _localNotification = null;
	/**
	 * Always created in onCreate and used directly by onPause and onResume.
	 */
	FWMovie _movie;

	/**
	 * The helpers from here down stay null unless their flag enabled them, except
	 * _permanentStorage and _localPush, which are always created.
	 */
	FWPurchaseGooglePlay _purchaseGooglePlay = null;
	MatHelper _matHelper = null;
	/**
	 * Set only by onNewIntent to the data URI of the latest VIEW intent; the launch intent's URI
	 * is not kept here.
	 */
	Uri _uri;
	LocationService _locationService = null;
	PermanentStorage _permanentStorage = null;
	RemoteNotification _remoteNotification = null;
	LocalPush _localPush = null;
	TapjoyIntegration _tapjoyIntegration = null;
	Firebase _firebase = null;
	AdGeneration _adGeneration = null;
	Facebook _facebook = null;
	AppsFlyer _appsFlyer = null;
	PermitConfirmation _permitConfirmation = null;

    /**
     * Extends the base preparation step by also loading Tapjoy's native library.
     */
    @Override
    protected void onPrepareLoadNativeLibraries() {
        super.onPrepareLoadNativeLibraries();
        Tapjoy.loadSharedLibrary();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both native libraries are loaded before super.onCreate runs.
		System.loadLibrary("js");
		System.loadLibrary("adcolony");

		super.onCreate(savedInstanceState);
		// mBgView の設定
		mBgView.setImageResource(R.raw.common_bg_back);
		// FIT_XY stretches the background to the view's bounds without keeping its aspect ratio.
		mBgView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// NOTE:
		// フレームに webView, movieViewView を貼り付ける等の操作を行います.

		// ================================================================================
		// WebView
		// ================================================================================
		_webView = new UnisonWebView(this, this);
		// initialize builds the button row and the inner WebView and then hides the panel, so it
		// enters the frame invisible.
		_webView.initialize();
		mFrameLayout.addView(_webView);

		// Given the application context rather than the activity.
		if(_ckAudioEnable) {
			// ================================================================================
			// CKAudio
			// ================================================================================
			FWCricketAudio.init(getApplicationContext());
		}

		// ================================================================================
		// FWMisc
		// ================================================================================
		_misc = new FWMisc(this, this);

		// ================================================================================
		// Play サービス
		// ================================================================================
		if(_playServicesEnable) {
			// No callback interface is passed here, unlike most of the helpers.
			_playServices = new FWPlayServices(this, null);
		}

		// ================================================================================
		// ローカル通知
		// ================================================================================
		_localNotification = new LocalNotification();
		_localNotification.initialize(this);

		// ================================================================================
		// 動画再生
		// ================================================================================
		_movie = new FWMovie(this, this);
		// The movie view is added after the web view, so in the frame it is drawn above it.
		_movie.initialize(getWindowManager().getDefaultDisplay());
		mFrameLayout.addView(_movie);
		
		// ================================================================================
		// Mobile App Tracking
		// ================================================================================
		if(_matEnable) {
			_matHelper = new MatHelper(this, MobileAppTraking_AdvertiserId, MobileAppTraking_ConversionKey);
		}

		// ================================================================================
		// PermanentStorage
		// ================================================================================
		_permanentStorage = new PermanentStorage(this, this);
		// Storage must be initialised before the D_USER_ID read and before the deep-link block
		// below writes to it.
		_permanentStorage.initialize();
		_permanentStorage.getBinaryStringForKey("D_USER_ID");

		// ================================================================================
		// Google アプリ内課金(FWPurchaseGooglePlay)
		// ================================================================================
		if(_purchaseEnable) {
			_purchaseGooglePlay = new FWPurchaseGooglePlay(this, this);
			// Only the product IDs listed in CONSUME_ITEM_IDS are handed to the purchase helper at
			// start.
			_purchaseGooglePlay.start(CONSUME_ITEM_IDS);
		}

		// ================================================================================
		// 位置情報
		// ================================================================================
		if(_locationEnable) {
			_locationService = new LocationService(this, this);
			// Its later activity results and permission results arrive through onActivityResult
			// and onRequestPermissionsResult.
			_locationService.initialize();
		}

		// ================================================================================
		// リモート通知
		// ================================================================================
		if(_mbaasEnable) {
			_remoteNotification = new RemoteNotification(this);
			// Passes this activity's class.
			_remoteNotification.initialize(UnisonActivity.class);
		}

		// ================================================================================
		// ローカルプッシュ
		// ================================================================================
		_localPush = new LocalPush();
		_localPush.initialize(this);

		// ================================================================================
		// Universal Link or App Link
		// ================================================================================
		// 起動時の URI をスキーム名と共に保存する
        Intent intent = getIntent();
        String action = intent.getAction();

        // Calling equals on the constant works even when the intent has no action.
        if(Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
			if(uri != null) {
				String uriString = uri.toString();
				int length = uriString.indexOf("://");
				if(-1 < length) {
					String key = uriString.substring(0, length);
					_permanentStorage.setBinaryStringForKey(uriString, key);
				}
			}
        }
		
		// ================================================================================
		// Tapjoy
		// ================================================================================
		if(_tapjoyEnable) {
			_tapjoyIntegration = new TapjoyIntegration(this, this);
			// The integration object is passed as the connect listener, and debug mode is set from
			// _tapjoyDebug after connect is called.
			Tapjoy.connect(getContext(), TapjoyConnectKey, null, _tapjoyIntegration);
			Tapjoy.setDebugEnabled(_tapjoyDebug);
		}

		// ================================================================================
		// SDKBox
		// ================================================================================
		if(_sdkboxEnable) {
			// Its start, stop, pause, resume, back and activity-result calls are forwarded further
			// down, each gated by _sdkboxEnable.
			SDKBox.init(this);
		}
		
		// ================================================================================
		// firebase
		// ================================================================================
		if(_firebaseEnable) {
			_firebase = new Firebase(this);
			// Create channel to show notifications.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String channelId  = getString(R.string.notification_channel);
				String channelName = getString(R.string.notification_title);
				NotificationChannel notificationChannel = new NotificationChannel(channelId,
						channelName, NotificationManager.IMPORTANCE_DEFAULT);
				NotificationManager notificationManager = getSystemService(NotificationManager.class);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
		
		// ================================================================================
		// ad generation
		// ================================================================================
		if(_adGenerationEnable) {
			_adGeneration = new AdGeneration(this, this);
			// Ads SDK start-up; the completion listener does nothing with the status it receives.
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
			});
		}
		
		// ================================================================================
		// Facebook
		// ================================================================================
		if(_facebookEnable) {
			_facebook = new Facebook(this);
		}

		// ================================================================================
		// appsflyer
		// ================================================================================
		if(_appsFlyerEnable) {
			_appsFlyer = new AppsFlyer();
			// async turns true only on API 24 and later when requestAppSetId does not throw. In
			// that case init runs inside the callback, after the user id is set to the token if it
			// is non-empty. If the request throws, or on older versions, init runs at once without
			// a user id.
			boolean async = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				try {
					async = true;
					FWMisc.requestAppSetId(token -> {
						if (token != null && !token.isEmpty()) {
							_appsFlyer.setUserId(token);
						}
						_appsFlyer.init(this);
					});
				} catch (Exception e) {
					async = false;
				}
			}
			if (!async) {
				_appsFlyer.init(this);
			}
		}

		// ================================================================================
		// 利用規約同意
		// ================================================================================
		if(_permitConfirmationEnable) {
			// Taken from getInstance instead of being constructed like the other helpers.
			_permitConfirmation = PermitConfirmation.getInstance();
			_permitConfirmation.init(this);
		}

	}
	
	/**
	 * super.onDestroy runs first. Then every helper still held is released and its field set to
	 * null. Fields left null by disabled flags are skipped.
	 */
	@Override
	protected void onDestroy()
	{
		//NOTE:
		//終了時のリソース系の破棄関連
		super.onDestroy();
		
		if( _webView != null ){
			_webView.release();
			_webView = null;
		}
		
		if( _misc != null ){
			_misc.release();
			_misc = null;
		}

		if( _playServices != null ){
			_playServices.release();
			_playServices = null;
		}

		if( _localNotification != null ) {
			_localNotification.release();
			_localNotification = null;
		}

		if( _movie != null ) {
			_movie.release();
			_movie = null;
		}

		if( _purchaseGooglePlay != null ) {
			_purchaseGooglePlay.release();
			_purchaseGooglePlay = null;
		}

		if( _matHelper != null ) {
			_matHelper.release();
			_matHelper = null;
		}

		if( _permanentStorage != null ) {
			_permanentStorage.release();
			_permanentStorage = null;
		}

        if( _remoteNotification != null ) {
            _remoteNotification.release();
            _remoteNotification = null;
        }

		if( _locationService != null ) {
			_locationService.release();
			_locationService = null;
		}

		if( _localPush != null ) {
			_localPush.release();
			_localPush = null;
		}

		if( _tapjoyIntegration != null ) {
			_tapjoyIntegration.release();
			_tapjoyIntegration = null;
		}

		if( _firebase != null){
			_firebase.release();
			_firebase = null;
		}

		if( _adGeneration != null){
			_adGeneration.release();
			_adGeneration = null;
		}

		if( _facebook != null){
			_facebook.release();
			_facebook = null;
		}

		if( _appsFlyer != null){
			_appsFlyer.release();
			_appsFlyer = null;
		}

		if( _permitConfirmation != null){
			_permitConfirmation.release();
			_permitConfirmation = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// 外部ブラウザーから、Universal Link で呼び出された場合
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the launch intent.
		setIntent(intent);

		String action = intent.getAction();
		if(Intent.ACTION_VIEW.equals(action)) {
			_uri = intent.getData();
			if(_uri != null) {
				Log.d("onNewIntent", "URI= " + _uri.toString());
				String uriString = _uri.toString();
				int length = uriString.indexOf("://");
				if(-1 < length) {
					String key = uriString.substring(0, length);
					_permanentStorage.setBinaryStringForKey(uriString, key);
				}
				// The callback fires for every non-null VIEW URI, including ones without "://",
				// and runs on the GL thread so the game receives it there.
				runOnGLThread(
					new Runnable() {
						@Override
						public void run() {
							_misc.callOnBrowserCallback(uriString);
						}
					}
				);
			}
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		
		// The surface view gets a custom EGL config chooser before the base activity uses it.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		glSurfaceView.setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 8));

		return glSurfaceView;
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Every present helper receives every result with the same requestCode, whichever one
		// started the activity.
		super.onActivityResult(requestCode, resultCode, intent);
		if( _playServices != null ){
			_playServices.onActivityResult(requestCode, resultCode, intent);
		}
		if( _sdkboxEnable ){
			SDKBox.onActivityResult(requestCode, resultCode, intent);
		}
		if( _permanentStorage != null ){
			_permanentStorage.onActivityResult(requestCode, resultCode, intent);
		}
		if( _locationService != null ){
			_locationService.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed by returning true, whether or not the web view is showing; only
		// a visible web view acts on it. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if( _webView.getVisibility() == View.VISIBLE ){
				_webView.pushBackKey();	
			}
			return true;
		}

		return false;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if( _playServices != null ){
			_playServices.onStart(this);
		}
		if( _sdkboxEnable ) {
			SDKBox.onStart();
		}
	}
	
	@Override
	protected void onStop()
	{
		// SDKBox is stopped before the base activity stops, the reverse of onStart, where it
		// starts after.
		if( _sdkboxEnable ) {
			SDKBox.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The web view and movie view are always paused; location and SDKBox only if present or
		// enabled.
		_webView.onPause();
		_movie.onPause();
		if( _locationService != null ) {
			_locationService.onPause();
		}
		if( _sdkboxEnable ) {
			SDKBox.onPause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		_movie.onResume();
		_webView.onResume();
		// The MAT referral sources and session are measured on every resume, not only the first.
		if( _matHelper != null) {
			_matHelper.setReferralSources(this);
			_matHelper.measureSession();
		}
		if( _locationService != null ) {
			_locationService.onResume();
		}
		if( _sdkboxEnable ) {
			SDKBox.onResume();
		}
		if( _permitConfirmation != null ) {
			_permitConfirmation.onResume();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if( _sdkboxEnable ) {
			SDKBox.onBackPressed();
		}
	}

	/**
	 * Each runGLThread method here only posts the runnable with runOnGLThread, so helper callbacks
	 * reach game code on the GL thread. The methods differ only in which interface needs them.
	 */
	@Override
	public void runGLThreadFromWebView(Runnable run) {
		runOnGLThread(run);
	}

	@Override
	public void runGLThreadFromMovie(Runnable run) {
		runOnGLThread(run);
	}

	@Override
	public void runGLThreadFromPurchaseGooglePlay(Runnable run) {
		runOnGLThread(run);
	}

	@Override
	public void runGLThreadFromLocationService(Runnable run) {
		runOnGLThread(run);
	}

	@Override
	public void runGLThreadFromTapjoyIntegration(Runnable run) {
		runOnGLThread(run);
	}

	@Override
	public void runGLThreadFromMisc(Runnable run) {
		runOnGLThread(run);
	}

	@Override
	public void runGLThread(Runnable run) {
		runOnGLThread(run);
	}

	@Override
	public void runGLThreadFromAdGeneration(Runnable run) {
		runOnGLThread(run);
	}

	@Override
	public void runGLThreadFromPermanentStorage(Runnable run){
		runOnGLThread(run);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// パーミッションリクエストのコールバック
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// The two request codes are case labels, so they must be distinct constants for the switch
		// to compile. Any other request code is ignored.
		switch (requestCode) {
			case LocationService.PERMISSION_REQUEST_CODE: {
				if( _locationService != null ) {
					_locationService.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
			}break;
			case PermanentStorage.PERMISSION_REQUEST_CODE:{
				if( _permanentStorage != null ){
					_permanentStorage.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
			}break;
		}
	}
}
