/*
 * Schedules Android alarms that broadcast to NotificationReceiver with status, title, content, the
 * app's package name and an id as extras. init must run before any other call, because every
 * scheduling or clearing method uses the alarm and notification services it fetches from the host
 * activity. Each notification number maps to request code BASE_ID+num. Extras don't count when
 * PendingIntents are matched, so scheduling the same number again replaces its earlier alarm, and
 * clear(num) cancels it whatever strings it carried. The default strings fill in when a call
 * passes none.
 */
package com.tb.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tb.googleanalytics.R;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class NotificationScheduler extends Activity
{


	/**
	 * Offset added to a notification number to form the PendingIntent request code, e.g. number 2
	 * uses request code 4002.
	 */
	private final int BASE_ID = 4000;

	private NotificationManager nm;
	private AlarmManager am;
	private Activity mainActivity;
	private String packageToLaunch;
	
	//default strings;
	private String defaultStatus = "status";
	private String defaultTitle = "title";
	private String defaultContent = "content";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);
        
        init();
        // Schedules notification 0 for the current time with the default strings, so it is due as
        // soon as it is set.
        createNotification(0, Calendar.getInstance().getTimeInMillis());
        System.out.println("RAWR RAWR");
        
    }

    public void init()
    {
		try 
		{
			// The catch below also falls back to this activity if reading UnityPlayer's activity
			// throws.
			if (UnityPlayer.currentActivity != null) 
			{	
				mainActivity = UnityPlayer.currentActivity;
			}
			else
				mainActivity = this;
		} catch (Exception e) 
		{
			mainActivity = this;
		}
        
		// This package name is sent in the alarm_launch extra of every scheduled intent.
		packageToLaunch = mainActivity.getApplicationContext().getPackageName();
        am = (AlarmManager)mainActivity.getSystemService(ALARM_SERVICE);
		nm = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    public void setDefaultStrings(String status, String title, String content)
    {
    	defaultStatus = status;
    	defaultTitle = title;
    	defaultContent = content;
    }
    
    /**
     * Cancels only the pending alarm; a notification already on screen stays.
     */
    public void clear(int notificationNum)
    {
        am.cancel(createStandardIntent(notificationNum));
    }
    
    public void clearAll(boolean clearExistingNotifications)
    {
    	//clear the first 3 scheduled notifications
    	clearAll(3,  clearExistingNotifications);
    }
    
    /**
     * Cancels alarms for numbers 0 to notificationCount-1, so a count of zero or less cancels
     * none; cancelAll also removes this app's notifications already shown.
     */
    public void clearAll(int notificationCount,  boolean clearExistingNotifications)
    {
    	if(clearExistingNotifications)
    	{
    		nm.cancelAll();
    	}
    	for (int i = 0; i < notificationCount;i++) 
    	{
            am.cancel(createStandardIntent(i));
        }
    }
	
	public void createRepeatingNotification(int num, long millisToFire, long millisToRepeat)
	{
		PendingIntent receiver = createStandardIntent(num);
        
		// The first broadcast is at millisToFire, then one every millisToRepeat milliseconds.
		am.setRepeating(AlarmManager.RTC_WAKEUP, millisToFire, millisToRepeat, receiver);
	}
	
	public void createRepeatingNotification(int num,long millisToFire, long millisToRepeat, String status, String title, String content)
	{
		PendingIntent receiver = createIntent(num,title,status,content);
        
		am.setRepeating(AlarmManager.RTC_WAKEUP, millisToFire, millisToRepeat, receiver);
	}
	
	public void createNotification(int num, long millisToFire)
	{
		PendingIntent receiver = createStandardIntent(num);
        
		am.set(AlarmManager.RTC_WAKEUP,millisToFire, receiver);
	}
	
	public void createNotification(int num, long millisToFire, String status, String title, String content)
	{
		PendingIntent receiver = createIntent(num,title,status,content);
                                              
		am.set( AlarmManager.RTC_WAKEUP,millisToFire, receiver);
	}
	
	@Deprecated
	public void createNotification(int num, int dayOfWeek, int hourOfDay, int minute)
	{
		PendingIntent receiver = createStandardIntent(num);
        
		am.set( AlarmManager.RTC_WAKEUP,calcMillisTo(dayOfWeek, hourOfDay, minute), receiver);
	}
	
	@Deprecated
	public void createNotification(int num, int dayOfWeek, int hourOfDay, int minute, String status, String title, String content)
	{
		PendingIntent receiver = createIntent(num, title, status, content);
                                              	
		am.set( AlarmManager.RTC_WAKEUP,calcMillisTo(dayOfWeek, hourOfDay, minute), receiver);
	}
	
	/**
	 * Returns the wall-clock milliseconds of the given day, hour and minute. For example,
	 * dayOfWeek 8 gives 8 % 7 + SUNDAY = 2, which is MONDAY.
	 */
	long calcMillisTo(int dayOfWeek,int hourOfDay,int minute)
	{
		//Day of week is a value from 0 -> 6
		int calendarDayOfWeek = dayOfWeek % 7 + Calendar.SUNDAY;
		
		// Seconds, milliseconds and the week come from the current time. A time already past
		// this week moves to the next week.
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		cal.set(Calendar.DAY_OF_WEEK,calendarDayOfWeek);
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		if (cal.getTimeInMillis() < now)
			cal.add(Calendar.WEEK_OF_YEAR, 1);
		
		return cal.getTimeInMillis();
	}
	
	PendingIntent createIntent(int num,String title,String status,String content)
	{
		Intent intent = new Intent(mainActivity, NotificationReceiver.class);
		intent.putExtra("alarm_status", status);
		intent.putExtra("alarm_title", title);
		intent.putExtra("alarm_content", content);
		intent.putExtra("alarm_launch", packageToLaunch);
        intent.putExtra("alarm_id", num);
		// FLAG_UPDATE_CURRENT swaps the new extras into an existing PendingIntent with the same
		// request code instead of keeping the old strings.
		return PendingIntent.getBroadcast(mainActivity, BASE_ID+num, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	PendingIntent createStandardIntent(int num)
	{
		// Arguments go in createIntent's order: title before status.
		return createIntent(num,defaultTitle,defaultStatus,defaultContent);
	}
}
