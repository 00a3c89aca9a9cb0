/*
 * Connects Google Play Billing to a native engine. Static entry points post Messages to a shared
 * Handler, and its handleMessage calls the matching instance method on the thread that built the
 * object. Every outcome goes back as a type code plus a string through sendPurchaseCallback, which
 * hands onPuchaseCallback to the interface's GL-thread runner. start must run before init or any
 * query, because it builds the BillingClient that later calls dereference. A purchase first needs
 * its SkuDetails in _skuDetailsList, which asyncQuerySkuDetailsAndProceedPurchase fills; PURCHASED
 * results are sent as JSON and later consumed by token through commitTransaction.
 */
package jp.co.pelvimex.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FWPurchaseGooglePlay implements PurchasesUpdatedListener {

    private static final String LOG_CODE_IAB  = "InAppBill";

    /**
     * Type codes passed as the first argument of onPuchaseCallback. USER_CANCELLED is sent with an
     * empty value for a client that is not ready, for missing SkuDetails and for a failed SKU
     * query; onPurchasesUpdated sends it with the billing response code as text.
     */
    protected static final int USER_CANCELLED          = -1005;
    protected static final int TRANSACTION_PURCHASED   = 100;
    protected static final int GET_SKU_DETAILS         = 101;
    protected static final int SETUP_FINISHED          = 102;
    protected static final int COMMIT_TRANSACTION_FINISHED = 103;
    protected static final int DISCONNECTED            = 104;


    /**
     * Static, so the Handler of the most recently constructed instance receives every static call.
     * release sets it to null, after which the static methods only log an error and return.
     */
    protected static Handler _messageHandler;
    /**
     * Values of Message.what read by the Handler's switch; they are a separate numbering from the
     * callback type codes above.
     */
    protected static final int CALLFUNC_PURCHASEPRODUCT          = 0;
    protected static final int CALLFUNC_RESTORETRANSACTIONS      = 1;
    protected static final int CALLFUNC_COMMITTRANSACTIONS       = 2;
    protected static final int CALLFUNC_REQUESTPRODUCTSINFO      = 3;
    protected static final int CALLFUNC_INIT                     = 4;

    protected FWPurchaseGooglePlayInterface _purchaseGooglePlayInterface;

    protected Activity _activity;

    protected boolean _isDebugLog;
    protected boolean _isSetupDone;

    protected BillingClient _billingClient;

    /**
     * Product ids given to start; purchaseProduct queries details for all of them when the
     * requested id is not in _skuDetailsList.
     */
    protected static String[] _comsumeItemIds;

    /**
     * Last list returned with response OK by querySkuDetailsAsync. Each successful query replaces
     * it rather than merging, so getSkuDetails only sees ids from the latest one.
     */
    protected List<SkuDetails> _skuDetailsList;

   // native関数


    public native static void onPuchaseCallback(int type, String receipt);

    /**
     * The Handler is created here, so messages are processed on the calling thread's Looper;
     * construct this on a thread that has one, such as the UI thread.
     */
    public FWPurchaseGooglePlay(Activity activity, FWPurchaseGooglePlayInterface purchaseGooglePlayInterface)
    {
        this._isDebugLog    = false;
        this._isSetupDone   = false;
        this._activity      = activity;
        this._purchaseGooglePlayInterface     = purchaseGooglePlayInterface;
        createMessageHandler();
    }

    public void start(String[] consumeItemIds)
    {
        _comsumeItemIds = consumeItemIds;

        // The client is only built here; connecting happens later in init.
        _billingClient = BillingClient.newBuilder(this._activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    protected void createMessageHandler() {
        // The no-argument Handler constructor binds to the current thread's Looper, so every case
        // below runs on that thread.
        FWPurchaseGooglePlay.this._messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what)
                {
                    case CALLFUNC_PURCHASEPRODUCT:
                        logDebug("call function: purchaseProduct","handleMessage");
                        // true lets purchaseProduct reload SKU details once if the id is not
                        // cached yet.
                        purchaseProduct((String)msg.obj, true);
                        break;
                    case CALLFUNC_RESTORETRANSACTIONS:
                        logDebug("call function: restoreTransactions","handleMessage");
                        restoreTransactions();
                        break;
                    case CALLFUNC_COMMITTRANSACTIONS:
                        logDebug("call function: commitTransaction","handleMessage");
                        commitTransaction((String) msg.obj);
                        break;
                    case CALLFUNC_REQUESTPRODUCTSINFO:
                        logDebug("call function: requestProductsInfo","handleMessage");
                        requestProductsInfo((String[]) msg.obj);
                        break;
                    case CALLFUNC_INIT:
                        logDebug("call function: init","handleMessage");
                        init();
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Ends the billing connection and drops references, including the static handler, so static
     * calls made after this only log an error; start has to run again to get a new client.
     */
    public void release()
    {
        this._skuDetailsList = null;
        this._activity = null;
        this._purchaseGooglePlayInterface = null;
        this._messageHandler = null;
        this._isDebugLog = false;
        this._isSetupDone = false;

        if (_billingClient != null) {
            _billingClient.endConnection();
            _billingClient = null;
        }
    }

    /**
     * Returns at once after a successful setup. The connection result arrives asynchronously:
     * SETUP_FINISHED with "SUCCESS" or "FAILED", and DISCONNECTED if the service drops later,
     * which also clears _isSetupDone so the next init reconnects.
     */
    public void init() {

        if (_isSetupDone) {
            logDebug("setup is complete.", "init");
            return;
        }

        // If the client is already ready, no connection is started and no SETUP_FINISHED callback
        // is sent.
        if (_billingClient.isReady() == false){
            _billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    logDebug("call function: onBillingSetupFinished", "onBillingSetupFinished");
                    String message = "FAILED";
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        logDebug("onBillingSetupFinished: success.", "onBillingSetupFinished");
                        _isSetupDone = true;
                        message = "SUCCESS";
                    } else {
                        logError("onBillingSetupFinished: failed.", "onBillingSetupFinished");
                    }
                    sendPurchaseCallback(SETUP_FINISHED, message, "onBillingSetupFinished");
                }
                @Override
                public void onBillingServiceDisconnected() {
                    _isSetupDone = false;
                    sendPurchaseCallback(DISCONNECTED, "DISCONNECTED", "onBillingServiceDisconnected");
                }
            });
        }
    }

    /**
     * Re-sends the in-app purchases the store still reports. Each PURCHASED one reaches the engine
     * as TRANSACTION_PURCHASED, so an unconsumed purchase can be delivered more than once. The
     * result code is not checked here, and a null list only logs an error in prosessPurchases.
     */
    public void restoreTransactions() {
        _billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        prosessPurchases(purchases);
                    }
                }
        );
    }

    // トランザクションを承認する
    public void commitTransaction(final String transactionId) {

        // transactionId is the purchase token that prosessPurchases put under "transaction".
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(transactionId)
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                String message = "SUCCESS";
                // Any code other than OK is reported as "FAILURE"; the token itself is only
                // logged.
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    message = "FAILURE";
                }

                logDebug("consumption of purchased products: " + message + " | purchaseToken: " + purchaseToken, "consumeAsync");
                sendPurchaseCallback(COMMIT_TRANSACTION_FINISHED, message, "consumeAsync");
            }
        };

        _billingClient.consumeAsync(consumeParams, listener);
    }


    // 購入商品の処理
    public void prosessPurchases(List<Purchase> purchases) {
        // A null list gets only an error log, with no callback to the engine.
        if (purchases == null) {
            logError("purchase has not been completed.", "prosessPurchases");
            return;
        }

        for(Purchase purchase : purchases) {

            // Purchases in any state other than PURCHASED are skipped without a callback.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                // 完了していない課金はスキップ
                continue;
            }

            try {
                if (purchase != null){

                    String receipt = purchase.getOriginalJson();

                    // Payload example: {"receipt": original purchase JSON, "signature": ...,
                    // "transaction": purchase token, "product_ids": ["coin_100"]}. One
                    // TRANSACTION_PURCHASED callback is sent per completed purchase.
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("receipt", receipt);
                    jsonObj.put("signature", purchase.getSignature());
                    jsonObj.put("transaction", purchase.getPurchaseToken());
                    jsonObj.put("product_ids", new JSONArray(purchase.getSkus()));

                    // 課金処理をEngineに通知
                    sendPurchaseCallback(TRANSACTION_PURCHASED, jsonObj.toString(), "prosessPurchases");
                } else {
                    logError("purchase is null.", "prosessPurchases");
                    break;
                }

            } catch (Exception e) {
                // A JSON error for one purchase is logged, and the loop moves on to the next
                // purchase.
                logError(e.getMessage(), "prosessPurchases");
            }
        }
    }

    /**
     * The native callback runs on the engine's GL thread through the interface runner; method only
     * labels the debug log line.
     */
    private void sendPurchaseCallback(final int type, final String value, final String method){
        logDebug("call function: sendPurchaseCallback " + "## type: " + type + " | value: " + value, method);
        this._purchaseGooglePlayInterface.runGLThreadFromPurchaseGooglePlay(new Runnable() {
            @Override public void run() {
                onPuchaseCallback(type, value);
            }
        });
    }

    // 商品詳細を非同期で取ってくる
    public void asyncQuerySkuDetailsAndProceedPurchase(final String skuType, final List<String> skuList, final boolean isProceedPurchase, final String transactionId) {

        // The query runs only if the client is ready; otherwise startServiceConnectionIfNeeded has
        // already sent USER_CANCELLED.
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {

                if (_billingClient.isReady() == false) {
                    logError("BillingClient is not ready.", "asyncQuerySkuDetailsAndProceedPurchase");
                    sendPurchaseCallback(USER_CANCELLED, "", "asyncQuerySkuDetailsAndProceedPurchase");
                    return;
                }

                final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);

                _billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(final BillingResult result, List<SkuDetails> skuDetailsList) {

                        // A null result or list returns here with no callback, so a waiting
                        // purchase gets neither details nor USER_CANCELLED.
                        if (result == null) {
                            logError("billing result is null.", "onSkuDetailsResponse");
                            return;
                        }

                        if (skuDetailsList == null) {
                            logError("sku details list is null.", "onSkuDetailsResponse");
                            return;
                        }

                        int responseCode = result.getResponseCode();

                        // Only an OK response replaces the cache; on failure the earlier list
                        // stays.
                        if (responseCode == BillingResponseCode.OK) {
                            // skuDetailsListを保持する
                            _skuDetailsList = skuDetailsList;

                            if (_isDebugLog) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    logDebug("sku: " + skuDetails.getSku(), "onSkuDetailsResponse");
                                }
                            }
                        } else {
                            logError("failed to get SKU details. | responseCode: " + responseCode, "onSkuDetailsResponse");
                        }

                        // Sent for OK and failed responses alike, so the engine gets
                        // GET_SKU_DETAILS even when the list is empty.
                        callPuchaseProductsInfoCallback(skuDetailsList);

                        // Retries with isContinuation false, so a second miss reports
                        // USER_CANCELLED instead of starting another query.
                        if (isProceedPurchase) {
                            if (responseCode == BillingResponseCode.OK) {
                                purchaseProduct(transactionId, false);
                            } else {
                                sendPurchaseCallback(USER_CANCELLED, "", "purchaseProduct");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Does not connect. If the client is not ready, it reports USER_CANCELLED and drops the task,
     * so init must have connected first.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (_billingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
            return;
        }
        sendPurchaseCallback(USER_CANCELLED, "", "startServiceConnectionIfNeeded");
        logError("setup may not be complete.", "startServiceConnectionIfNeeded");
    }


    /**
     * Builds an object keyed by position. For example, two SKUs give
     * {"0":{"sku":...,"title":...,"price":...,"currency":...},"1":{...}}, and an empty list gives
     * {}. The price is the store's formatted string.
     */
    protected void callPuchaseProductsInfoCallback(List<SkuDetails> skuDetailsList)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            int i = 0;
            for(SkuDetails skuDetails : skuDetailsList) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("sku", skuDetails.getSku());
                jsonObj.put("title", skuDetails.getTitle());
                jsonObj.put("price", skuDetails.getPrice());
                jsonObj.put("currency", skuDetails.getPriceCurrencyCode());
                jsonObject.put(Integer.toString(i), jsonObj);
                i++;
            }

            sendPurchaseCallback(GET_SKU_DETAILS, jsonObject.toString(), "callPuchaseProductsInfoCallback");
        }
        catch (Exception e)
        {
            logError(e.getMessage(), "callPuchaseProductsInfoCallback");
        }
    }

    /**
     * isContinuation is true when called from the Handler and false when called after a details
     * reload.
     */
    public void purchaseProduct(final String itemId, final boolean isContinuation) {

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {

                if (_billingClient.isReady() == false) {
                    logError("BillingClient is not ready.", "purchaseProduct");
                    sendPurchaseCallback(USER_CANCELLED, "", "purchaseProduct");
                    return;
                }

                // Looks up the exact product id in the latest cached list.
                SkuDetails skuDetails = getSkuDetails(itemId);

                if (skuDetails == null) {
                    if (isContinuation) {
                        logDebug("start reloading skuDetails.", "purchaseProduct");

                        // Reloads the full list given to start, not just itemId, so the refreshed
                        // cache covers every listed id; this needs start to have run with a
                        // non-null array.
                        List<String> skuList = java.util.Arrays.asList(_comsumeItemIds);
                        asyncQuerySkuDetailsAndProceedPurchase(BillingClient.SkuType.INAPP, skuList, true, itemId);

                    } else {
                        logError("skuDetails not available. | itemId: " + itemId, "purchaseProduct");
                        sendPurchaseCallback(USER_CANCELLED, "", "purchaseProduct");
                    }
                    return;
                }

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // This code only reports whether the flow was launched, and neither branch sends a
                // callback; the purchase outcome arrives later in onPurchasesUpdated.
                int responseCode = _billingClient.launchBillingFlow(_activity, billingFlowParams).getResponseCode();
                if (responseCode == BillingResponseCode.OK) {
                    logDebug("successful purchase.", "purchaseProduct");
                } else {
                    logError("purchase may have failed.", "purchaseProduct");
                }
            }
        });
    }

    /**
     * Queries details without purchasing. The engine receives GET_SKU_DETAILS, and an OK list also
     * becomes the cache used by purchaseProduct.
     */
    private void requestProductsInfo(String[] productIds)
    {
        List<String> skuList = java.util.Arrays.asList(productIds);
        asyncQuerySkuDetailsAndProceedPurchase(BillingClient.SkuType.INAPP, skuList, false, "");
    }

    /**
     * Called by the BillingClient for launched flows. Every non-OK code, not only a user cancel,
     * is reported as USER_CANCELLED with the numeric code as text, e.g. "7".
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> purchases) {
        logDebug("call updated....", "onPurchasesUpdated");
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingResponseCode.OK) {
            logDebug("send purchases.", "onPurchasesUpdated");
            prosessPurchases(purchases);
        } else {
            logDebug("USER CANCELLED.", "onPurchasesUpdated");
            sendPurchaseCallback(USER_CANCELLED, String.valueOf(responseCode), "onPurchasesUpdated");
        }
    }


    /**
     * Returns null both when nothing has been loaded and when the id is absent; callers cannot
     * tell the two cases apart.
     */
    private SkuDetails getSkuDetails(String itemId) {
        if (_skuDetailsList == null) {
            logError("_skuDetailsList is null.", "getSkuDetails");
            return null;
        }
        for (SkuDetails skuDetails : _skuDetailsList) {
            if (skuDetails.getSku().equals(itemId)) {
                logDebug("get skuDetails: " + itemId, "getSkuDetails");
                return skuDetails;
            }
        }
        logError("not itemId: " + itemId, "getSkuDetails");
        return null;
    }

    // 購入
    public static void staticPurchaseProduct(String transactionId)
    {
        // Each static method checks the handler, which is null before construction and after
        // release, and otherwise only posts a Message; the work runs later on the handler's
        // thread.
        if (FWPurchaseGooglePlay._messageHandler == null) {
            Log.e(LOG_CODE_IAB, "In-app billing error: message handler is null. (FWPurchaseGooglePlay#staticPurchaseProduct");
            return;
        }

        Message msg = new Message();
        msg.what = CALLFUNC_PURCHASEPRODUCT;
        // The handler passes this value to purchaseProduct as the product id to buy.
        msg.obj = transactionId;
        FWPurchaseGooglePlay._messageHandler.sendMessage(msg);
    }

    public static void staticRestoreTransactions()
    {
        if (FWPurchaseGooglePlay._messageHandler == null) {
            Log.e(LOG_CODE_IAB, "In-app billing error: message handler is null. (FWPurchaseGooglePlay#staticRestoreTransactions");
            return;
        }

        Message msg = new Message();
        msg.what = CALLFUNC_RESTORETRANSACTIONS;
        FWPurchaseGooglePlay._messageHandler.sendMessage(msg);
    }

    // トランザクションを承認する
    public static void staticCommitTransaction(String transactionId)
    {
        if (FWPurchaseGooglePlay._messageHandler == null) {
            Log.e(LOG_CODE_IAB, "In-app billing error: message handler is null. (FWPurchaseGooglePlay#staticCommitTransaction");
            return;
        }

        Message msg = new Message();
        msg.what = CALLFUNC_COMMITTRANSACTIONS;
        // Purchase token to consume, as sent under "transaction".
        msg.obj = transactionId;

        FWPurchaseGooglePlay._messageHandler.sendMessage(msg);
    }


    // インアプリ購入 初期化
    public static void staticInit()
    {
        if (FWPurchaseGooglePlay._messageHandler == null) {
            Log.e(LOG_CODE_IAB, "In-app billing error: message handler is null. (FWPurchaseGooglePlay#staticInit");
            return;
        }

        Message msg = new Message();
        msg.what = CALLFUNC_INIT;
        FWPurchaseGooglePlay._messageHandler.sendMessage(msg);
    }

    public static void staticRequestProductsInfo(String[] productIds)
    {

        if (FWPurchaseGooglePlay._messageHandler == null) {
            Log.e(LOG_CODE_IAB, "In-app billing error: message handler is null. (FWPurchaseGooglePlay#staticRequestProductsInfo");
            return;
        }
        Message msg = new Message();
        msg.what = CALLFUNC_REQUESTPRODUCTSINFO;
        // The array is passed as is and wrapped with Arrays.asList on the handler thread.
        msg.obj = productIds;
        FWPurchaseGooglePlay._messageHandler.sendMessage(msg);
    }

    public void enableDebugLog(){
        this._isDebugLog = true;
        logDebug("enable debug log.", "enableDebugLog");
    }

    /**
     * Debug lines appear only after enableDebugLog has run; logError always writes.
     */
    private void logDebug(final String message, final String method){
        if (this._isDebugLog){
            Log.d(LOG_CODE_IAB, message + " (FWPurchaseGooglePlay#" + method + ")");
        }
    }

    private void logError(final String message, final String method){
        Log.e(LOG_CODE_IAB, "In-app billing error: " + message + " (FWPurchaseGooglePlay#" + method + ")");
    }
}
