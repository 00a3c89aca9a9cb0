// Stand-in for the Play Billing library (com.android.billingclient.api): the outcome of a billing call, a response code and a debug message.
package com.android.billingclient.api;

/**
 * A billing call's outcome, a response code and debug message, built through newBuilder, whose
 * builder starts at the OK code.
 */
public class BillingResult {

    private final int mResponseCode;
    private final String mDebugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "BillingResult{" + mResponseCode + ", " + mDebugMessage + "}";
    }

    public static class Builder {
        private int mResponseCode = BillingClient.BillingResponseCode.OK;
        private String mDebugMessage = "";

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            mDebugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(mResponseCode, mDebugMessage);
        }
    }
}
