/*
 * Robolectric tests that start the host activity through UnisonHost and drive FWMisc's static
 * entry points: device facts, clipboard, installed packages, browser and mail intents, file
 * listings and deep links. Work posted to the GL thread is observed as log lines awaited by
 * callback name, so each test settles or awaits before it asserts, and each one tears the activity
 * down at the end.
 */
package jp.co.pelvimex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import com.google.android.gms.appset.AppSetIdClient;

import org.cocos2dx.javascript.UnisonActivity;
import org.cocos2dx.javascript.UnisonHost;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FWMiscTest {
	@Test
	public void deviceFacts() {
		ActivityController<UnisonActivity> c = UnisonHost.start(new Intent());
		assertEquals(Build.VERSION.RELEASE, FWMisc.staticGetOSVersion());
		assertEquals(Locale.getDefault().toString(), FWMisc.staticGetLanguage());
		assertEquals(Build.MODEL, FWMisc.staticGetDeviceName());
		// A fresh identifier is made on each call, so two calls differ.
		assertNotEquals(FWMisc.staticGetUUID(), FWMisc.staticGetUUID());
		// The device id is read from ANDROID_ID, so setting it here makes the calls below return
		// that value, and the same value each time.
		Settings.Secure.putString(c.get().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", FWMisc.staticGetUDID());
		assertEquals("a1b2", FWMisc.staticGetUDID());
		assertEquals("1.0", FWMisc.staticGetBundleVersion());
		assertEquals(Locale.getDefault().getCountry(), FWMisc.staticGetCountryCode());
		// The carrier name comes from the telephony service's network operator name, which is set
		// through the shadow.
		shadowOf((TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Docomo");
		assertEquals("Docomo", FWMisc.staticGetCarrierName());
		assertTrue(FWMisc.staticUseNewAudioSystem());
		c.pause().stop().destroy();
	}

	@Test
	public void clipboard() {
		ActivityController<UnisonActivity> c = UnisonHost.start(new Intent());
		UnisonActivity a = c.get();
		FWMisc.staticGetTextClipboardFromCallback();
		// With nothing copied yet, the callback carries empty text, which leaves only the trailing
		// space after the name.
		assertEquals("FWMisc.onRequestTextCallback ", UnisonHost.awaitLine(a, "FWMisc.onRequestTextCallback"));
		FWMisc.staticSetTextClipboard("abc");
		// The write is settled before the read so that any step it posted has run.
		UnisonHost.settle(a);
		assertEquals("abc", FWMisc.staticGetTextClipboard());
		FWMisc.staticGetTextClipboardFromCallback();
		assertEquals("FWMisc.onRequestTextCallback abc", UnisonHost.awaitLine(a, "FWMisc.onRequestTextCallback"));
		c.pause().stop().destroy();
	}

	@Test
	public void installBrowserAndMailer() {
		ActivityController<UnisonActivity> c = UnisonHost.start(new Intent());
		UnisonActivity a = c.get();
		assertTrue(FWMisc.staticCheckInstall(a.getPackageName()));
		assertFalse(FWMisc.staticCheckInstall("com.example.none"));
		FWMisc.staticOpenBrowser("https://example.com/x");
		Intent b = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, b.getAction());
		assertEquals("https://example.com/x", b.getDataString());
		FWMisc.staticOpenMailer("a@example.com", "subj", "body");
		Intent m = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, m.getAction());
		assertEquals("mailto:a@example.com", m.getDataString());
		assertEquals("subj", m.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("body", m.getStringExtra(Intent.EXTRA_TEXT));
		// The mailer intent carries FLAG_ACTIVITY_NEW_TASK and no other flag, because this
		// equality checks every flag bit.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, m.getFlags());
		c.pause().stop().destroy();
	}

	@Test
	public void requestIDFASendsAppSetId() {
		ActivityController<UnisonActivity> c = UnisonHost.start(new Intent());
		UnisonActivity a = c.get();
		// When the app set id lookup fails, the callback gets an empty id followed by false, hence
		// the two spaces.
		AppSetIdClient.failNextForTest(new IllegalStateException("unavailable"));
		FWMisc.staticRequestIDFA();
		assertEquals("FWMisc.onIDFACallback  false", UnisonHost.awaitLine(a, "FWMisc.onIDFACallback"));
		UnisonHost.record();
		FWMisc.staticRequestIDFA();
		String line = UnisonHost.awaitLine(a, "FWMisc.onIDFACallback");
		// The id that was handed out is kept in the app_set_id preference, so the expected line is
		// built from it.
		String id = a.getSharedPreferences("com.google.android.gms.appset", Context.MODE_PRIVATE).getString("app_set_id", null);
		assertNotNull(id);
		assertEquals("FWMisc.onIDFACallback " + id + " false", line);
		c.pause().stop().destroy();
	}

	@Test
	public void fileAndDirArrays() throws Exception {
		ActivityController<UnisonActivity> c = UnisonHost.start(new Intent());
		File files = c.get().getFilesDir();
		new File(files, "save/sub").mkdirs();
		write(new File(files, "save/a.dat"), 3);
		write(new File(files, "save/sub/b.dat"), 5);
		write(new File(files, "top.dat"), 1);
		String dirs = FWMisc.staticGetDirArray();
		// The directory list holds folder paths under the files directory and no plain files.
		assertTrue(dirs, dirs.contains(new File(files, "save").getPath()));
		assertFalse(dirs, dirs.contains("top.dat"));
		String json = FWMisc.staticGetFileArray("save");
		// A leading slash on the folder name gives the same result.
		assertEquals(json, FWMisc.staticGetFileArray("/save"));
		JSONObject o = new JSONObject(json);
		// size is the total of every file found, the subfolder included: 3 + 5 = 8 bytes.
		assertEquals(8, o.getLong("size"));
		JSONArray data = o.getJSONArray("data");
		// Files are listed and folders are not, with the walk going down into the subfolder; each
		// entry is [path from the files directory with a leading slash, size, lastModified], both
		// numbers as strings.
		assertEquals(2, data.length());
		JSONArray first = data.getJSONArray(0);
		assertEquals("/save/a.dat", first.getString(0));
		assertEquals("3", first.getString(1));
		assertEquals(String.valueOf(new File(files, "save/a.dat").lastModified()), first.getString(2));
		assertEquals("/save/sub/b.dat", data.getJSONArray(1).getString(0));
		// A folder that does not exist yields an empty string, not empty JSON.
		assertEquals("", FWMisc.staticGetFileArray("none"));
		c.pause().stop().destroy();
	}

	/**
	 * Writes n zero bytes, so the file length is exactly n.
	 */
	private static void write(File f, int n) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[n]);
		out.close();
	}

	@Test
	public void newIntentKeepsLinkAndCallsBack() {
		ActivityController<UnisonActivity> c = UnisonHost.start(new Intent());
		UnisonActivity a = c.get();
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://open")));
		// A VIEW link is stored under its scheme as the binary key and is also sent to the game.
		assertEquals("mygame://open", PermanentStorage.staticGetBinaryStringForKey("mygame"));
		assertEquals("FWMisc.onBrowserCallback mygame://open", UnisonHost.awaitLine(a, "FWMisc.onBrowserCallback"));
		// A VIEW intent without data adds no callback and leaves the stored link as it was.
		c.newIntent(new Intent(Intent.ACTION_VIEW));
		assertEquals(1, UnisonHost.lines(a, "FWMisc.onBrowserCallback").size());
		assertEquals("mygame://open", PermanentStorage.staticGetBinaryStringForKey("mygame"));

		// Links that arrive while the GL thread is busy each reach the game as themselves.
		final CountDownLatch busy = new CountDownLatch(1);
		// Blocks the GL thread until the latch is released, so the links that follow queue up
		// behind it.
		a.runOnGLThread(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://a")));
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://b")));
		c.newIntent(new Intent(Intent.ACTION_VIEW));
		busy.countDown();
		// Once the latch is released, the queued callbacks run in arrival order, each with its own
		// URL, and the intent without data adds nothing.
		assertEquals(Arrays.asList("FWMisc.onBrowserCallback mygame://open", "FWMisc.onBrowserCallback mygame://a",
				"FWMisc.onBrowserCallback mygame://b"), UnisonHost.lines(a, "FWMisc.onBrowserCallback"));
		c.pause().stop().destroy();
	}
}
