// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): sign-in options and their scopes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(new Scope[] { new Scope("games") });

    private final Scope[] scopes;

    private GoogleSignInOptions(Scope[] scopes) {
        this.scopes = scopes;
    }

    public Scope[] getScopeArray() {
        return scopes.clone();
    }
}
