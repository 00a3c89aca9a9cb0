// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): topic subscriptions in memory and a random token per process.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public final class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;
    private static String token;

    private final Set<String> topics = new TreeSet<String>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        Log.d(TAG, "subscribeToTopic " + topic + "; topics " + topics);
        return Tasks.forResult((Void) null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.d(TAG, "unsubscribeFromTopic " + topic + "; topics " + topics);
        return Tasks.forResult((Void) null);
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            if (token == null) {
                // The token is made anew in each process and never stored, whereas the real token
                // persists across app launches until it is reset.
                token = UUID.randomUUID().toString().replace("-", "");
            }
        }
        Log.d(TAG, "getToken " + token);
        return Tasks.forResult(token);
    }
}
