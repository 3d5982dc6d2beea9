/*
 * Turns the alarm broadcast scheduled by PenHelper.registerLocalNotification into a system
 * notification that reopens AppActivity when tapped. The Content, Ticker and RequestCode extras
 * written there are read back here. The request code serves both as the PendingIntent request code
 * and as the notification id, so a later notification with the same code replaces the visible one.
 */
package jp.co.pelberix.pen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import org.cocos2dx.cpp.AppActivity;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String contString = bundle.getString("Content");
        String tickerText = bundle.getString("Ticker");
        // Falls back to 0 when the extra is absent, so such notifications all share id 0.
        int requestCode = bundle.getInt("RequestCode",0);

        // 新しくIntentを作成
        Intent mainIntent = new Intent(context,AppActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context,requestCode,mainIntent,0);

        // Builderを作成
        NotificationCompat.Builder bBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setTicker(tickerText)
                        .setContentText(contString)
                        .setSmallIcon(R.drawable.icon)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(pIntent);

        // Notificationの作成
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(requestCode, bBuilder.build());
    }
}
