// Stand-in for Crashlytics (com.crashlytics.android.core.CrashlyticsCore): keeps the logs and the user identifier.
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.List;

public class CrashlyticsCore {
    private static final CrashlyticsCore sInstance = new CrashlyticsCore();
    public final List<String> logs = new ArrayList<String>();
    public String userIdentifier;

    public static CrashlyticsCore getInstance() {
        return sInstance;
    }

    public void log(String msg) {
        logs.add(msg);
    }

    /**
     * Only records the line; Crashlytics' three-argument log also writes it to logcat.
     */
    public void log(int priority, String tag, String msg) {
        logs.add(priority + "/" + tag + ": " + msg);
    }

    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
