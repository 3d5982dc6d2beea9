/*
 * Drives Google Play in-app billing version 3 through IInAppBillingService. buyItem opens the
 * purchase screen, onResult takes its result, and each purchase found is checked for productId and
 * purchaseToken, posted with its signature to the server URL given by setUrl, and consumed once
 * the server replies. verifyItem and checkPurchasedItem page through owned but unconsumed
 * purchases, the first to resend one matching product, the second to report every product. Results
 * go to the BillingCallback from the latest public call, which each call stores in a shared field.
 */
package com.quatera.common.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {

    /**
     * Overwritten by every public entry point and read later by onResult and the server reply
     * handlers, so overlapping flows report to whichever callback was set last.
     */
    BillingCallback callback;
    Activity activity;
    /**
     * May be null; buyItem then reports code 1, and verifyItem and checkPurchasedItem do nothing.
     */
    IInAppBillingService billingService;
    String mUrlString;
    String mSession;
    HashMap<String, ProductInfo> skuDetails;

    public BillingManager(Activity activity, IInAppBillingService billingService) {
        this.activity = activity;
        this.billingService = billingService;
        skuDetails = new HashMap<String, ProductInfo>();
    }

    public void setUrl(String urlString, String session) {
        this.mUrlString = urlString;
        this.mSession = session;
    }

    /**
     * Success is never reported here; the purchase screen's result arrives through onResult, which
     * the activity must forward. Code 3 means the intent could not be sent, and 9999 covers any
     * other exception, such as a missing BUY_INTENT.
     */
    public void buyItem(String productID, BillingCallback callback) {
        this.callback = callback;
        try {
            if (billingService == null) {
                callback.onFailure(productID, 1);// billingProcessorに接続できない
                return;
            }
            // Response 0 means version 3 supports "inapp" purchases for this package.
            int response = billingService.isBillingSupported(3, BillingConfig.PACKAGE_NAME, "inapp");
            BillingConfig.debugLog("google play ...:" + response);

            if (response != 0) {
                BillingConfig.debugLog("v3 failure");
                callback.onFailure(productID, 2);// API バージョンが低い
            } else {
                // 購入フロー開始
                Bundle buyIntentBundle = billingService.getBuyIntent(3, BillingConfig.PACKAGE_NAME,
                        productID, "inapp", "buy="+productID);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                try {
                    // The three zeros pass no flag mask, flag values or extra flags; the result
                    // comes back under REQUEST_CODE.
                    activity.startIntentSenderForResult(
                            pendingIntent.getIntentSender(), BillingConfig.REQUEST_CODE,
                            new Intent(), 0, 0, 0);

                } catch (IntentSender.SendIntentException e) {
                    BillingConfig.debugLog(e.getMessage());
                    callback.onFailure(productID, 3);
                }
            }
        } catch (RemoteException e) {
            BillingConfig.debugLog("failure");
            callback.onFailure(productID, 4);// 購入処理で通信不良

        } catch (Exception e) {
            BillingConfig.debugLog("failure");
            callback.onFailure(productID, 9999);

        }
    }

    /**
     * Consumes one purchase by its token. Returns true on response 0; response 8 throws
     * BillingException, while any other code, a RemoteException or a runtime error is logged and
     * returns false.
     */
    private boolean consume(String productId, String purchaseToken,
                            boolean recoverFlag) throws BillingException {
        BillingConfig.debugLog("get item productId='" + productId + "'");
        boolean success = false;
        BillingConfig.debugLog("consume token='" + purchaseToken + "'");
        try {

            int response = billingService.consumePurchase(3,
                    BillingConfig.PACKAGE_NAME, purchaseToken);
            BillingConfig.debugLog("consume response=" + response);

            switch (response) {
                case 0:
                    BillingConfig.debugLog("consume complete=" + productId);
                    success = true;
                    break;
                case 8:
                    // 商品をまだ所有していなかった時のレスポンスコード
                    throw new BillingException();
                default:
                    throw new RuntimeException("consumePurchase失敗:response="
                            + response);
            }

        } catch (BillingException e) {
            BillingConfig.debugLog("consume failure with service exception item not owned");
            // This catch must stay ahead of the general Exception catch, which would otherwise
            // swallow the not-owned case and return false.
            throw e;
        } catch (RuntimeException e) {
            BillingConfig.debugLog("consume failure with service exception");
        } catch (Exception e) {
            BillingConfig.debugLog("consume failure");
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 購入カゴから指定商品の未消費分を探し、見つかればサーバ検証へ回す。
     * <p/>
     * 見つからなかった場合は onSuccess を呼ぶ。
     **/
    public void verifyItem(String productId, BillingCallback callback) {
        // Only the first owned purchase whose productId matches is resent for verification and
        // consumption, and the method then returns without calling onSuccess itself.
        this.callback = callback;
        BillingConfig.debugLog("verify item");

        if (billingService != null) {

            // Set when an exception escapes, such as a JSON parse error or a non-numeric response
            // code; no callback is then called from this method.
            boolean error = false;
            try {

                String continueToken = null;
                // Each getPurchases call takes the continuation token from the previous page, null
                // for the first page.
                do {

                    Bundle ownedItems = billingService
                            .getPurchases(3, BillingConfig.PACKAGE_NAME,
                                    "inapp", continueToken);
                    int response = getResponseCodeFromBundle(ownedItems);
                    // A nonzero response ends the search and reaches the onSuccess call below as
                    // if nothing matched.
                    if (response != 0) {
                        BillingConfig.debugLog("response code = " + response);
                        break;
                    }

                    ArrayList<String> ownedSkus = ownedItems
                            .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> ownedSignatures = ownedItems
                            .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    if (ownedSkus == null) {
                        BillingConfig.debugLog("inapp connect fail");
                        callback.onFailure(productId, BillingConfig.ERROR_VERIFY_FAILED);
                        break;
                    }

                    // The signature for a purchase sits at the same position in ownedSignatures as
                    // its data, so i must advance in step with the loop.
                    int i = 0;
                    for (String str : ownedSkus) {
                        boolean find;
                        try {
                            JSONObject json = new JSONObject(str);
                            find = productId.equals(json.getString("productId"));
                        } catch (JSONException e) {
                            BillingConfig.debugLog("json parse error");
                            throw new BillingException(e);
                        }
                        if (find) {
                            String sign = ownedSignatures.get(i);
                            // 購入カゴからまだ消費されていない1つを取得
                            verifyAndSendServerAndConsume(str, sign, false);
                            return;
                        }
                        i += 1;
                    }
                    continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                } while (continueToken != null);

            } catch (Exception e) {
                error = true;
            }
            if (error == false) {
                // Reached when no owned purchase matched: order data is empty and duplicateFlag is
                // true.
                callback.onSuccess(productId, "", true);
            }
        }
    }

    /**
     * 購入カゴの未消費を取得する
     **/
    public void checkPurchasedItem(BillingCallback callback) {
        // Reports every owned unconsumed purchase, of any product, through onCheckItem page by
        // page; nothing is verified or consumed here.
        this.callback = callback;
        BillingConfig.debugLog("check all consume items");

        if (billingService != null) {

            try {
                Bundle ownedItems;
                String continueToken = null;

                do {
                    ownedItems = billingService.getPurchases(3,
                            BillingConfig.PACKAGE_NAME, "inapp", continueToken);

                    int response = getResponseCodeFromBundle(ownedItems);

                    if (response != 0) {
                        BillingConfig.debugLog("response code = " + response);
                        break;
                    }

                    ArrayList<String> ownedSkus = ownedItems
                            .getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    ArrayList<String> ownedSignatures = ownedItems
                            .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    // A missing data list ends the scan without telling the callback.
                    if (ownedSkus == null) {
                        BillingConfig.debugLog("inapp connect fail");
                        break;
                    }
                    BillingConfig.debugLog(String.valueOf(ownedSkus.size()));

                    // 購入カゴの商品をコールバックへ通知する
                    for (String str : ownedSkus) {
                        try {
                            JSONObject json = new JSONObject(str);
                            // Called once per purchase, so two unconsumed purchases of one product
                            // give two calls.
                            callback.onCheckItem(json.getString("productId"));
                        } catch (JSONException e) {
                            BillingConfig.debugLog("json parse error");
                            // Ends the scan; items already reported stay reported, and the catch
                            // below only logs.
                            throw new BillingException(e);// ここでのエラーは致命的（判断がつかない）
                        }

                    }

                    continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                } while (continueToken != null);

            } catch (Exception e) {
                // The callback receives no failure for errors in this method.
                BillingConfig.debugLog(e.getMessage());
            }
            BillingConfig.debugLog("check all consume items... end");
        }
    }

    /**
     * Only resultCode is examined; any result other than RESULT_OK is reported as onCancel.
     */
    public void onResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode == Activity.RESULT_OK) {
            BillingConfig.debugLog("buy...scuccess");

            String purchaseData = intent
                    .getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = intent
                    .getStringExtra("INAPP_DATA_SIGNATURE");
            // The purchase is posted to the server and consumed within this call, before it
            // returns.
            verifyAndSendServerAndConsume(purchaseData, dataSignature, true);

        } else {
            BillingConfig.debugLog("cancel");
            callback.onCancel();
        }

    }

    /**
     * Returns false only when purchaseData fails to parse or lacks productId or purchaseToken, and
     * in that case no callback is called.
     */
    private boolean verifyAndSendServerAndConsume(String purchaseData,
                                                  String dataSignature, boolean recoverFlag) {
        boolean rt = false;

        BillingConfig.debugLog("JSON='" + purchaseData + "'");
        BillingConfig.debugLog("SIGN='" + dataSignature + "'");
        try {
            // verify
            try {
                JSONObject json = new JSONObject(purchaseData);
                json.getString("productId");
                json.getString("purchaseToken");

            } catch (JSONException e) {
                BillingConfig.debugLog("json parse error");
                throw new BillingException(e);// ここでのエラーは致命的
            }

            // サーバーに送る
            sendVerifyServer(purchaseData, dataSignature);

            rt = true;

        } catch (BillingException e) {
            rt = false;
        }
        return rt;

    }

    private void sendVerifyServer(final String purchaseData,
                                  String dataSignature) {

        // purchaseData is embedded as a raw JSON object and the signature as a string, e.g.
        // {"productId":"p1"} with signature "abc" gives
        // {"order":{"productId":"p1"},"signature":"abc"}.
        final String body = String.format("{\"%s\":%s,\"%s\":\"%s\"}", "order", purchaseData, "signature", dataSignature);
        BillingConfig.debugLog("send verify server:" + body);
        String tmpPID;
        String tmpToken;
        // On a parse failure both values become empty strings, which then go to consume and the
        // callbacks.
        try {
            JSONObject tmpJson = new JSONObject(purchaseData);
            tmpPID = tmpJson.getString("productId");
            tmpToken = tmpJson.getString("purchaseToken");
        } catch (JSONException e) {
            tmpPID = "";
            tmpToken = "";
            BillingConfig.debugLog("json parse error");
        }
        final String sPID = tmpPID;
        final String sToken = tmpToken;
        BillingHttpPostBase hpb = new BillingHttpPostBase(mSession) {

            @Override
            public void onSuccess(String data) {

                try {
                    // Consumption happens only after the server replied with 200 or 403;
                    // duplicateFlag then carries consume's result, true when consumed and false on
                    // other failures.
                    boolean result = consume(sPID, sToken, true);
                    callback.onSuccess(sPID, data, result);
                } catch (BillingException e) {
                    // Response 8, item not owned, is still reported as success with duplicateFlag
                    // true.
                    callback.onSuccess(sPID, data, true);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // サーバーへの送信に失敗
                // 上位レイヤーへ通知

                BillingConfig.debugLog("verify server connect failure:status="
                        + statusCode);
                // statusCode is ERROR_VERIFY_FAILED both when offline and when the post got no
                // usable reply.
                callback.onFailure(sPID, statusCode);

            }
        };

        // Synchronous, so the calling thread waits for the post and the handlers above run on it.
        hpb.connect(activity, mUrlString, true, body);
    }

    /**
     * Returns the response code stored in the bundle. Throws a
     * RuntimeException if the value is not a number.
     */
    private int getResponseCodeFromBundle(Bundle bundle) {
        // Callers' catch blocks turn the exception for a non-number into an end of their paging
        // loop.
        Object responseCode = bundle.get("RESPONSE_CODE");
        if (!(responseCode instanceof Number)) {
            throw new RuntimeException("Unexpected type for bundle response code: "
                    + responseCode.getClass().getName());
        }
        return ((Number) responseCode).intValue();
    }

    /**
     * verify失敗時のエラー 通信系エラー
     */
    private class BillingException extends Exception {
        private static final long serialVersionUID = 1L;

        /**
         * Thrown without a cause for consume response 8.
         */
        public BillingException() {
        }

        /**
         * Wraps a JSONException from parsing purchase data.
         */
        public BillingException(Exception e) {
            super(e);
        }
    }

}
