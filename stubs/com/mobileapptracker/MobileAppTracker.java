// Stand-in for the MobileAppTracker attribution SDK (com.mobileapptracker.MobileAppTracker): writes each measurement to the log.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {

    private static final String TAG = "MobileAppTracker";

    private static MobileAppTracker sInstance;

    private final String mAdvertiserId;

    private MobileAppTracker(String advertiserId) {
        mAdvertiserId = advertiserId;
    }

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        sInstance = new MobileAppTracker(advertiserId);
        Log.d(TAG, "init " + advertiserId + " " + conversionKey);
    }

    /** The tracker made by the last init, or null before init. */
    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
        Log.d(TAG, "setGoogleAdvertisingId " + adId + " " + isLATEnabled);
    }

    public void setAndroidId(String androidId) {
        Log.d(TAG, "setAndroidId " + androidId);
    }

    public void setReferralSources(Activity activity) {
        Log.d(TAG, "setReferralSources " + activity.getCallingPackage());
    }

    /**
     * Nothing reaches the attribution service here, so no session or action is recorded anywhere
     * but the log.
     */
    public void measureSession() {
        Log.d(TAG, "measureSession " + mAdvertiserId);
    }

    public void measureAction(String eventName) {
        Log.d(TAG, "measureAction " + eventName);
    }

    public void measureAction(String eventName, double revenue, String currency) {
        Log.d(TAG, "measureAction " + eventName + " " + revenue + " " + currency);
    }

    public void measureAction(String eventName, double revenue, String currency, String refId) {
        Log.d(TAG, "measureAction " + eventName + " " + revenue + " " + currency + " " + refId);
    }
}
