/*
 * Robolectric tests for the game's scheduled notifications. A NotificationHelper call made before
 * any binder exists schedules nothing until bind() supplies PushService's binder, the way the
 * activity's connection does. After that, each call becomes an AlarmManager alarm. Firing an alarm
 * starts the service, and fire() passes that start to onStartCommand, which posts the
 * notification. NotificationHelper keeps its binder in static state, so @Before removes it and
 * each test starts unbound.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obvifen.x3dgame.lib.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;
import java.util.List;

/** The game's notifications, through NotificationHelper and PushService as the activity joins them. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow's list is read afresh on each scheduled() call, so removals by unschedule calls
	 * show up at once.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private PushService service;

	@Before
	public void unbound() {
		// Clearing the static binder keeps the "nothing scheduled before binding" check valid
		// whatever order the tests run in.
		NotificationHelper.unbindService();
	}

	private void bind() {
		Intent i = new Intent(app, PushService.class).putExtra("Name", "com.obvifen.x3dgame");
		// The service is created and started with the Name extra before onBind is called, matching
		// the order a real start-then-bind would take.
		service = Robolectric.buildService(PushService.class, i).create().startCommand(0, 1).get();
		// as X3DGameActivity's ServiceConnection.onServiceConnected
		NotificationHelper.setNotificationService(new ComponentName(app, PushService.class), service.onBind(i));
		// The in-front check in the repeating case compares the running processes against this
		// name.
		NotificationHelper.setForgroundProcName("com.obvifen.x3dgame");
	}

	private List<ScheduledAlarm> scheduled() {
		return alarms.getScheduledAlarms();
	}

	/** The alarm starts the service with the notification; the service posts it. */
	private void fire(ScheduledAlarm alarm) {
		alarms.fireAlarm(alarm);
		// fireAlarm only sends the alarm's PendingIntent, and Robolectric records the service
		// start without running it. The recorded intent is passed to onStartCommand by hand, with
		// start id 2 following the bind's 1.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
	}

	@Test
	public void callBeforeBinderIsScheduledWhenItArrivesAndFiresAsNotification() {
		long now = System.currentTimeMillis();
		NotificationHelper.scheduleNotification(3, 5, "Energy", "Your energy is full", 0);
		assertTrue(scheduled().isEmpty());
		bind();
		assertEquals(1, scheduled().size());
		ScheduledAlarm alarm = scheduled().get(0);
		// The delay argument is in minutes: 5 gives a trigger 300000 ms after now. The 5 s
		// tolerance absorbs the time between taking now and scheduling. An interval of 0 marks a
		// one-shot alarm.
		assertTrue(Math.abs(alarm.triggerAtTime - now - 5 * 60000L) < 5000);
		assertEquals(0, alarm.interval);

		fire(alarm);
		Notification n = shadowOf(nm).getNotification(3);
		assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", n.extras.getString(Notification.EXTRA_TEXT));
		// A channel id is required for notifications on Android O and later.
		assertEquals("x3dgame", n.getChannelId());
	}

	@Test
	public void repeatingUnscheduleOneOrAllAndInFrontRules() {
		bind();
		NotificationHelper.scheduleNotification(1, 1, "a", "every ten", 10);
		NotificationHelper.scheduleNotification(2, 2, "b", "once", 0);
		NotificationHelper.unscheduleNotification(1);
		assertEquals(1, scheduled().size());
		// The PendingIntent's request code carries the notification id, so the one alarm left
		// after unscheduling id 1 is id 2's.
		assertEquals(2, shadowOf(scheduled().get(0).operation).getRequestCode());
		NotificationHelper.unscheduleAllNotifications();
		assertTrue(scheduled().isEmpty());

		// repeating; while the named process is in front nothing is shown
		NotificationHelper.scheduleNotification(4, 1, "c", "every half hour", 30);
		long first = scheduled().get(0).triggerAtTime;
		ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(
				"com.obvifen.x3dgame", 1, null);
		front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(front));
		fire(scheduled().get(0));
		assertEquals(0, shadowOf(nm).size());
		// A repeating alarm moves on by its interval even when nothing was shown: 30 minutes puts
		// it 1800000 ms after the first trigger.
		assertEquals(first + 30 * 60000L, scheduled().get(0).triggerAtTime);
		// in the background it is, and readyForNotificationService clears what was shown
		front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		fire(scheduled().get(0));
		assertEquals(1, shadowOf(nm).size());
		// Every posted notification is cancelled, leaving none.
		NotificationHelper.readyForNotificationService();
		assertEquals(0, shadowOf(nm).size());
	}
}
