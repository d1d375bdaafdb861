// Stand-in for games.moisoni.google_iab.models.ProductInfo of the google-inapp-billing wrapper,
// which this machine's Maven registry does not serve. Billing needs Google Play, a service that
// can't be had here; see BillingConnector. It holds only the product id.
package games.moisoni.google_iab.models;

public class ProductInfo {

    private final String product;

    public ProductInfo(String product) {
        this.product = product;
    }

    public String getProduct() {
        return product;
    }
}
