// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): reads the result intent of a sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            Log.d(GoogleSignIn.TAG, "getSignInResultFromIntent: no intent");
            return null;
        }
        // Success here depends on a plain account-name extra, which is also stored for later
        // silent sign-in; the real library reads its own result data.
        String name = data.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT);
        if (name != null) {
            GoogleSignIn.saveAccount(name);
            Log.d(GoogleSignIn.TAG, "getSignInResultFromIntent: signed in " + name);
            return new GoogleSignInResult(new GoogleSignInAccount(name), new Status(null));
        }
        String message = data.getStringExtra(GoogleSignIn.EXTRA_STATUS_MESSAGE);
        Log.d(GoogleSignIn.TAG, "getSignInResultFromIntent: failed " + message);
        return new GoogleSignInResult(null, new Status(message));
    }
}
