/*
 * Posts a notification when a scheduled alarm broadcast arrives. The intent extras carry the
 * ticker, title, text, the package whose launcher activity opens on tap, and a numeric id. The
 * receiver looks up that package's launch intent and its "ic_notif" and "ic_notif_large"
 * drawables, builds the notification and shows it under id BASE_ID plus the alarm id.
 */
package com.tb.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver 
{
    /**
     * The same offset as the scheduler's, added to the alarm id for both the tap PendingIntent
     * request code and the notification id.
     */
    private static final int BASE_ID = 4000;
    private static final String TAG = "NotificationReceiver";
    
    NotificationManager nm;
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        try
        {
            //get Params from the Intent
            Bundle bundle = intent.getExtras();
            String statusMessage = bundle.getString("alarm_status"); 
            String title = bundle.getString("alarm_title");
            String content = bundle.getString("alarm_content");
            String packageName = bundle.getString("alarm_launch");
            int id = bundle.getInt("alarm_id");
        
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app is showing before posting, so only the newest
            // alarm's notification stays visible.
            nm.cancelAll();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
            // The request code keeps a separate tap PendingIntent for each alarm id.
            PendingIntent contentIntent = PendingIntent.getActivity(context,BASE_ID+id, launchIntent, 0);
            
            Resources res = context.getResources();
            Bitmap bm = BitmapFactory.decodeResource(res, res.getIdentifier("ic_notif_large", "drawable", packageName));
        
            Notification notif = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setTicker(statusMessage)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setVibrate(new long[] { 500, 200,200, 500})
                .setSmallIcon(res.getIdentifier("ic_notif", "drawable", packageName))
                .setLargeIcon(bm)
                .build();
        
            nm.notify(BASE_ID+id, notif);
        }
        catch(Exception e)
        {
            Log.e(TAG + " Error: ", "Try-Catch: "+e.getMessage());
        }
    }
}
