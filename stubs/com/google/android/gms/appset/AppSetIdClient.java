// Stand-in for Google Play services app set ID (com.google.android.gms.appset): an app-scoped id kept in the app's SharedPreferences.
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class AppSetIdClient {
    private static final String TAG = "AppSet";
    private static final String PREFS = "com.google.android.gms.appset";
    private static final String KEY_ID = "app_set_id";

    private static Exception nextFailure;

    private final Context context;

    AppSetIdClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * The real client returns a task that may complete later and can give a developer-scoped id;
     * here the task is already complete and the scope is always the app.
     */
    public Task<AppSetIdInfo> getAppSetIdInfo() {
        String id;
        synchronized (AppSetIdClient.class) {
            if (nextFailure != null) {
                Exception e = nextFailure;
                nextFailure = null;
                Log.d(TAG, "getAppSetIdInfo failed: " + e.getMessage());
                return Tasks.forException(e);
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
                Log.d(TAG, "new app set id " + id);
            }
        }
        Log.d(TAG, "getAppSetIdInfo " + id + " scope " + AppSetIdInfo.SCOPE_APP);
        return Tasks.forResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
    }

    // Test hook: the next request fails with e, as when the service is unavailable.
    public static synchronized void failNextForTest(Exception e) {
        nextFailure = e;
    }
}
