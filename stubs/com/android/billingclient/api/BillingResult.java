// Stand-in for Play Billing's BillingResult (the code also names it api.d_2; one class under the
// readable name): b() is the response code.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }
}
