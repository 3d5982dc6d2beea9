/*
 * Application subclass that builds one Google Analytics Tracker on first request and returns that
 * same instance afterwards; synchronized stops two concurrent first calls from making two
 * trackers.
 */
package org.cocos2dx.cpp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private static final String TRACKING_ID = "YOUR_TRACKING_ID";

    private Tracker mTracker;

    /**
     * このアプリのTrackerを返します。初回に作成します。
     */
    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
