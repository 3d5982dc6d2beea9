// Stand-in for Google Play's in-app billing interface (API 3, com.android.vending.billing.IInAppBillingService):
// the members BillingManager calls.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Unlike the generated AIDL interface, this one lacks getSkuDetails and does not extend
 * IInterface.
 */
public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
}
