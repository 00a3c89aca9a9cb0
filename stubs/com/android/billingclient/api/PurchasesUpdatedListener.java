// Stand-in for the Play Billing library (com.android.billingclient.api): told how a billing flow ended.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
