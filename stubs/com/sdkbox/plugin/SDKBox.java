// Stand-in for the SDKBox plugin runtime (com.sdkbox.plugin.SDKBox): writes each lifecycle call to the log; no plugins consume the calls.
package com.sdkbox.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class SDKBox {

    private static final String TAG = "SDKBox";

    private SDKBox() {
    }

    public static void init(Activity activity) {
        Log.d(TAG, "init " + activity.getClass().getName());
    }

    public static void onStart() {
        Log.d(TAG, "onStart");
    }

    public static void onStop() {
        Log.d(TAG, "onStop");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    /** Returns whether a plugin handled the press; with no plugins, never. */
    public static boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");
        return false;
    }

    /** Returns whether a plugin handled the result; with no plugins, never. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        return false;
    }
}
