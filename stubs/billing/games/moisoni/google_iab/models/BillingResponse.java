// Stand-in for games.moisoni.google_iab.models.BillingResponse of the google-inapp-billing wrapper,
// which this machine's Maven registry does not serve. Billing needs Google Play, a service that
// can't be had here; see BillingConnector. The code uses Play's BillingResponseCode numbers.
package games.moisoni.google_iab.models;

public class BillingResponse {

    // BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
    public static final int BILLING_UNAVAILABLE = 3;

    private final int responseCode;
    private final String debugMessage;

    public BillingResponse(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
