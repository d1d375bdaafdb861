// Stand-in for games.moisoni.google_iab.enums.ProductType of the google-inapp-billing wrapper,
// which this machine's Maven registry does not serve. Billing needs Google Play, a service that
// can't be had here; see BillingConnector.
package games.moisoni.google_iab.enums;

public enum ProductType {
    INAPP,
    SUBS
}
