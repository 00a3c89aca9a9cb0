/*
 * Tests in-app billing through FWPurchaseGooglePlay's static calls against the test hooks of
 * BillingClient. `start` resets the fake catalogue and fills it with the given products, `arm`
 * sets the outcome of the next purchase flow, and `last` waits for the newest callback line. The
 * codes seen in the lines are 102 for init, 101 for product info, 100 for a purchase, 103 for a
 * consume and -1005 for a failed purchase, each followed by a space and a payload.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import jp.co.pelvimex.lib.FWPurchaseGooglePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * The prefix ends with a space so that the code and payload follow it directly; it is spelled
	 * as the code under test prints it.
	 */
	static final String CB = "FWPurchaseGooglePlay.onPuchaseCallback ";
	ActivityController<UnisonActivity> c;
	UnisonActivity a;

	void start(String... products) throws Exception {
		// The catalogue lives in static state, so it is reset to keep products from an earlier
		// test out of this one.
		BillingClient.resetForTest();
		for (String p : products)
			BillingClient.addProductForTest(new SkuDetails("{\"productId\":\"" + p + "\",\"title\":\"Gem\",\"price\":\"$1\",\"price_currency_code\":\"USD\"}"));
		c = UnisonHost.start(new Intent());
		a = c.get();
	}

	static void arm(String token, int state) throws Exception {
		// The purchase's JSON becomes the receipt in the callback; purchaseState is 0 for a
		// completed purchase, and one test uses 4 for a purchase that restore must skip.
		BillingClient.completeNextFlowForTest(new Purchase("{\"productId\":\"gem\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + "}", "sig"));
	}

	String last() {
		return UnisonHost.awaitLine(a, CB);
	}

	@Test
	public void initQueriesBuysAndConsumes() throws Exception {
		start("gem");
		FWPurchaseGooglePlay.staticInit();
		assertEquals(CB + "102 SUCCESS", last());
		// "other" is not in the catalogue, so the result has only entry "0"; entries are keyed by
		// their index as a string.
		FWPurchaseGooglePlay.staticRequestProductsInfo(new String[] {"gem", "other"});
		assertEquals(CB + "101 {\"0\":{\"sku\":\"gem\",\"title\":\"Gem\",\"price\":\"$1\",\"currency\":\"USD\"}}", last());
		arm("tok", 0);
		FWPurchaseGooglePlay.staticPurchaseProduct("gem");
		// The receipt is the purchase JSON escaped inside a string, and the transaction is the
		// purchase token.
		assertEquals(CB + "100 {\"receipt\":\"{\\\"productId\\\":\\\"gem\\\",\\\"purchaseToken\\\":\\\"tok\\\",\\\"purchaseState\\\":0}\","
				+ "\"signature\":\"sig\",\"transaction\":\"tok\",\"product_ids\":[\"gem\"]}", last());
		FWPurchaseGooglePlay.staticCommitTransaction("tok");
		assertEquals(CB + "103 SUCCESS", last());
		// Consuming a token that was already consumed reports FAILURE.
		FWPurchaseGooglePlay.staticCommitTransaction("tok");
		assertEquals(CB + "103 FAILURE", last());
		c.pause().stop().destroy();
	}

	@Test
	public void uncachedIdReloadsConsumableIdsThenBuys() throws Exception {
		start("unison_en_gem_100");
		FWPurchaseGooglePlay.staticInit();
		arm("tok", 0);
		// No product info was requested, yet the purchase succeeds; the single 101 line for this
		// id shows that it queried the product itself first.
		FWPurchaseGooglePlay.staticPurchaseProduct("unison_en_gem_100");
		assertTrue(last().startsWith(CB + "100 "));
		assertEquals(1, UnisonHost.lines(a, CB + "101 {\"0\":{\"sku\":\"unison_en_gem_100\"").size());
		c.pause().stop().destroy();
	}

	@Test
	public void failedPurchasesGiveUserCancelled() throws Exception {
		start("gem");
		// A purchase before init fails with an empty payload.
		FWPurchaseGooglePlay.staticPurchaseProduct("gem");
		assertEquals(CB + "-1005 ", last());
		FWPurchaseGooglePlay.staticInit();
		// An id missing from the catalogue fails the same way after init.
		FWPurchaseGooglePlay.staticPurchaseProduct("nothing");
		assertEquals(CB + "-1005 ", last());
		FWPurchaseGooglePlay.staticRequestProductsInfo(new String[] {"gem"});
		// No flow was armed for this purchase, so it fails, this time with the payload "1".
		FWPurchaseGooglePlay.staticPurchaseProduct("gem");
		assertEquals(CB + "-1005 1", last());
		c.pause().stop().destroy();
	}

	@Test
	public void restoreReportsPurchasedSkipsPendingAndReleaseStopsEntryPoints() throws Exception {
		start("gem");
		FWPurchaseGooglePlay.staticInit();
		FWPurchaseGooglePlay.staticRequestProductsInfo(new String[] {"gem"});
		arm("tok", 0);
		FWPurchaseGooglePlay.staticPurchaseProduct("gem");
		UnisonHost.settle(a);
		arm("wait", 4);
		// A purchase left in state 4 adds no new 100 line.
		FWPurchaseGooglePlay.staticPurchaseProduct("gem");
		assertEquals(1, UnisonHost.lines(a, CB + "100 ").size());
		// Clearing the recorded lines means that only restore's own lines are counted below.
		UnisonHost.record();
		FWPurchaseGooglePlay.staticRestoreTransactions();
		assertEquals(1, UnisonHost.lines(a, CB + "100 ").size());
		assertTrue(last().contains("\"transaction\":\"tok\""));
		c.pause().stop().destroy();
		FWPurchaseGooglePlay.staticInit();
		// After destroy, init logs an error under the tag "InAppBill" instead of calling back.
		assertEquals("In-app billing error: message handler is null. (FWPurchaseGooglePlay#staticInit",
				ShadowLog.getLogsForTag("InAppBill").get(0).msg);
	}
}
