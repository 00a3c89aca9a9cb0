// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): a signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String displayName;

    public GoogleSignInAccount(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    // The account that the sign-in result carried.
    public String getEmail() {
        return displayName;
    }
}
