/*
 * Static entry points that Unity calls by name to drive one shared NotificationScheduler. _init
 * must be called first, because it stores the Unity activity and creates the scheduler, and every
 * other method dereferences both fields. Each call is handed to the UI thread with runOnUiThread,
 * so the scheduler is only touched there. Calls made from one thread run in the order they were
 * made, so a schedule call made right after _init finds an initialised scheduler.
 */
package com.tb.notification;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class NotificationUnityPlugin extends UnityPlayerActivity
{

	/**
	 * Set only inside the runnable that _init posts, and null until that runnable has run.
	 */
	static NotificationScheduler schedulerInstance;
	static Activity unityActivity;
	
	public static void _init()
	{
		unityActivity = UnityPlayer.currentActivity;
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The scheduler is created with new rather than started as an activity, so init
				// takes its context from UnityPlayer.currentActivity.
				schedulerInstance = new NotificationScheduler();
				schedulerInstance.init();
			}
		});
	}
	
	public static void _setDefaultStrings(final String status, final String title, final String content)
	{
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				schedulerInstance.setDefaultStrings(status, title, content);
			}
		});
	}
	
	/**
	 * The arguments are final so the anonymous Runnable can capture them, and when called off the
	 * UI thread the work runs after this method returns.
	 */
	public static void _scheduleRepeatingNotification(final int num, final long millisToFire, final long millisToRepeat)
	{
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				schedulerInstance.createRepeatingNotification(num, millisToFire, millisToRepeat);
			}
		});
	}
	
	public static void _scheduleRepeatingNotification(final int num, final long millisToFire, final long millisToRepeat, final String status, final String title,  final String content)
	{
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				schedulerInstance.createRepeatingNotification(num, millisToFire, millisToRepeat, status, title, content);
			}
		});
	}
	
	public static void _scheduleNotification(final int num, final long millisToFire)
	{
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				schedulerInstance.createNotification(num, millisToFire);
			}
		});
	}
	
	public static void _scheduleNotification(final int num, final long millisToFire, final String status, final String title, final String content)
	{
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				schedulerInstance.createNotification(num, millisToFire, status, title, content);
			}
		});
	}
	
	public static void _scheduleNotification(final int num, final int dayOfWeek, final int hour, final int minute)
	{
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				schedulerInstance.createNotification(num, dayOfWeek, hour, minute);
			}
		});
	}
	
	public static void _scheduleNotification(final int num, final int dayOfWeek, final int hour, final int minute, final String status, final String title, final String content)
	{
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				schedulerInstance.createNotification(num, dayOfWeek, hour, minute, status, title, content);
			}
		});
	}
	
	public static void _clear(final int notificationNum)
	{
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				schedulerInstance.clear(notificationNum);
			}
		});
	}
	
	public static void _clearAll(final int notificationCount,  final boolean clearExistingNotifications)
	{
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				schedulerInstance.clearAll(notificationCount, clearExistingNotifications);
			}
		});
	}
	
	/**
	 * Cancels only numbers 0 to 2, like the scheduler's one-argument clearAll.
	 */
	public static void _clearAll(final boolean clearExistingNotifications)
	{
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				schedulerInstance.clearAll(clearExistingNotifications);
			}
		});
	}
  
}
