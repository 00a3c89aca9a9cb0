/*
 * Starts the activity with a VIEW intent and checks three things: the launch URI is stored under
 * the key "unison", `runOnGLThread` runs its work off the main thread, and the manifest routes
 * such links to this activity in single-task mode.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.pelvimex.lib.PermanentStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnisonActivityTest {
	@Test
	public void startKeepsLaunchUriAndRunsCallbacksOnGLThread() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("unison://open?id=7"));
		ActivityController<UnisonActivity> controller = UnisonHost.start(intent);
		UnisonActivity activity = controller.get();

		// The full launch URI is kept as a string in PermanentStorage.
		assertEquals("unison://open?id=7", PermanentStorage.staticGetBinaryStringForKey("unison"));

		final Thread[] ranOn = new Thread[1];
		final CountDownLatch ran = new CountDownLatch(1);
		activity.runOnGLThread(new Runnable() {
			public void run() {
				ranOn[0] = Thread.currentThread();
				ran.countDown();
			}
		});
		// The GL thread runs the work asynchronously, so the test waits up to five seconds for it
		// before comparing threads.
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertNotSame(Looper.getMainLooper().getThread(), ranOn[0]);

		// A link from outside reaches the running activity rather than a second one.
		ActivityInfo info = activity.getPackageManager()
				.resolveActivity(new Intent(Intent.ACTION_VIEW, intent.getData()), 0).activityInfo;
		assertEquals(UnisonActivity.class.getName(), info.name);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

		controller.pause().stop().destroy();
	}
}
