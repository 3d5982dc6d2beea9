// Stand-in for Google Play's billing service (IInAppBillingService, API 3). It owns nothing at first,
// so it answers unpaid; only a test's own call to own() adds a purchase, which consumePurchase then forgets.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingService implements IInAppBillingService {
    private final Context mContext;
    private final Map<String, String> mOwned = new LinkedHashMap<String, String>(); // purchaseToken -> purchase data

    public PlayBillingService(Context context) {
        mContext = context;
    }

    /** A test's own purchase of productId: returns its purchase data. */
    public String own(String productId, String purchaseToken) {
        String purchaseData = String.format("{\"productId\":\"%s\",\"purchaseToken\":\"%s\"}", productId, purchaseToken);
        mOwned.put(purchaseToken, purchaseData);
        return purchaseData;
    }

    /**
     * Hex of the data's hashCode, whereas Google Play signs purchase data with the app's RSA key.
     */
    public static String sign(String purchaseData) {
        return Integer.toHexString(purchaseData.hashCode());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    /**
     * Always answers 0 and never reports the item as already owned, unlike Play.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent intent = new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, intent, 0));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? 0 : 8;
    }

    /**
     * Ignores type and continuationToken and omits INAPP_PURCHASE_ITEM_LIST, which Play also
     * returns.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> signatures = new ArrayList<String>();
        for (String purchaseData : mOwned.values()) {
            signatures.add(sign(purchaseData));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned.values()));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }
}
