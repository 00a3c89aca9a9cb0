// Stand-in for the Play Billing library (com.android.billingclient.api): receives the outcome of consuming a purchase token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
