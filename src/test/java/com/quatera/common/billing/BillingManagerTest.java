/*
 * Robolectric tests of BillingManager against PlayBillingService and a local VerificationServer.
 * Each test builds an AppActivity, a billing service that owns only what the test buys with own(),
 * and a manager pointed at the server's verify path with a session value. The server records each
 * request it receives. Tests drive buyItem, onResult, verifyItem and checkPurchasedItem, then read
 * the callback's recorded calls, the server's requests and what consumePurchase returns to see
 * which purchases were consumed.
 */
package com.quatera.common.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayBillingService;

import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import jp.co.pelberix.server.VerificationServer;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * Each callback appends one line here, so assertions compare the whole sequence through its
     * toString, as in "[onCancel, onSuccess gem_100,SUCCESS,true]".
     */
    private final List<String> calls = new ArrayList<String>();
    private final BillingCallback callback = new BillingCallback() {
        public void onGetItem(String productId) { calls.add("onGetItem " + productId); }
        public void onSuccess(String productId, String orderData, boolean duplicateFlag) { calls.add("onSuccess " + productId + "," + orderData + "," + duplicateFlag); }
        public void onFailure(String productId, int msgId) { calls.add("onFailure " + productId + "," + msgId); }
        public void onCheckItem(String productId) { calls.add("onCheckItem " + productId); }
        public void onCancel() { calls.add("onCancel"); }
        public void onRecover() { calls.add("onRecover"); }
    };

    private AppActivity activity;
    private PlayBillingService play;
    private VerificationServer server;
    private BillingManager manager;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        play = new PlayBillingService(activity);
        server = new VerificationServer();
        manager = new BillingManager(activity, play);
        // Verification goes to this server with session s3ss10n, which shows up as
        // "session=s3ss10n" in its recorded requests.
        manager.setUrl(server.url("/purchase/verify"), "s3ss10n");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void buyItemStartsTheBuyIntentOrFailsWithoutAService() {
        manager.buyItem("gem_100", callback);
        // A working service leads to an intent-sender launch carrying the billing request code
        // that onResult is later called with.
        assertEquals(BillingConfig.REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // With a null service, the only callback is onFailure with message id 1.
        new BillingManager(activity, null).buyItem("gem_100", callback);
        assertEquals("[onFailure gem_100,1]", calls.toString());
    }

    /**
     * Makes the service own productId under token and builds a result Intent holding the purchase
     * JSON and its signature under Play's extra names.
     */
    private Intent purchase(String productId, String token) {
        String purchaseData = play.own(productId, token);
        return new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData)
                .putExtra("INAPP_DATA_SIGNATURE", PlayBillingService.sign(purchaseData));
    }

    @Test
    public void onResultVerifiesAndConsumesAPurchaseOrReportsCancel() {
        manager.buyItem("gem_100", callback);
        // A cancelled result gives onCancel; only the later OK result reaches the server, as its
        // single recorded request shows.
        manager.onResult(BillingConfig.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        manager.onResult(BillingConfig.REQUEST_CODE, Activity.RESULT_OK, purchase("gem_100", "token-1"));

        assertEquals("[onCancel, onSuccess gem_100,SUCCESS,true]", calls.toString());
        String purchaseData = "{\"productId\":\"gem_100\",\"purchaseToken\":\"token-1\"}";
        // The server receives the session prefix, then the purchase JSON and its signature wrapped
        // as {"order":...,"signature":...}.
        assertEquals("[session=s3ss10n {\"order\":" + purchaseData + ",\"signature\":\"" + PlayBillingService.sign(purchaseData) + "\"}]",
                server.requests.toString());
        // 8 means the service no longer owns token-1, so the manager consumed it after verifying.
        assertEquals(8, play.consumePurchase(3, BillingConfig.PACKAGE_NAME, "token-1"));
    }

    @Test
    public void onResultFailsWhenTheServerDoesNotAnswer() throws Exception {
        // Binding port 0 and then closing it yields a local port with nothing listening, so the
        // verify request cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        manager.setUrl("http://127.0.0.1:" + closed.getLocalPort() + "/purchase/verify", "s3ss10n");
        manager.buyItem("gem_100", callback);
        manager.onResult(BillingConfig.REQUEST_CODE, Activity.RESULT_OK, purchase("gem_100", "token-1"));

        assertEquals("[onFailure gem_100," + BillingConfig.ERROR_VERIFY_FAILED + "]", calls.toString());
        // 0 means token-1 was still owned: a failed verification leaves the purchase unconsumed.
        assertEquals(0, play.consumePurchase(3, BillingConfig.PACKAGE_NAME, "token-1"));
    }

    @Test
    public void verifyItemSendsAnUnconsumedPurchaseOrSucceedsWithNone() {
        // Two owned purchases; verifyItem must pick only the gem_100 one.
        purchase("coin_10", "token-2");
        purchase("gem_100", "token-3");
        manager.verifyItem("gem_100", callback);
        // The second call finds no unconsumed gem_100 and succeeds with empty orderData, sending
        // nothing to the server.
        manager.verifyItem("gem_100", callback);

        assertEquals("[onSuccess gem_100,SUCCESS,true, onSuccess gem_100,,true]", calls.toString());
        assertEquals(1, server.requests.size());
        // coin_10 was not touched, so consuming token-2 here still succeeds with 0.
        assertEquals(0, play.consumePurchase(3, BillingConfig.PACKAGE_NAME, "token-2"));
    }

    @Test
    public void checkPurchasedItemReportsEachOwnedPurchase() {
        purchase("coin_10", "token-2");
        purchase("gem_100", "token-3");
        manager.checkPurchasedItem(callback);

        // Reported in the order the purchases were made, which the service's LinkedHashMap keeps.
        assertEquals("[onCheckItem coin_10, onCheckItem gem_100]", calls.toString());
    }

    @Test
    public void makeHashHashesThePathWithTheSalt() throws Exception {
        // Expected value: lowercase hex SHA-256 of the URL's path and query with
        // BillingConfig.SALT appended; scheme and host are left out of the hash.
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(("/purchase/verify?user=7" + BillingConfig.SALT).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps leading zeros, so each byte gives exactly two characters.
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), BillingConfig.makeHash("https://game.example/purchase/verify?user=7"));
    }
}
