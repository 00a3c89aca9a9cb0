/*
 * Static pass-through that forwards activity setup, lifecycle, back-button and activity-result
 * callbacks to SDKBox, so the host activity can call it from its matching overrides.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;

import com.sdkbox.plugin.SDKBox;

public class SdkboxWrapper {
    public static void init(Activity activity) {
        SDKBox.init(activity);
    }

    public static void onStart() {
        SDKBox.onStart();
    }

    public static void onStop() {
        SDKBox.onStop();
    }

    public static void onResume() {
        SDKBox.onResume();
    }

    public static void onPause() {
        SDKBox.onPause();
    }

    public static void onBackPressed() {
        SDKBox.onBackPressed();
    }

    /**
     * Hands the request code, result code and intent to SDKBox unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKBox.onActivityResult(requestCode, resultCode, data);
    }
}
