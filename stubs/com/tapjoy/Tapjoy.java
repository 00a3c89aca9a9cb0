// Stand-in for the Tapjoy SDK (com.tapjoy.Tapjoy): a connection to the offer service that succeeds for any SDK key.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public final class Tapjoy {

    private static final String TAG = "Tapjoy";

    private static volatile boolean sConnected;
    private static volatile boolean sDebugEnabled;
    private static volatile String sUserId;

    private Tapjoy() {
    }

    public static void loadSharedLibrary() {
        Log.d(TAG, "loadSharedLibrary (no native library to load)");
    }

    /**
     * Any non-empty key succeeds here, and the listener is called before connect returns, whereas
     * the real SDK connects over the network and reports the result later.
     */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        if (sdkKey == null || sdkKey.isEmpty()) {
            Log.d(TAG, "connect failed: no sdk key");
            sConnected = false;
            if (listener != null) {
                listener.onConnectFailure();
            }
            return false;
        }
        Log.d(TAG, "connect " + sdkKey + " flags=" + connectFlags);
        sConnected = true;
        if (listener != null) {
            listener.onConnectSuccess();
        }
        return true;
    }

    public static void setDebugEnabled(boolean enable) {
        sDebugEnabled = enable;
        Log.d(TAG, "setDebugEnabled " + enable);
    }

    public static boolean isConnected() {
        return sConnected;
    }

    public static void setUserID(String userId) {
        sUserId = userId;
        Log.d(TAG, "setUserID " + userId);
    }
}
