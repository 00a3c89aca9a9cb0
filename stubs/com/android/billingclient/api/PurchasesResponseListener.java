// Stand-in for the Play Billing library (com.android.billingclient.api): receives the owned purchases of a query.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
