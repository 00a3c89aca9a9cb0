// Stand-in for Google Play services common (com.google.android.gms.common): thrown when the services are missing.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
