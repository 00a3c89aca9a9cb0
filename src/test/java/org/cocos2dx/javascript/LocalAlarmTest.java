/*
 * Robolectric tests of local notifications, league reminders and local pushes, read back through
 * the shadow alarm manager. One test pins the default time zone so that now falls at a chosen
 * local hour. The helpers settle the activity and render the single scheduled alarm as a day
 * offset plus a clock time.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalAlarmTest {
	/**
	 * WHEN is a fixed instant in the default date-time format; T is a moment in the yyyy/MM/dd
	 * HH:mm:ss form that LocalPush is given.
	 */
	static final String WHEN = DateFormat.getDateTimeInstance().format(new Date(1900000000000L)), T = "2030/01/02 03:04:05";
	ActivityController<UnisonActivity> c;
	UnisonActivity a;
	ShadowAlarmManager am;

	void start() {
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		c = UnisonHost.start(new Intent());
		a = c.get();
		am = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
	}

	Notification posted() {
		return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
	}

	// The default zone is set so that the local time now is hh:25, away from every slot.
	static void localHour(int hh) {
		long now = System.currentTimeMillis(), day = 86400000L;
		// now % day is the UTC time of day, and the offset is the target hh:25 (1500000 ms is 25
		// minutes) minus that, wrapped into ±12 h; for example, at 10:00 UTC with hh 15, 55500000
		// − 36000000 = 19500000, so the zone is UTC+5:25.
		long off = ((hh * 3600000L + 1500000L - now % day) % day + day + day / 2) % day - day / 2;
		TimeZone.setDefault(new SimpleTimeZone((int) off, "T"));
	}

	// The one scheduled alarm as "days-from-today HH:mm".
	String only() {
		UnisonHost.settle(a);
		assertEquals(1, am.getScheduledAlarms().size());
		Calendar t = Calendar.getInstance(), now = Calendar.getInstance();
		t.setTimeInMillis(am.peekNextScheduledAlarm().getTriggerAtMs());
		// A trigger on a day of the year other than today is marked 1, otherwise 0.
		return (t.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) ? "1 " : "0 ") + new SimpleDateFormat("HH:mm").format(t.getTime());
	}

	@Test
	public void leagueTakesNextSlotOrTomorrowAndTypeZeroClears() {
		start();
		localHour(15);
		// From 15:25, type 1 takes 17:55 and type 2 takes 18:55; from 21:25, type 2 still gets
		// 21:55, but type 1 rolls over to 11:55 tomorrow.
		LocalNotification.staticScheduleLeague(1);
		assertEquals("0 17:55", only());
		LocalNotification.staticScheduleLeague(2);
		assertEquals("0 18:55", only());
		localHour(21);
		LocalNotification.staticScheduleLeague(2);
		assertEquals("0 21:55", only());
		LocalNotification.staticScheduleLeague(1);
		assertEquals("1 11:55", only());
		// Type 0 cancels the league alarm without booking a new one.
		LocalNotification.staticScheduleLeague(0);
		UnisonHost.settle(a);
		assertTrue(am.getScheduledAlarms().isEmpty());
		c.pause().stop().destroy();
	}

	@Test
	public void notificationIsScheduledClearedAndPostedAndLeagueChains() {
		start();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Unison", nm.getNotificationChannel("unison_notification").getName().toString());
		LocalNotification.staticSchedule(WHEN, "Hello");
		only();
		// The trigger is the very instant WHEN was formatted from, which is a whole number of
		// seconds.
		assertEquals(1900000000000L, am.peekNextScheduledAlarm().getTriggerAtMs());
		LocalNotification.staticClear();
		UnisonHost.settle(a);
		assertTrue(am.getScheduledAlarms().isEmpty());

		LocalNotification.staticScheduleLeague(1);
		String slot = only();
		c.pause().stop().destroy();
		// The alarm still fires after the activity is gone; the receiver posts the notification
		// and books the same league slot again.
		am.fireAlarm(am.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = posted();
		assertEquals("Guild Battle starting soon!", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Unison", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("unison_notification", n.getChannelId());
		assertEquals(slot, only());
	}

	@Test
	public void pushesAreExactPerIdRepeatDailyAndNeedExactAlarms() throws Exception {
		start();
		LocalPush.staticSetSchedule(1, T, "One", false, false);
		LocalPush.staticSetSchedule(2, T, "Two", true, true);
		LocalNotification.staticSchedule(WHEN, "Old");
		UnisonHost.settle(a);
		// Two pushes and the old-style notification make three alarms; clearing push 1 and the old
		// notification leaves push 2 alone.
		assertEquals(3, am.getScheduledAlarms().size());
		LocalPush.staticClearSchedule(1);
		LocalPush.staticClearOldVersionLocalNotification();
		only();
		ScheduledAlarm two = am.peekNextScheduledAlarm();
		// Push alarms are exact and trigger at T, read in the default zone.
		assertEquals(AlarmManager.WINDOW_EXACT, two.getWindowLengthMs());
		long at = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(T).getTime();
		assertEquals(at, two.getTriggerAtMs());

		am.fireAlarm(two);
		only();
		assertEquals("Two", posted().extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, posted().defaults);
		// After it fires, the repeating push is booked again one day later, 86400000 ms after T.
		assertEquals(at + 86400000L, am.peekNextScheduledAlarm().getTriggerAtMs());

		LocalNotification.staticSchedule(WHEN, "Old");
		UnisonHost.settle(a);
		// With exact alarms refused, the clears and new requests below leave two alarms in place.
		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		LocalPush.staticClearSchedule(2);
		LocalPush.staticClearOldVersionLocalNotification();
		LocalNotification.staticClear();
		LocalPush.staticSetSchedule(3, T, "Three", false, false);
		LocalNotification.staticScheduleLeague(1);
		UnisonHost.settle(a);
		assertEquals(2, am.getScheduledAlarms().size());
		c.pause().stop().destroy();
	}
}
