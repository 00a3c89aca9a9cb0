// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): the client for sign-in, silent sign-in and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        Log.d(GoogleSignIn.TAG, "getSignInIntent");
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.loadAccount();
        if (account == null) {
            Log.d(GoogleSignIn.TAG, "silentSignIn failed: no account");
            // The real client fails with an ApiException carrying a sign-in-required status, so
            // code that checks the exception type acts differently with this stub.
            return Tasks.forException(new IllegalStateException("Sign-in required"));
        }
        Log.d(GoogleSignIn.TAG, "silentSignIn " + account.getDisplayName());
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.clearAccount();
        Log.d(GoogleSignIn.TAG, "signOut");
        return Tasks.forResult((Void) null);
    }
}
