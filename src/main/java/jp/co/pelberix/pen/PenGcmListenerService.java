/*
 * Handles incoming GCM push messages and chooses between a system notification and an in-game one.
 * While AppActivity.inBackGround is set, each known message type maps to a fixed notification id,
 * so a new message of that type replaces the previous one. Otherwise the text, type and leader pen
 * id go to native game code through PenHelper, which posts them to the GL thread.
 */
package jp.co.pelberix.pen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import org.cocos2dx.cpp.AppActivity;

public class PenGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String message;
        // Prefers the message key and falls back to default; if neither is present the text is
        // null.
        if (data.containsKey("message")) {
            message = data.getString("message");
        } else {
            message = data.getString("default");
        }
        String typeString = data.getString("type");
        if (AppActivity.inBackGround) {
            // Unknown or missing types stay at 0 and share that id; for example a chat message
            // gets 10000 and replaces any earlier chat notification.
            int requestCode = 0;
            if ("chat".equals(typeString)) {
                requestCode = 10000;
            } else if ("room_invitation".equals(typeString)) {
                requestCode = 10001;
            } else if ("activity".equals(typeString)) {
                requestCode = 10002;
            } else if ("team".equals(typeString)) {
                requestCode = 10003;
            }
            sendNotification(message, requestCode);
        } else {
            int leaderPenId = 0;
            if (data.containsKey("leader_pen_id")) {
                // The id arrives as a string, and a non-numeric value makes parseInt throw
                // NumberFormatException.
                leaderPenId = Integer.parseInt(data.getString("leader_pen_id"));
            }
            PenHelper.callInGameNotification(message, typeString, leaderPenId);
        }
    }

    private void sendNotification(String message, int requestCode) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once, and CLEAR_TOP closes activities
        // stacked above an existing AppActivity instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(requestCode, notificationBuilder.build());
    }
}
