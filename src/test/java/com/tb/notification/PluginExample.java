/*
 * Runs the plug-in once from start to end: it schedules three alarms, fires the earliest one, and
 * prints what the shadow managers hold before and after clearing.
 */
package com.tb.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: does Unity's part and no more. The Unity activity runs, a game script calls the
 * plug-in, an alarm fires, and what is shown is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample
{
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void run()
	{
		Robolectric.buildActivity(NotificationUnityPlugin.class).setup();
		long now = System.currentTimeMillis();
		// _init follows the activity setup so the scheduler has an activity to bind to.
		NotificationUnityPlugin._init();
		NotificationUnityPlugin._setDefaultStrings("Come back!", "Daily reward", "Your reward is waiting");
		NotificationUnityPlugin._scheduleNotification(0, now + 60000);
		NotificationUnityPlugin._scheduleNotification(1, now + 1000, "Energy full!", "Energy", "Your energy is full, play again");
		NotificationUnityPlugin._scheduleRepeatingNotification(2, now + 3600000, AlarmManager.INTERVAL_DAY);
		// The earliest alarm is num 1 at now plus one second, so that is the alarm fired.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Idling runs the broadcast so the notification is posted before printing.
		shadowOf(Looper.getMainLooper()).idle();
		print();
		// true also removes the shown notification, so the second print lists only the alarms that
		// remain.
		NotificationUnityPlugin._clearAll(true);
		print();
	}

	private void print()
	{
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			System.out.println("shown: ticker=" + n.tickerText + " title=" + n.extras.getString(Notification.EXTRA_TITLE) + " text=" + n.extras.getString(Notification.EXTRA_TEXT));
		// Times print in whole seconds, so a one-day interval of 86400000 ms prints as 86400s; the
		// time left counts from the current clock, so it is slightly less than the scheduled
		// offset.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			System.out.println("alarm set: id=" + shadowOf(a.operation).getRequestCode() + " title=" + shadowOf(a.operation).getSavedIntent().getStringExtra("alarm_title") + " in " + (a.getTriggerAtMs() - System.currentTimeMillis()) / 1000 + "s, repeats every " + a.getIntervalMs() / 1000 + "s");
		System.out.println("--");
	}
}
