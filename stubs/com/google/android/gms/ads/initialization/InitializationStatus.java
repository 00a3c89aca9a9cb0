// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.initialization): the result of initialization.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    public InitializationStatus() {
    }
}
