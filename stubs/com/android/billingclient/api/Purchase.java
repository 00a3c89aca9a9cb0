// Stand-in for the Play Billing library (com.android.billingclient.api): a purchase, read from its JSON, with its signature.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    /** Value of "purchaseState" in the JSON for a purchase still waiting for payment. */
    private static final int JSON_STATE_PENDING = 4;

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    /**
     * Reads only "purchaseToken"; real Purchase reads "token" first and falls back to
     * "purchaseToken".
     */
    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<String>();
        JSONArray ids = mParsedJson.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (mParsedJson.has("productId")) {
            skus.add(mParsedJson.optString("productId"));
        }
        return skus;
    }

    public int getPurchaseState() {
        if (mParsedJson.optInt("purchaseState", 0) == JSON_STATE_PENDING) {
            return PurchaseState.PENDING;
        }
        return PurchaseState.PURCHASED;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
