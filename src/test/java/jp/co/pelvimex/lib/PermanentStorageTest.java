/*
 * Robolectric tests of PermanentStorage's static API: string and binary entries, the storage
 * permission request, and the round trip through the settings screen. String entries are checked
 * both through the getters and through the raw bytes of the unison.bin file.
 */
package jp.co.pelvimex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import org.cocos2dx.javascript.UnisonActivity;
import org.cocos2dx.javascript.UnisonHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermanentStorageTest {
	@Test
	public void stringEntries() throws Exception {
		ActivityController<UnisonActivity> c = UnisonHost.start(new Intent());
		File file = new File(c.get().getFilesDir(), "unison/unison.bin");
		// as on a first run before any binary entry: no unison folder yet
		Files.walk(file.getParentFile().toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		// The first argument is the value and the second is the key.
		PermanentStorage.staticSetStringForKey("1", "a");
		PermanentStorage.staticSetStringForKey("2", "b");
		PermanentStorage.staticSetStringForKey("9", "a");
		PermanentStorage.staticSetStringForKey("", "c");
		PermanentStorage.staticSetStringForKey("3", "");
		// Traced: a=1 and b=2 are stored, then a=9 replaces a and moves it to the end; the empty
		// key and the empty value are both left out, so the file reads (|b:2|)(|a:9|).
		assertEquals("(|b:2|)(|a:9|)", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals("9", PermanentStorage.staticGetStringForKey("a"));
		PermanentStorage.staticRemove("a");
		// Removed keys and unknown keys both read back as an empty string, not null.
		assertEquals("", PermanentStorage.staticGetStringForKey("a"));
		assertEquals("2", PermanentStorage.staticGetStringForKey("b"));
		assertEquals("", PermanentStorage.staticGetStringForKey("c"));
		c.pause().stop().destroy();
	}

	@Test
	public void binaryEntries() {
		ActivityController<UnisonActivity> c = UnisonHost.start(new Intent());
		PermanentStorage.staticSetBinaryStringForKey("v1", "k");
		assertEquals("v1", PermanentStorage.staticGetBinaryStringForKey("k"));
		PermanentStorage.staticRemoveBinaryForKey("k");
		assertEquals("", PermanentStorage.staticGetBinaryStringForKey("k"));
		c.pause().stop().destroy();
	}

	@Test
	public void requestAvailableAnswers() {
		ActivityController<UnisonActivity> c = UnisonHost.start(new Intent());
		UnisonActivity a = c.get();
		ShadowActivity s = shadowOf(a);
		assertTrue(PermanentStorage.staticIsAvailable());
		PermanentStorage.staticRequestAvailable();
		// The request asks for WRITE_EXTERNAL_STORAGE alone, under the class's own request code.
		ShadowActivity.PermissionsRequest r = s.getLastRequestedPermission();
		assertEquals(PermanentStorage.PERMISSION_REQUEST_CODE, r.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, r.requestedPermissions);
		String[] p = r.requestedPermissions;
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(p[0], true);
		// A denial while the rationale can still be shown reports true to the game and is not
		// counted as never ask.
		a.onRequestPermissionsResult(40679789, p, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("PermanentStorage.onRequestAvailableCallback true", UnisonHost.awaitLine(a, "PermanentStorage.onRequestAvailableCallback"));
		assertFalse(PermanentStorage.staticIsNeverAsk());
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(p[0], false);
		// A denial with no rationale left to show is taken as never ask.
		a.onRequestPermissionsResult(40679789, p, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(PermanentStorage.staticIsNeverAsk());
		c.pause().stop().destroy();
	}

	@Test
	public void openSettingResultCallsBack() {
		ActivityController<UnisonActivity> c = UnisonHost.start(new Intent());
		UnisonActivity a = c.get();
		PermanentStorage.staticOpenSetting();
		ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
		// Opening the setting starts the app details screen for this package, for a result under
		// the same request code.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.intent.getAction());
		assertEquals("package:" + a.getPackageName(), i.intent.getDataString());
		assertEquals(PermanentStorage.PERMISSION_REQUEST_CODE, i.requestCode);
		// Even a cancelled return is answered with true, and storage still reports itself
		// available.
		shadowOf(a).receiveResult(i.intent, Activity.RESULT_CANCELED, null);
		assertEquals("PermanentStorage.onSettingCallback true", UnisonHost.awaitLine(a, "PermanentStorage.onSettingCallback"));
		assertTrue(PermanentStorage.staticIsAvailable());
		c.pause().stop().destroy();
	}
}
