// Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity).
// It keeps the running activity for getContext(); with no GL renderer here, runOnGLThread runs at once.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(final Runnable runnable) {
        runnable.run();
    }
}
