// Stand-in for games.moisoni.google_iab.models.PurchaseInfo of the google-inapp-billing wrapper,
// which this machine's Maven registry does not serve. Billing needs Google Play, a service that
// can't be had here; see BillingConnector. The app reads the receipt and its signature for its
// server check.
package games.moisoni.google_iab.models;

public class PurchaseInfo {

    private final String originalJson;
    private final String signature;

    public PurchaseInfo(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
