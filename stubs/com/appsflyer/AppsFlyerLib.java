// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): writes each call to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";

    private static AppsFlyerLib sInstance;

    private String mDevKey;
    private String mCustomerUserId;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void setCustomerUserId(String id) {
        mCustomerUserId = id;
        Log.d(TAG, "setCustomerUserId " + id);
    }

    /**
     * Only stores the key: the listener and context are ignored, so no conversion data ever
     * reaches the listener, unlike the AppsFlyer SDK.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        Log.d(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        if (mDevKey == null) {
            Log.w(TAG, "start before init");
            return;
        }
        Log.d(TAG, "start " + mDevKey + " user=" + mCustomerUserId);
    }
}
