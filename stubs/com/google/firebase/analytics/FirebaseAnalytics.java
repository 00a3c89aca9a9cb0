// Stand-in for Firebase Analytics (com.google.firebase.analytics): writes every analytics call to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
            Log.d(TAG, "getInstance " + context.getPackageName());
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        // Any event name is accepted here; the real SDK drops events with invalid or reserved
        // names and uploads the rest.
        StringBuilder text = new StringBuilder("logEvent ").append(name).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<String>(params.keySet())) {
                text.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.d(TAG, text.append('}').toString());
    }

    public void setUserId(String id) {
        Log.d(TAG, "setUserId " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "setUserProperty " + name + "=" + value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = screenClassOverride;
        if (screenClass == null && activity != null) {
            screenClass = activity.getClass().getSimpleName();
        }
        Log.d(TAG, "setCurrentScreen " + screenName + " " + screenClass);
    }
}
