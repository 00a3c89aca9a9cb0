// Stand-in for Google Play services common (com.google.android.gms.common): thrown when the services need a repair by the user.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode, String message) {
        super(message + " (" + errorCode + ")");
    }
}
