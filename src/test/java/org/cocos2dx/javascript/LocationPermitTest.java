/*
 * Robolectric tests of LocationService and PermitConfirmation, driven through their static calls
 * and through the activity's permission and result callbacks. Results are read as callback lines
 * awaited by name. Location updates are read through the shadow location manager's listeners and
 * simulated fixes.
 */
package org.cocos2dx.javascript;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import jp.co.pelvimex.lib.LocationService;
import jp.co.pelvimex.lib.PermitConfirmation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationPermitTest {
	static final String START = "LocationService.onStartServiceCallback", PERMIT = "PermitConfirmation.onCompletePermitConfirmationCallback";

	ActivityController<UnisonActivity> c;
	UnisonActivity a;

	/**
	 * Grants fine location before the activity starts when asked to, and returns the shadow
	 * location manager used to fake providers and fixes.
	 */
	ShadowLocationManager start(boolean granted) {
		if (granted) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
		c = UnisonHost.start(new Intent());
		a = c.get();
		return shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Feeds a fine-location answer under LocationService's request code; the results used are -1
	 * for denied and 0 for granted.
	 */
	void answer(int result) {
		a.onRequestPermissionsResult(LocationService.PERMISSION_REQUEST_CODE, new String[]{ACCESS_FINE_LOCATION}, new int[]{result});
	}

	@Test
	public void startAsksForPermissionAndAnswerStartsUpdatesOrIsRefused() {
		ShadowLocationManager lm = start(false);
		// Without the permission, starting the service asks for fine location under the service's
		// request code.
		LocationService.staticStartService();
		UnisonHost.settle(a);
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertEquals(LocationService.PERMISSION_REQUEST_CODE, asked.requestCode);
		assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, asked.requestedPermissions);

		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
		answer(-1);
		// A denial reports status 3 and, while the rationale can still be shown, does not count as
		// never ask.
		assertEquals(START + " 3", UnisonHost.awaitLine(a, START));
		assertFalse(LocationService.staticIsNeverAsk());
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false);
		answer(-1);
		// A denial with no rationale left to show is taken as never ask.
		assertTrue(LocationService.staticIsNeverAsk());

		shadowOf(a.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
		answer(0);
		// Once the permission is granted, the same answer path starts the service with status 0,
		// and the next fix is passed on as latitude and longitude.
		assertEquals(START + " 0", UnisonHost.awaitLine(a, START));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.681236);
		fix.setLongitude(139.767125);
		lm.simulateLocation(fix);
		assertEquals("LocationService.onUpdateLocationCallback 35.681236 139.767125",
				UnisonHost.awaitLine(a, "LocationService.onUpdateLocationCallback"));
		c.pause().stop().destroy();
	}

	@Test
	public void providersDecideStartStopAndPauseEndUpdates() {
		ShadowLocationManager lm = start(true);
		LocationManager m = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// Only the passive provider is left enabled.
		for (String p : m.getAllProviders()) lm.setProviderEnabled(p, LocationManager.PASSIVE_PROVIDER.equals(p));
		assertTrue(LocationService.staticIsServiceEnable());
		UnisonHost.settle(a);
		// The first check still reports enabled; after the activity settles, it reports disabled.
		assertFalse(LocationService.staticIsServiceEnable());
		LocationService.staticStartService();
		// Starting with only the passive provider enabled reports status 2.
		assertEquals(START + " 2", UnisonHost.awaitLine(a, START));

		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationService.staticStartService();
		// With GPS on, starting reports 0 and registers an update listener, and stopping removes
		// it.
		assertEquals(START + " 0", UnisonHost.awaitLine(a, START));
		assertFalse(lm.getLocationUpdateListeners().isEmpty());
		LocationService.staticStopService();
		UnisonHost.settle(a);
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
		LocationService.staticStartService();
		UnisonHost.settle(a);
		c.pause();
		// Pausing the activity also removes the listener of a running service.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
		c.stop().destroy();
	}

	@Test
	public void openSettingReportsEnabledOnReturn() {
		start(true);
		LocationService.staticOpenSetting();
		UnisonHost.settle(a);
		ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
		assertEquals("package:" + a.getPackageName(), opened.intent.getDataString());
		shadowOf(a).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		// Returning from the settings screen reports true, even when the screen was cancelled.
		assertEquals("LocationService.onSettingCallback true", UnisonHost.awaitLine(a, "LocationService.onSettingCallback"));
		c.pause().stop().destroy();
	}

	@Test
	public void permissionsAreInquiredAskedAndReportedOnceOnResume() {
		start(false);
		// Before any grant, both inquiry codes answer 0.
		assertEquals(0, PermitConfirmation.staticInquirePermission(101));
		assertEquals(0, PermitConfirmation.staticInquirePermission(102));
		// Code 202 asks for POST_NOTIFICATIONS, and its outcome reaches the game on the next
		// resume as 202 0.
		PermitConfirmation.staticSetPermission(202);
		UnisonHost.settle(a);
		assertArrayEquals(new String[]{POST_NOTIFICATIONS}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
		c.pause().resume();
		assertEquals(PERMIT + " 202 0", UnisonHost.awaitLine(a, PERMIT));

		PermitConfirmation.staticSetPermission(201);
		UnisonHost.settle(a);
		Intent opened = shadowOf(a).getNextStartedActivity();
		// Code 201 opens the exact alarm settings screen for this package instead.
		assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", opened.getAction());
		assertEquals("package:" + a.getPackageName(), opened.getDataString());
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		shadowOf(a.getApplication()).grantPermissions(POST_NOTIFICATIONS);
		c.pause().resume().pause().resume();
		// After both are granted, two resume cycles add only one line, so each result is reported
		// once, here as 201 1.
		assertEquals(2, UnisonHost.lines(a, PERMIT).size());
		assertEquals(PERMIT + " 201 1", UnisonHost.awaitLine(a, PERMIT));
		assertEquals(1, PermitConfirmation.staticInquirePermission(101));
		assertEquals(1, PermitConfirmation.staticInquirePermission(102));
		// Afterwards, 101 and 102 answer 1 while 201 still answers 0.
		assertEquals(0, PermitConfirmation.staticInquirePermission(201));
		c.pause().stop().destroy();
	}
}
