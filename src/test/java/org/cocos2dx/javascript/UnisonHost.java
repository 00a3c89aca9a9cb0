package org.cocos2dx.javascript;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helper: starts UnisonActivity as Android would, and reads the lines that the engine's native
 * stand-in prints through System.out for each native callback.
 */
public final class UnisonHost {
	private static final List<String> LINES = Collections.synchronizedList(new ArrayList<String>());
	private static PrintStream original;

	private UnisonHost() {
	}

	/**
	 * Creates, starts and resumes the activity, and starts recording printed lines afresh. Returns
	 * once AppsFlyer has started on the GL thread, so that no start-up callback outlives the activity.
	 */
	public static ActivityController<UnisonActivity> start(Intent intent) {
		record();
		ActivityController<UnisonActivity> controller = Robolectric.buildActivity(UnisonActivity.class, intent);
		controller.create().start().resume();
		for (int i = 0; i < 500; i++) {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppsFlyer");
			if (!logs.isEmpty() && logs.get(logs.size() - 1).msg.startsWith("start")) {
				break;
			}
			sleep();
		}
		return controller;
	}

	/** Starts recording printed lines afresh; they still reach standard output too. */
	public static void record() {
		LINES.clear();
		if (original != null) {
			return;
		}
		original = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			private final StringBuilder line = new StringBuilder();

			@Override
			public synchronized void write(int b) {
				original.write(b);
				if (b == '\n') {
					LINES.add(line.toString());
					line.setLength(0);
				} else {
					line.append((char) b);
				}
			}
		}, true));
	}

	/** The messages that the stand-ins logged under tag, after running the main looper's due work. */
	public static List<String> logs(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The recorded lines that start with prefix, after running what the main and GL threads have queued. */
	public static List<String> lines(UnisonActivity activity, String prefix) {
		settle(activity);
		List<String> found = new ArrayList<String>();
		synchronized (LINES) {
			for (String line : LINES) {
				if (line.startsWith(prefix)) {
					found.add(line);
				}
			}
		}
		return found;
	}

	/** Waits up to five seconds for a line that starts with prefix, and returns the latest one. */
	public static String awaitLine(UnisonActivity activity, String prefix) {
		// Counted in sleeps: under Robolectric the clocks stand still unless a test moves them.
		for (int i = 0; i < 500; i++) {
			List<String> found = lines(activity, prefix);
			if (!found.isEmpty()) {
				return found.get(found.size() - 1);
			}
			sleep();
		}
		fail("no line starting with " + prefix + " in " + LINES);
		return null;
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper's due work, then waits for the GL thread to run what was queued on it. */
	public static void settle(UnisonActivity activity) {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			final CountDownLatch done = new CountDownLatch(1);
			activity.runOnGLThread(new Runnable() {
				public void run() {
					done.countDown();
				}
			});
			try {
				if (!done.await(5, TimeUnit.SECONDS)) {
					fail("GL thread did not run");
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
