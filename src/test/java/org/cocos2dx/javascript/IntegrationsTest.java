/*
 * Robolectric tests that start the host activity and check, through log lines tagged per SDK, that
 * each third-party integration is called with the expected arguments and that its events reach the
 * game as callback lines. Some SDK work finishes on other threads, so tests await lines or poll
 * the logs before asserting. Tests that change the default locale restore it in a finally block so
 * that later tests are not affected.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.firebase.messaging.RemoteMessage;
import com.tapjoy.TJError;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.pelvimex.lib.AppsFlyer;
import jp.co.pelvimex.lib.Facebook;
import jp.co.pelvimex.lib.Firebase;
import jp.co.pelvimex.lib.RemoteNotification;
import jp.co.pelvimex.lib.TapjoyIntegration;

import org.cocos2dx.plugin.SdkboxWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IntegrationsTest {
	/**
	 * Starts the activity with a MAIN intent, as a launcher would.
	 */
	static ActivityController<UnisonActivity> start() {
		return UnisonHost.start(new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void tapjoyConnectsAndPlacementEventsReachGame() {
		ActivityController<UnisonActivity> c = start();
		UnisonActivity a = c.get();
		String cb = "TapjoyIntegration.onCallback ";
		// Placement calls are made only after connect has reported success.
		UnisonHost.awaitLine(a, cb + "onConnectSuccess");
		TapjoyIntegration.staticSetUserId("u1");
		TapjoyIntegration.staticRequestPlacement("p1");
		// The reward and failure events are fed straight into the activity's listener, with null
		// placement arguments.
		a._tapjoyIntegration.onRewardRequest(null, null, "gem", 5);
		a._tapjoyIntegration.onRequestFailure(null, new TJError(-1, "boom"));
		List<String> t = UnisonHost.logs("Tapjoy");
		assertTrue(t.toString(), t.contains("connect " + UnisonActivity.TapjoyConnectKey + " flags=null"));
		assertTrue(t.contains("setUserID u1") && t.contains("requestContent p1") && t.contains("showContent p1"));
		List<String> lines = UnisonHost.lines(a, cb);
		for (String e : new String[] {"onRequestSuccess", "onContentReady", "onContentShow", "onContentDismiss"}) {
			// Events without data end in two spaces, one for each empty field after the event
			// name.
			assertTrue(lines.toString(), lines.contains(cb + e + "  "));
		}
		// Reward lines name their fields before the values, here gem and 5.
		assertTrue(lines.contains(cb + "onRewardRequest itemId:quantity gem:5"));
		assertTrue(lines.contains(cb + "onRequestFailure errorMessage boom"));
		c.pause().stop().destroy();
	}

	@Test
	public void facebookLogsEventAndPurchase() {
		ActivityController<UnisonActivity> c = start();
		Facebook.staticLogEvent("tutorial");
		Facebook.staticLogPurchase("0.99", "USD");
		List<String> f = UnisonHost.logs("Facebook");
		assertTrue(f.toString(), f.contains("logEvent tutorial") && f.contains("logPurchase 0.99 USD"));
		c.pause().stop().destroy();
	}

	@Test
	public void firebaseSubscribesOneLanguageLogsAndGivesToken() {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.FRENCH);
		ActivityController<UnisonActivity> c;
		try {
			c = start();
		} finally {
			Locale.setDefault(saved);
		}
		UnisonActivity a = c.get();
		List<String> m = UnisonHost.logs("FirebaseMessaging");
		// The second-to-last log line lists the subscribed topics, and with a French locale that
		// is language_fr alone; the last line is the token fetch, whose value the static getter
		// returns.
		assertTrue(m.toString(), m.get(m.size() - 2).endsWith("topics [language_fr]"));
		assertEquals(m.get(m.size() - 1), "getToken " + Firebase.staticGetFcmToken());
		Locale.setDefault(Locale.JAPANESE);
		try {
			// A second instance under a Japanese locale is subscribed to language_en and nothing
			// else.
			new Firebase(a);
		} finally {
			Locale.setDefault(saved);
		}
		m = UnisonHost.logs("FirebaseMessaging");
		assertTrue(m.toString(), m.get(m.size() - 2).equals("subscribeToTopic language_en; topics [language_en]"));
		Firebase.staticLogEventWithName("level_up", "{\"a\":1,\"b\":\"x\"}");
		// Parameters are parsed from a JSON object; text that is not JSON still logs the event,
		// with an empty map.
		Firebase.staticLogEventWithName("bad", "{not json");
		Firebase.staticSetUserId("u1");
		Firebase.staticSetUserProperty("rank", "gold");
		Firebase.staticSetCurrentScreen("home", "Home");
		List<String> f = UnisonHost.logs("FirebaseAnalytics");
		assertTrue(f.toString(), f.containsAll(Arrays.asList("logEvent level_up {a=1, b=x}", "logEvent bad {}",
				"setUserId u1", "setUserProperty rank=gold", "setCurrentScreen home Home")));
		c.pause().stop().destroy();
	}

	@Test
	public void remoteNotificationServiceLogsSenderAndBody() {
		RemoteNotificationService s = Robolectric.buildService(RemoteNotificationService.class).create().get();
		Bundle b = new Bundle();
		b.putString("from", "/topics/language_en");
		// A message without a body logs only its sender; the same bundle is reused, so the second
		// message keeps the sender and adds a body.
		s.onMessageReceived(new RemoteMessage(b));
		b.putString("gcm.notification.body", "hello");
		s.onMessageReceived(new RemoteMessage(b));
		List<String> r = UnisonHost.logs("RemoteNotificationService");
		assertEquals("[From: /topics/language_en, From: /topics/language_en, Message Notification Body: hello]", r.toString());
	}

	@Test
	public void remoteNotificationStaticCallsReachHandler() {
		ActivityController<UnisonActivity> c = start();
		UnisonActivity a = c.get();
		a._remoteNotification = new RemoteNotification(a);
		a._remoteNotification.initialize(UnisonActivity.class);
		RemoteNotification.staticRequestDeviceToken();
		RemoteNotification.staticSetUserId(7);
		RemoteNotification.staticSetLanguage("en");
		RemoteNotification.staticInitDev();
		RemoteNotification.staticInitProd();
		RemoteNotification.staticDeleteDeviceToken();
		// None of these calls sets the device token or the object id, so both are empty.
		assertEquals("", RemoteNotification.staticGetDeviceToken() + RemoteNotification.staticGetMbaasObjectId());
		List<String> r = UnisonHost.logs("RemoteNotification");
		for (String e : new String[] {"requestDeviceToken", "setUserId", "setLanguage", "initDev", "initProd", "deleteDeviceToken"}) {
			// Each static entry point logs its own name and also the name of the instance method
			// it forwards to, for example staticSetUserId and setUserId.
			assertTrue(r.toString(), r.contains(e) && r.contains("static" + e.substring(0, 1).toUpperCase() + e.substring(1)));
		}
		c.pause().stop().destroy();
	}

	@Test
	public void matHelperMeasuresActionsAndSessionOnceBuilt() {
		ActivityController<UnisonActivity> c = start();
		UnisonActivity a = c.get();
		// With the handler cleared, an action measured before any MatHelper exists does not show
		// up in the log.
		MatHelper._messageHandler = null;
		MatHelper.staticMeasureAction1("early");
		a._matHelper = new MatHelper(a, "adv", "key");
		MatHelper.staticMeasureAction1("tutorial");
		MatHelper.staticMeasureAction2("buy", 1.5, "USD");
		MatHelper.staticMeasureAction3("buy", 2.5, "JPY", "r1");
		// The resume that follows a pause is what logs measureSession with the advertiser id.
		c.pause().resume();
		List<String> t = UnisonHost.logs("MobileAppTracker");
		assertFalse(t.toString(), t.contains("measureAction early"));
		assertTrue(t.containsAll(Arrays.asList("init adv key", "measureAction tutorial",
				"measureAction buy 1.5 USD", "measureAction buy 2.5 JPY r1", "measureSession adv")));
		c.pause().stop().destroy();
	}

	@Test
	public void appsFlyerGetsAppSetIdAsUserIdThenStarts() throws Exception {
		String key = "com.google.android.gms.appset", k = AppsFlyer.AppsFlyerDevKey;
		Context app = RuntimeEnvironment.getApplication();
		// On the first run no app set id is available, so AppsFlyer is started without a customer
		// user id.
		AppSetIdClient.failNextForTest(new IllegalStateException("unavailable"));
		ActivityController<UnisonActivity> c = start();
		List<String> f = awaitLog(c.get(), "AppsFlyer", 2);
		assertEquals("init " + k, f.get(0));
		assertTrue(f.get(1).startsWith("start "));
		c.pause().stop().destroy();
		// A stored app set id makes the next start pass it as the customer user id before init and
		// start.
		app.getSharedPreferences(key, 0).edit().putString("app_set_id", "set-1").commit();
		ShadowLog.clear();
		c = start();
		f = awaitLog(c.get(), "AppsFlyer", 3);
		assertEquals("[setCustomerUserId set-1, init " + k + ", start "
				+ k + " user=set-1]", f.toString());
		c.pause().stop().destroy();
	}

	/**
	 * Polls up to 500 times, 10 ms apart, settling the activity each time, until the tag has n
	 * lines; it returns the lines found even when fewer than n arrived.
	 */
	static List<String> awaitLog(UnisonActivity a, String tag, int n) throws InterruptedException {
		for (int i = 0; i < 500 && UnisonHost.logs(tag).size() < n; i++) {
			UnisonHost.settle(a);
			Thread.sleep(10);
		}
		return UnisonHost.logs(tag);
	}

	@Test
	public void adsInitialisedAndReleasedWithActivity() {
		ActivityController<UnisonActivity> c = start();
		UnisonActivity a = c.get();
		assertTrue(a._adGeneration != null);
		// Ads are initialised during start, and destroying the activity releases the holder,
		// leaving the field null.
		assertEquals("[initialize en.co.atm.unison, initialization complete]", UnisonHost.logs("MobileAds").toString());
		c.pause().stop().destroy();
		assertNull(a._adGeneration);
	}

	@Test
	public void sdkboxFollowsActivityAndWrapper() {
		ActivityController<UnisonActivity> c = start();
		UnisonActivity a = c.get();
		a.startActivityForResult(new Intent("x"), 5);
		shadowOf(a).receiveResult(new Intent("x"), Activity.RESULT_OK, null);
		a.onBackPressed();
		c.pause().stop().destroy();
		// onActivityResult 5 -1 gives the request code and RESULT_OK; checking only the prefix
		// leaves room for lines after onStop.
		String life = "[init " + UnisonActivity.class.getName() + ", onStart, onResume, onActivityResult 5 -1, onBackPressed, onPause, onStop";
		assertTrue(UnisonHost.logs("SDKBox").toString(), UnisonHost.logs("SDKBox").toString().startsWith(life));
		ShadowLog.clear();
		// Calling the wrapper directly, in the same order, must give exactly the log the activity
		// produced.
		SdkboxWrapper.init(a);
		SdkboxWrapper.onStart();
		SdkboxWrapper.onResume();
		SdkboxWrapper.onActivityResult(5, -1, null);
		SdkboxWrapper.onBackPressed();
		SdkboxWrapper.onPause();
		SdkboxWrapper.onStop();
		assertEquals(life + "]", UnisonHost.logs("SDKBox").toString());
	}
}
