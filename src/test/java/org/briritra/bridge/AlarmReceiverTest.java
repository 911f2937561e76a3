/*
 * Sends broadcasts straight to AlarmReceiver and checks the notification it posts. The "title" and
 * "action" extras become the notification's title and text, a tap opens the game activity, and the
 * small icon must be drawable. Each alarm idles the main looper so the receiver has run before the
 * checks.
 */
package org.briritra.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void alarm(Intent intent) {
        app.sendBroadcast(intent.setClass(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertNotification(String title, String text) {
        // Both alarms post under the same id, so the second replaces the first and only one
        // notification remains.
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getNotification(186658993);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // loadDrawable returns null when the icon's resource cannot be loaded.
        assertNotNull("the status bar can draw the small icon", notification.getSmallIcon().loadDrawable(app));
    }

    @Test
    public void alarmPostsAndReplacesItsNotification() {
        alarm(new Intent().putExtra("title", "午餐时间").putExtra("action", "顾客在等你"));
        assertNotification("午餐时间", "顾客在等你");
        alarm(new Intent().putExtra("title", "晚餐时间").putExtra("action", "餐厅开门了"));
        assertNotification("晚餐时间", "餐厅开门了");
    }

    @Test
    public void alarmWithoutExtrasPostsNothing() {
        // An intent with no extras must post nothing.
        alarm(new Intent());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
