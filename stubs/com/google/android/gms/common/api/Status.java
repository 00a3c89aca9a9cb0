// Stand-in for Google Play services common API (com.google.android.gms.common.api): the status of a call.
package com.google.android.gms.common.api;

public final class Status {
    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
