/*
 * Static bridge between native Cocos2d-x game code and Android services, built around the main
 * Activity stored by init. Work that shows dialogs or touches system UI is posted to the UI
 * thread. Results from the dialogs come back through the callOn methods, which post to the GL
 * thread before calling the native callbacks. The class also schedules and cancels local
 * notifications as AlarmManager broadcasts to NotificationReceiver, and relays GCM tokens and
 * foreground push messages. init must run before the methods that use sMainActivity.
 */
package jp.co.pelberix.pen;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;

import java.util.Calendar;

import org.cocos2dx.cpp.AppActivity;

public class PenHelper {
    /**
     * Set by init; every method that casts it expects an AppActivity.
     */
    static Activity sMainActivity;
    static String sPackageName;
    /**
     * Stays null if the package lookup in init fails.
     */
    static String sVersionString;
    private final static String ALARM_SERVICE = null;

    public static void init(Activity mainActivity) {
        sPackageName = mainActivity.getPackageName();
        sMainActivity = mainActivity;

        try {
            // Flags 0 ask only for basic package info, which includes versionName.
            PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(sPackageName, 0);
            sVersionString = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
    }

    public static void setUserId(String userId) {
        ((AppActivity) sMainActivity).setUserId(userId);
    }

    public static String getVersion() {
        return sVersionString;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static void openURL(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        sMainActivity.startActivity(i);
    }

    /**
     * The argument is used as a package name; any exception from the lookup, including
     * NameNotFoundException, yields false.
     */
    public static boolean isAppInstalled(String url) {

        boolean installed = false;
        try {
            sMainActivity.getPackageManager().getApplicationInfo(url, 0);
            installed = true;

        } catch (Exception e) {
            installed = false;
        }

        return installed;
    }

    public static void launchApplication(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Wrapping in a chooser lets the user pick the handling app; the chooser title is empty.
        sMainActivity.startActivity(Intent.createChooser(intent, ""));
    }

    public static String getAppScheme() {
        return "";
    }

    public static long getFreeDiskSpace(String folderPath) {
        StatFs stat = new StatFs(folderPath);
        long blockSize = stat.getBlockSize();
        long freeBlocks = stat.getAvailableBlocks();
        // Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes give
        // 4,096,000; both factors are long, so the product is computed in long.
        return freeBlocks * blockSize;
    }

    public static void copyToClipboard(final String copyText) {

        sMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int sdKVersion = Build.VERSION.SDK_INT;
                ClipboardManager cm = (ClipboardManager)sMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // ClipData and setPrimaryClip exist from Honeycomb on; older releases use the
                // plain setText call.
                if( sdKVersion >= Build.VERSION_CODES.HONEYCOMB ) {
                    ClipData cd = ClipData.newPlainText("dragon_shout",copyText);
                    cm.setPrimaryClip(cd);
                } else {
                    cm.setText(copyText);
                }
            }
        });
    }


    public static void showTimePicker(final int hourOfDay, final int minute){

        // Posted to the UI thread because showing a fragment changes the view hierarchy.
        sMainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TimePickerFragment fragment = TimePickerFragment.newInstance(hourOfDay, minute);
                fragment.show(sMainActivity.getFragmentManager(), "timePicker");
            }
        });

    }

    public static void showPicker(final String[] contents, final int index){

        sMainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PickerFragment fragment = PickerFragment.newInstance(contents, index);
                fragment.show(sMainActivity.getFragmentManager(), "Picker");
            }
        });

    }

    public static void showEditText(final String message, final int limit){

        sMainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                EditTextFragment fragment = EditTextFragment.newInstance(message, limit);
                fragment.show(sMainActivity.getFragmentManager(), "EditText");
            }
        });
    }

    /**
     * Reposts the chosen time to the GL thread before entering native code.
     */
    public static void callOnTimeSet(final int hourOfDay, final int minute) {
        ((AppActivity) sMainActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PenHelper.onTimeSet(hourOfDay, minute);
            }
        });

    }

    /**
     * PickerFragment calls this on OK and on cancel alike, so native code receives an index either
     * way.
     */
    public static void callOnPickerSelected(final int index) {
        ((AppActivity) sMainActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PenHelper.onPickerSelected(index);
            }
        });

    }

    public static void callOnEditTextFinished(final String text) {
        ((AppActivity) sMainActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PenHelper.onEditTextFinished(text);
            }
        });

    }

    /**
     * Implemented natively and reached only through the callOn wrappers above, inside GL-thread
     * runnables.
     */
    private static native void onTimeSet(int hourOfDay, int minute);
    private static native void onPickerSelected(int index);
    private static native void onEditTextFinished(String text);

    /**
     * ローカル通知を登録します。
     * @param content 通知本文
     * @param time 通知時刻(UNIX時間、秒)
     * @param requestCode 通知ID
     */
    public static void registerLocalNotification(final String content, final int time, final int requestCode){

        // アプリ名
        String appName = sMainActivity.getResources().getString(R.string.app_name);

        // 通知本文
        String contString = new String(content);

        // 通知を発行するReceiverを設定
        Intent intent = new Intent(sMainActivity.getApplicationContext(), NotificationReceiver.class);

        // 通知内容をExtrasにセット
        Bundle bundle = new Bundle();
        // These keys must match the ones NotificationReceiver reads; the app name serves as the
        // ticker text.
        bundle.putString("Content", contString);
        bundle.putInt("RequestCode", requestCode);
        bundle.putString("Ticker", appName);
        intent.putExtras(bundle);

        // The request code tells alarms apart; cancelLocalNotification rebuilds the same intent
        // and code to find this PendingIntent again.
        PendingIntent pIntent = PendingIntent.getBroadcast(sMainActivity, requestCode, intent, 0);

        // 通知設定時間を設定する
        Calendar c = Calendar.getInstance();
        // The offset is the target UNIX time minus the current seconds: with now at T seconds,
        // time T+60 adds 60 seconds, and a time already past gives a negative offset and a trigger
        // time in the past.
        c.setTimeInMillis(System.currentTimeMillis());

        // カレンダーに秒数を設定(何秒後にPendingIntentを投げるか)
        c.add(Calendar.SECOND, time - (int)(System.currentTimeMillis() / 1000));

        // カレンダーのインスタンスをAlarmManagerに設定
        AlarmManager am = (AlarmManager)sMainActivity.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; the broadcast is delivered once the device is awake after
        // the trigger time.
        am.set(AlarmManager.RTC,c.getTimeInMillis(), pIntent);

    }

    /**
     * ローカル通知をキャンセルします。
     * @param requestCode 通知予定時に設定したIDを指定します
     */
    public static void cancelLocalNotification(final int requestCode) {

        // Alarmの取得
        AlarmManager am = (AlarmManager)sMainActivity.getSystemService(Context.ALARM_SERVICE);

        // 通知を発行するReceiverを設定
        Intent intent = new Intent(sMainActivity.getApplicationContext(), NotificationReceiver.class);
        // Matches the registered PendingIntent because extras are ignored when intents are
        // compared; only the target component and request code must agree.
        PendingIntent pIntent = PendingIntent.getBroadcast(sMainActivity, requestCode, intent, 0);

        // PendingIntentのキャンセルと削除
        pIntent.cancel();
        // Removes the scheduled alarm; the cancel call above also invalidates the PendingIntent
        // itself.
        am.cancel(pIntent);
    }

    /**
     * ノーティフィケーションをすべて削除します。
     */
    public static void cancelAllNotification(){
        NotificationManager nmManager = (NotificationManager)sMainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, both local and GCM.
        nmManager.cancelAll();

    }

    public static void registerGCMToken() {
        // Token registration is started through AppActivity on the UI thread.
        sMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppActivity) sMainActivity).registerGCMTokenInService();
            }
        });
    }

    public static void callTetherGCMToken(final String token) {
        // If init has not stored an activity yet, the token is dropped.
        if (sMainActivity != null) {
            ((AppActivity) sMainActivity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    PenHelper.tetherGCMTokenToPlayerId(token);
                }
            });
        }
    }

    public static void callInGameNotification(final String message, final String type, final int leaderPenId) {
        ((AppActivity) sMainActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PenHelper.inGameNotification(message, type, leaderPenId);
            }
        });
    }

    private static native void tetherGCMTokenToPlayerId(String token);

    private static native void inGameNotification(String message, String type, int leaderPenId);

}
