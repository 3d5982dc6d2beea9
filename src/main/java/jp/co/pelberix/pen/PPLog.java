/*
 * Static logging bridge that forwards events to Partytrack payment tracking, Google Analytics
 * screen views and Crashlytics logs. Screen views require the application object to be an
 * AnalyticsApplication, reached through Cocos2dxActivity's context. The Crashlytics helpers take
 * raw bytes, decode them with the platform default charset and skip null or empty arrays.
 */
package jp.co.pelberix.pen;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.partytrack.sdk.Track;

import org.cocos2dx.cpp.AnalyticsApplication;
import org.cocos2dx.lib.Cocos2dxActivity;

public class PPLog {

    public static void d(final String message) {
    }

    public static void sendPartyTrackPurchaseLog(String appName, float price, String currency, int level) {
        Track.payment(appName, price, currency, level);
    }

    public static void sendScreen(String name) {

        d(name);

        // Get tracker.
        Tracker t = ((AnalyticsApplication) Cocos2dxActivity.getContext().getApplicationContext()).getTracker();

        // Set screen name.
        t.setScreenName(name);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void clsLog(byte [] bytes){
        if(bytes != null && bytes.length != 0){
            String log = new String(bytes);
            CrashlyticsCore.getInstance().log(log);
        }
    }

    /**
     * level and szTag go to Crashlytics unchanged alongside the decoded text.
     */
    public static void clsAndroidLog(int level, String szTag, byte [] bytes){
        if(bytes != null && bytes.length != 0){
            String log = new String(bytes);
            CrashlyticsCore.getInstance().log(level, szTag, log);
        }
    }

    public static void setUserIdentifier(String identifier) {
        CrashlyticsCore.getInstance().setUserIdentifier(identifier);
    }

}
