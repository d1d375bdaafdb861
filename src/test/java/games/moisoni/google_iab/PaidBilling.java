package games.moisoni.google_iab;

import games.moisoni.google_iab.models.PurchaseInfo;

/** Test-only switch of the billing stand-in: its next purchases succeed with this receipt; null: unpaid again. */
public final class PaidBilling {
    public static void set(PurchaseInfo purchase) {
        BillingConnector.testPurchase = purchase;
    }
}
