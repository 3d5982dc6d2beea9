/*
 * Fetches a GCM registration token on the IntentService worker thread and passes it to PenHelper,
 * which forwards it to native code on the GL thread. Any exception is swallowed, so on failure no
 * token is delivered.
 */
package jp.co.pelberix.pen;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(SENDER_ID,
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                PenHelper.callTetherGCMToken(token);
            }
        } catch (Exception e) {
        }
    }
}
