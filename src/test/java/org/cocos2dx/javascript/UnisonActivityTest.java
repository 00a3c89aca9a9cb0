package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://open?id=7"));
		ActivityController<UnisonActivity> controller = UnisonHost.start(intent);
		UnisonActivity activity = controller.get();

		assertEquals("mygame://open?id=7", PermanentStorage.staticGetBinaryStringForKey("mygame"));

		final Thread[] ranOn = new Thread[1];
		final CountDownLatch ran = new CountDownLatch(1);
		activity.runOnGLThread(new Runnable() {
			public void run() {
				ranOn[0] = Thread.currentThread();
				ran.countDown();
			}
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertNotSame(Looper.getMainLooper().getThread(), ranOn[0]);

		controller.pause().stop().destroy();
	}
}
