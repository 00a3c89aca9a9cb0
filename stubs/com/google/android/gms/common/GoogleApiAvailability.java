// Stand-in for Google Play services common (com.google.android.gms.common): availability check; services are always available here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class GoogleApiAvailability {
    private static final String TAG = "GoogleApiAvailability";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        Log.d(TAG, "isGooglePlayServicesAvailable " + ConnectionResult.SUCCESS);
        // The real method checks the services installed on the device.
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        // Any non-success code counts as resolvable here; the real method accepts only certain
        // codes.
        return errorCode != ConnectionResult.SUCCESS;
    }

    public AlertDialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        Log.d(TAG, "getErrorDialog " + errorCode + " request " + requestCode);
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setNeutralButton(android.R.string.ok, null)
                .create();
    }
}
