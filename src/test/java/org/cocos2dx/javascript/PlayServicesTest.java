/*
 * Tests the sign-in flow of FWPlayServices and its achievement and leaderboard calls, using
 * activity results that the tests deliver by hand. `start` opens the activity and asserts that the
 * sign-in screen was opened for a result with `SIGN_IN`. Each test then answers through
 * `onActivityResult`, passing the extras "account" or "status_message". Calls that reach the games
 * service are observed as lines logged under the tag "Games", each in the form "verb arguments for
 * account".
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import jp.co.pelvimex.lib.FWPlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
	/**
	 * The request code with which the sign-in screen is opened, and with which its result must be
	 * passed back to `onActivityResult`.
	 */
	static final int SIGN_IN = 21620086;

	/** Asserts the next screen opened for a result, and that no other was opened. */
	static void screen(UnisonActivity a, String action, int code) {
		// Screens are opened by queued work, so the activity must settle before the started intent
		// can be read.
		UnisonHost.settle(a);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, r.intent.getAction());
		assertEquals(code, r.requestCode);
		// The second read must be empty, so each call opens exactly one screen.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	static String games() {
		StringBuilder s = new StringBuilder();
		// Each message is joined with a newline so that a test can match several consecutive
		// calls, in order, as one substring.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Games")) s.append(l.msg).append('\n');
		return s.toString();
	}

	static ActivityController<UnisonActivity> start() {
		ActivityController<UnisonActivity> c = UnisonHost.start(new Intent());
		screen(c.get(), "com.google.android.gms.auth.SIGN_IN", SIGN_IN);
		return c;
	}

	@Test
	public void firstStartSignsInAndLaterStartsSignInSilently() {
		ActivityController<UnisonActivity> c = start();
		assertFalse(FWPlayServices.staticIsLogin());
		// A successful result carrying an account extra logs the player in, and both the player
		// name and the account name come from that extra.
		c.get().onActivityResult(SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("account", "Alice"));
		assertTrue(FWPlayServices.staticIsLogin());
		assertEquals("Alice", FWPlayServices.staticGetPlayerName());
		assertEquals("Alice", FWPlayServices.staticGetCurrentAccountName());
		c.pause().stop().destroy();

		// A second start with no sign-in screen opened, yet logged in, shows that the sign-in
		// survives across activity instances and is restored without asking.
		c = UnisonHost.start(new Intent());
		UnisonHost.settle(c.get());
		assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
		assertTrue(FWPlayServices.staticIsLogin());
		FWPlayServices.staticLogout();
		UnisonHost.settle(c.get());
		assertFalse(FWPlayServices.staticIsLogin());
		// After logout the account name is the empty string, not null.
		assertEquals("", FWPlayServices.staticGetCurrentAccountName());
		FWPlayServices.staticLogin();
		screen(c.get(), "com.google.android.gms.auth.SIGN_IN", SIGN_IN);
		c.pause().stop().destroy();
	}

	@Test
	public void failedSignInShowsItsStatusMessage() {
		ActivityController<UnisonActivity> c = start();
		// A cancelled result without a message shows no dialog; only one carrying "status_message"
		// shows that text.
		c.get().onActivityResult(SIGN_IN, Activity.RESULT_CANCELED, new Intent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		c.get().onActivityResult(SIGN_IN, Activity.RESULT_CANCELED, new Intent().putExtra("status_message", "Network error"));
		assertEquals("Network error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(FWPlayServices.staticIsLogin());
		c.pause().stop().destroy();
	}

	@Test
	public void signedInCallsReachGamesAndOpenScreens() {
		ActivityController<UnisonActivity> c = start();
		UnisonActivity a = c.get();
		a.onActivityResult(SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("account", "Alice"));
		FWPlayServices.staticUnlockAchievement("ach_1");
		FWPlayServices.staticRevealAchievement("ach_2");
		FWPlayServices.staticSetStepsAchievement("ach_3", 5);
		FWPlayServices.staticSubmitScore("board_1", 1200);
		UnisonHost.settle(a);
		// The four calls are expected in the log in the order they were made, each tagged with the
		// signed-in account.
		assertTrue(games(), games().contains("unlock ach_1 for Alice\nreveal ach_2 for Alice\n"
				+ "setSteps ach_3 5 for Alice\nsubmitScore board_1 1200 for Alice\n"));
		FWPlayServices.staticShowAchievements();
		screen(a, "com.google.android.gms.games.SHOW_ACHIEVEMENTS", 53049479);
		FWPlayServices.staticShowLeaderboard("board_1");
		screen(a, "com.google.android.gms.games.SHOW_LEADERBOARD", 60690058);
		// Cancelling the leaderboard keeps the player signed in.
		a.onActivityResult(60690058, Activity.RESULT_CANCELED, null);
		assertTrue(FWPlayServices.staticIsLogin());
		// A result of RESULT_FIRST_USER + 1 from the achievements screen signs the player out.
		a.onActivityResult(53049479, Activity.RESULT_FIRST_USER + 1, null);
		assertFalse(FWPlayServices.staticIsLogin());
		FWPlayServices.staticSubmitScore("board_1", 99);
		UnisonHost.settle(a);
		// The score submitted while signed out never reaches the games log, yet once queued work
		// has run the player is reported as logged in again.
		assertFalse(games().contains(" 99 "));
		assertTrue(FWPlayServices.staticIsLogin());
		c.pause().stop().destroy();
	}

	@Test
	public void signedOutCallsAreDroppedAndOpenSignIn() {
		ActivityController<UnisonActivity> c = start();
		UnisonActivity a = c.get();
		Runnable[] calls = {
			() -> FWPlayServices.staticUnlockAchievement("ach_1"),
			() -> FWPlayServices.staticRevealAchievement("ach_1"),
			() -> FWPlayServices.staticSetStepsAchievement("ach_1", 5),
			() -> FWPlayServices.staticSubmitScore("board_1", 1),
			() -> FWPlayServices.staticShowAchievements(),
			() -> FWPlayServices.staticShowLeaderboard("board_1"),
		};
		// Each signed-out call, including the two screen calls, must open the sign-in screen
		// exactly once instead of doing its own work.
		for (Runnable call : calls) {
			call.run();
			screen(a, "com.google.android.gms.auth.SIGN_IN", SIGN_IN);
		}
		assertEquals("", games());
		assertEquals("", FWPlayServices.staticGetPlayerName());
		c.pause().stop();
		FWPlayServices.staticShowAchievements(); // still queued when destroy releases
		c.destroy();
		// Idling runs the call queued before destroy against the released activity; the test
		// passes only if that does not throw.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
