/*
 * Tests how UnisonActivity ties the engine to Android. Frames are timed by a recording renderer
 * subclass, and every GL-thread route must reach the one GL thread. Activity results and
 * permission answers must reach their handlers, which answer as printed lines. After destroy, all
 * fields must be released and static calls must do nothing. Each test starts through
 * `UnisonHost.start` and ends with pause, stop and destroy, because the integrations keep static
 * state.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.pelvimex.lib.ApiModelHelper;
import jp.co.pelvimex.lib.FWPlayServices;
import jp.co.pelvimex.lib.FWPurchaseGooglePlay;
import jp.co.pelvimex.lib.LocationService;
import jp.co.pelvimex.lib.PermanentStorage;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnisonLifecycleTest {
	/**
	 * The nanoseconds in one frame at 60 fps: 1,000,000,000 / 60 = 16,666,666.
	 */
	private static final long PERIOD = 1000000000L / 60;

	@Test
	public void framesStepAtTheRateWithTheOverrunAndFollowPauseAndResume() throws Exception {
		ActivityController<UnisonActivity> controller = UnisonHost.start(null);
		final List<Long> times = Collections.synchronizedList(new ArrayList<Long>());
		final List<Integer> overruns = Collections.synchronizedList(new ArrayList<Integer>());
		// For every step the subclass records when it ran and the overrun it was given. The step
		// after the one that sleeps 60 ms should see an overrun of about 60 - 16.7 = 43.3 ms.
		Cocos2dxRenderer renderer = new Cocos2dxRenderer() {
			@Override
			public void cocos2dxStep(int overTime) {
				super.cocos2dxStep(overTime);
				times.add(System.nanoTime());
				overruns.add(overTime);
				if (getFrameCount() == 31) {
					try {
						Thread.sleep(60); // overruns its period by at least 43 ms
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			}
		};
		Cocos2dxGLSurfaceView glView = controller.get().getGLSurfaceView();
		glView.setCocos2dxRenderer(renderer);
		// The renderer must be installed before the surface is created, so that the frame loop
		// steps this subclass.
		glView.surfaceCreated(glView.getHolder());
		awaitFrames(renderer, 40);

		// Steps 0 and 30 lie 30 periods apart: not faster than 60 fps (two periods' slack), nor far slower.
		long span = times.get(30) - times.get(0);
		// The bounds are 28 periods, about 466.7 ms, and 4 × 30 periods, 2 seconds.
		assertTrue("span " + span, span >= 28 * PERIOD && span <= 4 * 30 * PERIOD);
		int overrun = overruns.get(31);
		// The overrun is measured in milliseconds, so it must be at least 43 and under one second.
		assertTrue("overrun " + overrun, overrun >= 43 && overrun < 1000);

		controller.pause();
		// Settling after pause lets any step already in flight finish before the count is taken.
		UnisonHost.settle(controller.get());
		int paused = renderer.getFrameCount();
		Thread.sleep(100);
		// No frame may step during 100 ms of real time while paused.
		assertEquals(paused, renderer.getFrameCount());
		controller.resume();
		// Resume must restart stepping, by at least five more frames.
		awaitFrames(renderer, paused + 5);
		controller.pause().stop().destroy();
	}

	private static void awaitFrames(Cocos2dxRenderer renderer, int count) throws InterruptedException {
		// Polls for at most 500 × 10 ms, about five seconds, before the assertion decides.
		for (int i = 0; i < 500 && renderer.getFrameCount() < count; i++) {
			Thread.sleep(10);
		}
		assertTrue(renderer.getFrameCount() >= count);
	}

	@Test
	public void everyGLThreadRouteRunsOnTheGLThread() throws Exception {
		ActivityController<UnisonActivity> controller = UnisonHost.start(null);
		UnisonActivity activity = controller.get();
		final Set<Thread> ranOn = Collections.synchronizedSet(new HashSet<Thread>());
		// There are ten routes and the latch counts ten, so every route must run its work once.
		final CountDownLatch ran = new CountDownLatch(10);
		Runnable run = new Runnable() {
			public void run() {
				ranOn.add(Thread.currentThread());
				ran.countDown();
			}
		};
		activity.runGLThreadFromWebView(run);
		activity.runGLThreadFromMovie(run);
		activity.runGLThreadFromPurchaseGooglePlay(run);
		activity.runGLThreadFromLocationService(run);
		activity.runGLThreadFromTapjoyIntegration(run);
		activity.runGLThreadFromMisc(run);
		activity.runGLThread(run);
		activity.runGLThreadFromAdGeneration(run);
		activity.runGLThreadFromPermanentStorage(run);
		activity.runOnGLThread(run);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// All routes must land on the same thread, named "GLThread", which is not the main thread.
		assertEquals(1, ranOn.size());
		Thread gl = ranOn.iterator().next();
		assertNotSame(Looper.getMainLooper().getThread(), gl);
		assertEquals("GLThread", gl.getName());
		controller.pause().stop().destroy();
	}

	@Test
	public void resultsAndPermissionAnswersReachTheirHandlers() throws Exception {
		ActivityController<UnisonActivity> controller = UnisonHost.start(null);
		UnisonActivity activity = controller.get();
		assertFalse(FWPlayServices.staticIsLogin());
		// A result with the sign-in request code logs the player in, and a result with the storage
		// permission code answers with onSettingCallback true.
		activity.onActivityResult(21620086, Activity.RESULT_OK, new Intent().putExtra("account", "p1"));
		activity.onActivityResult(PermanentStorage.PERMISSION_REQUEST_CODE, Activity.RESULT_OK, null);
		assertTrue(FWPlayServices.staticIsLogin());
		assertEquals("PermanentStorage.onSettingCallback true",
			UnisonHost.awaitLine(activity, "PermanentStorage.onSettingCallback"));
		// Each result is also forwarded to the log tagged "SDKBox" with its request code and the
		// result code -1, the value of RESULT_OK.
		List<String> sdkbox = UnisonHost.logs("SDKBox");
		assertTrue(sdkbox.toString(), sdkbox.contains("onActivityResult 21620086 -1")
			&& sdkbox.contains("onActivityResult 40679789 -1"));

		int[] denied = {PackageManager.PERMISSION_DENIED};
		int[] granted = {PackageManager.PERMISSION_GRANTED};
		// Three answers are given; exactly one LocationService line, with the value 3, and one
		// availability line, true, must follow, so the unknown code 12345 produces neither.
		activity.onRequestPermissionsResult(12345, new String[] {"p"}, denied);
		activity.onRequestPermissionsResult(15291445, new String[] {"p"}, denied);
		activity.onRequestPermissionsResult(40679789, new String[] {"p"}, granted);
		assertEquals("LocationService.onStartServiceCallback 3",
			UnisonHost.awaitLine(activity, "LocationService.onStartServiceCallback"));
		assertEquals("PermanentStorage.onRequestAvailableCallback true",
			UnisonHost.awaitLine(activity, "PermanentStorage.onRequestAvailableCallback"));
		assertEquals(1, UnisonHost.lines(activity, "LocationService.").size());
		assertEquals(1, UnisonHost.lines(activity, "PermanentStorage.onRequestAvailableCallback").size());
		controller.pause().stop().destroy();
	}

	@Test
	public void destroyReleasesEveryIntegrationAndGuardedCallsThenDoNothing() throws Exception {
		ActivityController<UnisonActivity> controller = UnisonHost.start(null);
		UnisonActivity activity = controller.get();
		controller.pause().stop().destroy();
		// Reflection checks every declared non-static reference field, so a field added to
		// UnisonActivity must also be set to null on destroy or this test fails.
		for (Field field : UnisonActivity.class.getDeclaredFields()) {
			if (!field.getType().isPrimitive() && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				assertNull(field.getName(), field.get(activity));
			}
		}
		// Queued work from before destroy is run and the logs are cleared, so only the calls below
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.clear();

		// Each static entry point called after destroy must return its default, false or the empty
		// string, and must not open a screen.
		FWPlayServices.staticLogin();
		FWPlayServices.staticShowLeaderboard("b");
		assertFalse(FWPlayServices.staticIsLogin());
		assertEquals("", FWPlayServices.staticGetPlayerName());
		assertFalse(LocationService.staticStartService());
		assertFalse(LocationService.staticIsServiceEnable());
		LocationService.staticOpenSetting();
		PermanentStorage.staticSetStringForKey("v", "k");
		assertEquals("", PermanentStorage.staticGetStringForKey("k"));
		assertFalse(PermanentStorage.staticIsAvailable());
		FWPurchaseGooglePlay.staticPurchaseProduct("unison_en_gem_100");
		FWPurchaseGooglePlay.staticInit();
		// Nothing was queued for later, and purchases logged an error for each call.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		List<ShadowLog.LogItem> errors = ShadowLog.getLogsForTag("InAppBill");
		// Exactly two billing errors are expected, one for the purchase and one for init; the
		// other integrations log nothing under this tag.
		assertEquals(2, errors.size());
		assertEquals(Log.ERROR, errors.get(0).type);
	}

	@Test
	public void apiModelHelperGivesTheChannelAndTheService() throws Exception {
		ActivityController<UnisonActivity> controller = UnisonHost.start(null);
		UnisonActivity activity = controller.get();
		// The helper must return a channel built from the given id, name and importance.
		NotificationChannel channel = ApiModelHelper.createNotificationChannel("c1", "News",
			NotificationManager.IMPORTANCE_HIGH);
		assertEquals("c1", channel.getId());
		assertEquals("News", channel.getName());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
		// The helper must give the same service object that the activity returns for
		// NotificationManager.
		assertSame(activity.getSystemService(NotificationManager.class),
			ApiModelHelper.getSystemService(activity, NotificationManager.class));
		controller.pause().stop().destroy();
	}
}
