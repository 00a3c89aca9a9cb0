// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): records that the SDK was initialised.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static final String TAG = "Facebook";

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Log.d(TAG, "sdkInitialize " + context.getPackageName());
    }
}
