// Stand-in for Google Play services' InstanceID: an id kept for this install (in the app's
// preferences) and a token made from it and the sender id, so the same sender gets the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        String id = mPrefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPrefs.edit().putString("id", id).commit();
        }
        // The token is built locally; the real call asks the server for one.
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
