/*
 * The game's main activity: on creation it hands itself to PenHelper, and the static inBackGround
 * flag is false between onResume and onPause, so other code can tell whether it is in front. It
 * also forwards a user ID to PPLog and starts RegistrationIntentService for push registration.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import jp.co.pelberix.pen.PPLog;
import jp.co.pelberix.pen.PenHelper;
import jp.co.pelberix.pen.RegistrationIntentService;

public class AppActivity extends Cocos2dxActivity {

    // アプリがバックグラウンドにいるか (前面のActivityがなければtrue)
    public static boolean inBackGround = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PenHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackGround = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inBackGround = true;
    }

    public void setUserId(String userId) {
        PPLog.setUserIdentifier(userId);
    }

    public void registerGCMTokenInService() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
