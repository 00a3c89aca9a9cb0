package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Android's part for UnisonActivity under Robolectric, its host here. Run it with
 * mvn -B -ntp test -Dtest=UnisonLaunch [-Duri=scheme://...]; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnisonLaunch {
	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		String uri = System.getProperty("uri");
		Intent intent = (uri == null || uri.isEmpty()) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

		ActivityController<UnisonActivity> controller = Robolectric.buildActivity(UnisonActivity.class, intent);
		controller.create().start().resume().visible();
		Cocos2dxGLSurfaceView glView = controller.get().getGLSurfaceView();
		glView.surfaceCreated(glView.getHolder());

		// About a second, in frame-sized steps of the main looper's clock and of real time.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(16);
		}
		System.out.println("UnisonLaunch: " + glView.getCocos2dxRenderer().getFrameCount() + " frames stepped");

		controller.pause().stop().destroy();
	}
}
