/*
 * Robolectric tests of local notifications, push-token registration and incoming push messages.
 * The activity is built through a controller so a test can pause it; pausing sets
 * AppActivity.inBackGround, which moves push handling from calling the game to posting a system
 * notification. Alarms and notifications are checked through Robolectric's shadow managers, and
 * calls into native code through ShadowPenHelper.calls.
 */
package jp.co.pelberix.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;

import jp.co.pelberix.natives.ShadowPenHelper;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        ShadowPenHelper.calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void localNotificationIsPostedWhenItsAlarmFiresAndCanBeCancelled() {
        // Time is in whole seconds since the epoch, one hour ahead; the alarm is then checked in
        // milliseconds, within one second of time times 1000.
        int time = (int) (System.currentTimeMillis() / 1000) + 3600;
        PenHelper.registerLocalNotification("Your pen is ready", time, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - time * 1000L) < 1000);

        // Firing the alarm sends its PendingIntent; idling lets the result post the notification
        // under the id passed in, 7.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getNotification(7);
        // The title is fixed as Pen and the message becomes the text.
        assertEquals("Pen", shadowOf(notification).getContentTitle());
        assertEquals("Your pen is ready", shadowOf(notification).getContentText());

        PenHelper.registerLocalNotification("later", time, 8);
        // Cancelling id 8 removes the alarm scheduled for it, leaving none pending.
        PenHelper.cancelLocalNotification(8);
        assertNull(alarms.peekNextScheduledAlarm());

        PenHelper.cancelAllNotification();
        // Also removes notification 7, which was already posted.
        assertEquals(0, notifications.size());
    }

    @Test
    public void gcmTokenReachesTheGame() throws Exception {
        PenHelper.registerGCMToken();
        // registerGCMToken starts RegistrationIntentService, which the test then runs by hand.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        // Asks InstanceID with the same sender id and scope, so this token matches the one the
        // service passed to tetherGCMTokenToPlayerId.
        String token = InstanceID.getInstance(activity).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        assertEquals("[tetherGCMTokenToPlayerId " + token + "]", ShadowPenHelper.calls.toString());
    }

    /**
     * Builds a push intent from key/value pairs and delivers it to PenGcmListenerService; extras
     * must come in pairs, or extras[i + 1] runs past the end.
     */
    private void receive(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(PenGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageGoesToTheGameInFrontAndToANotificationBehind() {
        receive("message", "hi", "type", "chat", "leader_pen_id", "42");
        // In front, message, type and leader_pen_id go to the game in one call.
        assertEquals("[inGameNotification hi,chat,42]", ShadowPenHelper.calls.toString());

        // Pausing sets inBackGround, so the same message becomes a system notification, here under
        // id 10000 for type chat.
        controller.pause();
        receive("message", "hi", "type", "chat");
        assertEquals("hi", shadowOf(notifications.getNotification(10000)).getContentText());
    }

    @Test
    public void backgroundNotificationIdFollowsTypeAndTextFallsBackToDefault() {
        controller.pause();
        // With no message extra, the default extra supplies the text, and type team gives id
        // 10003.
        receive("default", "joined", "type", "team");
        assertEquals("joined", shadowOf(notifications.getNotification(10003)).getContentText());
    }
}
