/*
 * Robolectric tests that drive the Unity plug-in's static entry points and check what the shadow
 * alarm and notification managers record. Each test starts the plug-in activity and calls _init
 * first. It then schedules alarms by num, finds each alarm by the request code 4000 plus num, and
 * fires it to read the notification posted under that same id. Firing needs the main looper idled
 * so the broadcast reaches the receiver before the notification is read. The last two tests call
 * the receiver and the scheduler activity directly instead of going through the plug-in.
 */
package com.tb.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.tb.googleanalytics.R;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationPluginTest
{
	/**
	 * The shadows of the system services record every alarm set and every notification posted, so
	 * the tests read these records and not a real device.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private Activity unity;

	@Before
	public void startUnity()
	{
		// setup runs the activity through create, start and resume; _init comes after it so the
		// scheduler takes this activity as its context, as the first test asserts.
		unity = Robolectric.buildActivity(NotificationUnityPlugin.class).setup().get();
		NotificationUnityPlugin._init();
	}

	/**
	 * Finds the alarm for a num by its request code, so num 2 matches 4002; it returns null once
	 * that alarm is cancelled or fired, which the clear tests rely on.
	 */
	private ScheduledAlarm alarm(int num)
	{
		for (ScheduledAlarm a : alarms.getScheduledAlarms())
			if (shadowOf(a.operation).getRequestCode() == 4000 + num)
				return a;
		return null;
	}

	private Intent extras(int num)
	{
		return shadowOf(alarm(num).operation).getSavedIntent();
	}

	private Notification fire(int num)
	{
		alarms.fireAlarm(alarm(num));
		// Idling the main looper delivers the fired broadcast, so the receiver has posted before
		// the lookup by the same 4000-plus-num id.
		shadowOf(Looper.getMainLooper()).idle();
		return shown.getNotification(4000 + num);
	}

	private static String text(Notification n)
	{
		// Joins ticker, title and text with "|" so one assertion checks all three strings.
		return n.tickerText + "|" + n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void initMakesTheSchedulerWithTheUnityActivity()
	{
		NotificationUnityPlugin._scheduleNotification(0, 1000L);
		assertSame(unity, shadowOf(alarm(0).operation).getSavedContext());
		assertEquals(app.getPackageName(), extras(0).getStringExtra("alarm_launch"));
	}

	@Test
	public void defaultStringsReachAlarmsSetAfterwards()
	{
		NotificationUnityPlugin._scheduleNotification(0, 1000L);
		// Alarm 0 keeps the built-in strings because an alarm's strings are fixed when it is set;
		// only alarm 1 gets the new defaults.
		NotificationUnityPlugin._setDefaultStrings("S", "T", "C");
		NotificationUnityPlugin._scheduleNotification(1, 1000L);
		assertEquals("status|title|content", text(fire(0)));
		assertEquals("S|T|C", text(fire(1)));
	}

	@Test
	public void oneShotAlarmCarriesItsStrings()
	{
		NotificationUnityPlugin._scheduleNotification(2, 5000L, "S", "T", "C");
		ScheduledAlarm a = alarm(2);
		assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
		assertEquals(5000L, a.getTriggerAtMs());
		// A zero interval marks a one-shot alarm.
		assertEquals(0L, a.getIntervalMs());
		assertEquals("S|T|C", text(fire(2)));
	}

	@Test
	public void repeatingAlarmsRepeat()
	{
		NotificationUnityPlugin._scheduleRepeatingNotification(0, 5000L, 60000L);
		NotificationUnityPlugin._scheduleRepeatingNotification(1, 6000L, 70000L, "S", "T", "C");
		assertEquals(60000L, alarm(0).getIntervalMs());
		assertEquals(70000L, alarm(1).getIntervalMs());
		assertEquals(6000L, alarm(1).getTriggerAtMs());
		assertEquals("T", extras(1).getStringExtra("alarm_title"));
	}

	@Test
	public void weekdayFormMapsZeroToSunday()
	{
		// Weekday 0 must land on a Sunday at 09:30.
		NotificationUnityPlugin._scheduleNotification(0, 0, 9, 30);
		NotificationUnityPlugin._scheduleNotification(1, 3, 18, 5, "S", "T", "C");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(alarm(0).getTriggerAtMs());
		assertEquals(Calendar.SUNDAY, cal.get(Calendar.DAY_OF_WEEK));
		assertEquals(9, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, cal.get(Calendar.MINUTE));
		assertEquals("S|T|C", text(fire(1)));
		long now = System.currentTimeMillis();
		// Midnight of today's weekday has already passed, so the trigger has to move to now or
		// later.
		NotificationUnityPlugin._scheduleNotification(2, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, 0, 0);
		assertTrue(alarm(2).getTriggerAtMs() >= now);
	}

	@Test
	public void reusingANumReplacesItsAlarmAndClearCancelsIt()
	{
		NotificationUnityPlugin._scheduleNotification(1, 1000L);
		NotificationUnityPlugin._scheduleNotification(1, 2000L, "S", "T", "C");
		NotificationUnityPlugin._scheduleNotification(2, 3000L);
		// Reusing num 1 replaces its alarm, so three calls leave two alarms, and the later trigger
		// time of 2000 wins.
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(2000L, alarm(1).getTriggerAtMs());
		NotificationUnityPlugin._clear(1);
		assertNull(alarm(1));
		assertNotNull(alarm(2));
	}

	@Test
	public void clearAllCancelsTheFirstNums()
	{
		for (int num = 0; num < 5; num++)
			NotificationUnityPlugin._scheduleNotification(num, 1000L, "S", "T", "C");
		fire(4);
		// Nums 0 to 2 are cancelled and num 4 has already fired, so only num 3 is left; false
		// leaves the shown notification in place.
		NotificationUnityPlugin._clearAll(3, false);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertNotNull(alarm(3));
		assertEquals(1, shown.size());
		NotificationUnityPlugin._scheduleNotification(2, 1000L);
		// The one-argument form cancels num 2 but keeps num 3, and true also removes the shown
		// notifications.
		NotificationUnityPlugin._clearAll(true);
		assertNull(alarm(2));
		assertNotNull(alarm(3));
		assertEquals(0, shown.size());
	}

	@Test
	public void firedAlarmShowsTheNotification()
	{
		NotificationUnityPlugin._scheduleNotification(1, 1000L);
		NotificationUnityPlugin._scheduleNotification(2, 1000L, "S", "T", "C");
		// After two alarms fire, only one notification is shown; the test then checks the second
		// one's strings, vibration pattern, auto-cancel flag, icons and tap target.
		fire(1);
		Notification n = fire(2);
		assertEquals(1, shown.size());
		assertEquals("S|T|C", text(n));
		assertArrayEquals(new long[] { 500, 200, 200, 500 }, n.vibrate);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(R.drawable.ic_notif, n.getSmallIcon().getResId());
		assertNotNull(n.getLargeIcon());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationUnityPlugin.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void badBroadcastShowsNothingAndLogs()
	{
		// An empty intent and an intent naming an unknown package each log one error under this
		// tag and post nothing.
		new NotificationReceiver().onReceive(app, new Intent());
		Intent noLauncher = new Intent().putExtra("alarm_launch", "no.such.app").putExtra("alarm_title", "T");
		new NotificationReceiver().onReceive(app, noLauncher);
		assertEquals(0, shown.size());
		assertEquals(2, ShadowLog.getLogsForTag("NotificationReceiver Error: ").size());
	}

	@Test
	public void schedulerStartedAsAnActivityFiresAlarmZero()
	{
		// With no current activity, the scheduler started as an activity adds one content view and
		// schedules alarm 0 against itself with the built-in strings.
		UnityPlayer.currentActivity = null;
		Activity scheduler = Robolectric.buildActivity(NotificationScheduler.class).setup().get();
		assertEquals(1, ((ViewGroup) scheduler.findViewById(android.R.id.content)).getChildCount());
		assertSame(scheduler, shadowOf(alarm(0).operation).getSavedContext());
		assertEquals("status|title|content", text(fire(0)));
	}
}
