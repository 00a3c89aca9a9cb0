// Stand-in for Google Play services common (com.google.android.gms.common): connection result codes.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
