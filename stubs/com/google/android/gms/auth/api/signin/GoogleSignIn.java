// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): a sign-in service keeping the account in the app's SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn {
    static final String TAG = "GoogleSignIn";
    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_STATUS_MESSAGE = "status_message";
    private static final String PREFS = "com.google.android.gms.signin";
    private static final String KEY_ACCOUNT = "account";

    // The application context of the last caller; the result intent comes without one.
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        remember(context);
        GoogleSignInAccount account = loadAccount();
        Log.d(TAG, "getLastSignedInAccount " + (account == null ? "none" : account.getDisplayName()));
        return account;
    }

    /**
     * Any non-null account counts as granted here, whatever scopes are asked for, whereas the real
     * method checks the scopes the account was granted.
     */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        boolean granted = account != null;
        Log.d(TAG, "hasPermissions " + Arrays.toString(scopes) + " " + granted);
        return granted;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        remember(activity);
        return new GoogleSignInClient();
    }

    private static synchronized void remember(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /**
     * Until getClient or getLastSignedInAccount has supplied a context, loads give null and saves
     * and clears are dropped; the real library has no such order of calls.
     */
    private static synchronized SharedPreferences prefs() {
        if (appContext == null) {
            Log.w(TAG, "no context yet: call getClient or getLastSignedInAccount first");
            return null;
        }
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static GoogleSignInAccount loadAccount() {
        SharedPreferences prefs = prefs();
        String name = prefs == null ? null : prefs.getString(KEY_ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    static void saveAccount(String name) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_ACCOUNT, name).commit();
        }
    }

    static void clearAccount() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(KEY_ACCOUNT).commit();
        }
    }
}
