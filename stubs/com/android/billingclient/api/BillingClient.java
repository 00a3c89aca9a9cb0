// Stand-in for the Play Billing library (com.android.billingclient.api): a store that knows no products until a test adds one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Play Billing, nothing leaves the process. The store is static state shared by every
 * client and changed only through the test hooks, and each listener is called on the calling
 * thread before the method returns.
 */
public class BillingClient {

    private static final String TAG = "Billing";

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    // The store, shared by every client in the process. Guarded by sLock.
    private static final Object sLock = new Object();
    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<String, SkuDetails>();
    private static final List<Purchase> sOwned = new ArrayList<Purchase>();
    private static Purchase sArmedPurchase;

    private final PurchasesUpdatedListener mListener;
    private volatile boolean mConnected;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return mConnected;
    }

    /**
     * Always succeeds at once and never calls onBillingServiceDisconnected, whereas the real
     * client binds to the Play Store service and may report failure.
     */
    public void startConnection(BillingClientStateListener listener) {
        mConnected = true;
        Log.d(TAG, "startConnection -> " + BillingResponseCode.OK);
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, "connected"));
    }

    public void endConnection() {
        mConnected = false;
        Log.d(TAG, "endConnection");
    }

    /**
     * skuType is only logged: every owned purchase is returned whatever the type, unlike the real
     * per-type query.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<Purchase>();
        if (!mConnected) {
            Log.d(TAG, "queryPurchasesAsync " + skuType + " -> " + BillingResponseCode.SERVICE_DISCONNECTED);
            listener.onQueryPurchasesResponse(disconnected(), purchases);
            return;
        }
        synchronized (sLock) {
            purchases.addAll(sOwned);
        }
        Log.d(TAG, "queryPurchasesAsync " + skuType + " -> " + BillingResponseCode.OK + " " + purchases.size() + " owned");
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<String> skus = params.getSkusList();
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        if (!mConnected) {
            Log.d(TAG, "querySkuDetailsAsync " + params.getSkuType() + " " + skus + " -> " + BillingResponseCode.SERVICE_DISCONNECTED);
            listener.onSkuDetailsResponse(disconnected(), found);
            return;
        }
        synchronized (sLock) {
            for (String sku : skus) {
                SkuDetails details = sProducts.get(sku);
                if (details != null) {
                    found.add(details);
                }
            }
        }
        Log.d(TAG, "querySkuDetailsAsync " + params.getSkuType() + " " + skus + " -> " + BillingResponseCode.OK + " " + found.size() + " known");
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        if (!mConnected) {
            Log.d(TAG, "consumeAsync " + token + " -> " + BillingResponseCode.SERVICE_DISCONNECTED);
            listener.onConsumeResponse(disconnected(), token);
            return;
        }
        boolean removed = false;
        synchronized (sLock) {
            Iterator<Purchase> it = sOwned.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    removed = true;
                    break;
                }
            }
        }
        int code = removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        Log.d(TAG, "consumeAsync " + token + " -> " + code);
        listener.onConsumeResponse(result(code, removed ? "" : "no owned purchase has this token"), token);
    }

    /**
     * No purchase screen is shown. An armed purchase becomes owned and is reported at once;
     * otherwise USER_CANCELED is reported with a null list. Either way OK is returned.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        if (!mConnected) {
            Log.d(TAG, "launchBillingFlow " + sku + " -> " + BillingResponseCode.SERVICE_DISCONNECTED);
            return disconnected();
        }
        Purchase purchase;
        synchronized (sLock) {
            purchase = sArmedPurchase;
            sArmedPurchase = null;
            if (purchase != null) {
                sOwned.add(purchase);
            }
        }
        Log.d(TAG, "launchBillingFlow " + sku + " -> " + BillingResponseCode.OK);
        if (purchase != null) {
            List<Purchase> purchases = new ArrayList<Purchase>();
            purchases.add(purchase);
            Log.d(TAG, "onPurchasesUpdated " + BillingResponseCode.OK + " " + purchase.getPurchaseToken());
            if (mListener != null) {
                mListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            }
        } else {
            Log.d(TAG, "onPurchasesUpdated " + BillingResponseCode.USER_CANCELED);
            if (mListener != null) {
                mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "flow closed without a purchase"), null);
            }
        }
        return result(BillingResponseCode.OK, "");
    }

    // Test hooks: the only way to change what the store knows.

    /** Makes the store know this product; later queries for its sku return it. */
    public static void addProductForTest(SkuDetails details) {
        synchronized (sLock) {
            sProducts.put(details.getSku(), details);
        }
        Log.d(TAG, "addProductForTest " + details.getSku());
    }

    /** The next billing flow, from any client, completes with this purchase, which becomes owned. */
    public static void completeNextFlowForTest(Purchase purchase) {
        synchronized (sLock) {
            sArmedPurchase = purchase;
        }
        Log.d(TAG, "completeNextFlowForTest " + purchase.getPurchaseToken());
    }

    /** Forgets every product, owned purchase and the armed purchase. */
    public static void resetForTest() {
        synchronized (sLock) {
            sProducts.clear();
            sOwned.clear();
            sArmedPurchase = null;
        }
        Log.d(TAG, "resetForTest");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchasesEnabled;

        private Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchasesEnabled = true;
            return this;
        }

        /**
         * The real builder throws when no listener is set or pending purchases are not enabled;
         * this one accepts both.
         */
        public BillingClient build() {
            Log.d(TAG, "build pendingPurchases=" + mPendingPurchasesEnabled);
            return new BillingClient(mListener);
        }
    }
}
