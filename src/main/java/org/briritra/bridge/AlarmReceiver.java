/*
 * Turns a received broadcast into a system notification whose title and text come from the
 * intent's "title" and "action" extras and whose tap opens AppActivity. Errors while reading the
 * extras or posting the notification are caught and logged rather than thrown.
 */
package org.briritra.bridge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.teldania.api.R;

import org.cocos2dx.cpp.AppActivity;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("cocos2d-x","onReceive: cocos2d-x");
        try
        {
            // With no extras, b is null and the NullPointerException lands in the catch below, so
            // no notification is posted.
            Bundle b = intent.getExtras();
            String tittle = b.getString("title");
            String msg = b.getString("action");
            sendNotification(context, tittle, msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void sendNotification(Context context, String tittle, String msg)
    {
        Log.d("cocos2d-x","cocos2d-x sendNotification: ");

        try
        {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d("cocos2d-x","cocos2d-x sendNotification: "+nm);
            long when = System.currentTimeMillis();

            Intent intent = new Intent(context.getApplicationContext(), AppActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent for AppActivity, which is updated in place rather than created anew.
            PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(context.getApplicationContext())
                    .setContentTitle(tittle)
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setWhen(when)
                    .setContentIntent(pi)
                    .build();
            if(notification!=null)
            {
                // The fixed ID means each new notification replaces the one already shown instead
                // of stacking beside it.
                nm.notify(NOTIFICATION_ID, notification);
            }
            else
            {
                Log.d("cocos2d-x","cocos2d-x sendNotification: notification==null");
            }
        }
        catch (Exception e)
        {
            Log.e("cocos2d-x","cocos2d-x ERR: "+e.toString());
        }
    }
    /**
     * Constant ID shared by every notification this receiver posts.
     */
    static private final int NOTIFICATION_ID=186658993;
}
