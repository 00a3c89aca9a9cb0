// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): initialization that completes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    /**
     * Calls the listener at once on the calling thread; the real SDK calls it later, once its
     * adapters have started.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.d(TAG, "initialize " + context.getPackageName());
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus());
            Log.d(TAG, "initialization complete");
        }
    }
}
