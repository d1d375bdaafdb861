// Stand-in for games.moisoni.google_iab.BillingConnector of the google-inapp-billing wrapper,
// which this machine's Maven registry does not serve. It wraps Google Play Billing, a service
// that can't be had here, so this connector answers UNPAID: connect() reports the products the
// caller named as fetched and no purchased products, and every purchase()/subscribe() fails with
// a billing-unavailable error. Nothing in app code or settings can make it report a purchase.
// The one exception is for tests: a test class in this package (under src/test) may set
// testPurchase, and the next purchases then succeed with it. Listener callbacks come on the main
// thread, as the real library delivers them.
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.ProductInfo;
import games.moisoni.google_iab.models.PurchaseInfo;

public class BillingConnector {

    private static final String TAG = "BillingConnector";

    // Test-only: set from a test in this package, reset to null after it. Null means unpaid.
    static PurchaseInfo testPurchase;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> consumableIds = new ArrayList<>();
    private List<String> subscriptionIds = new ArrayList<>();
    private boolean shouldAutoAcknowledge;
    private boolean shouldAutoConsume;
    private boolean shouldEnableLogging;
    private BillingEventListener billingEventListener;

    // The licence key would check Play's signatures; there is no Play here to check against.
    public BillingConnector(Context context, String base64Key) {
    }

    public BillingConnector setConsumableIds(List<String> consumableIds) {
        this.consumableIds = consumableIds;
        return this;
    }

    public BillingConnector setSubscriptionIds(List<String> subscriptionIds) {
        this.subscriptionIds = subscriptionIds;
        return this;
    }

    public BillingConnector autoAcknowledge() {
        shouldAutoAcknowledge = true;
        return this;
    }

    public BillingConnector autoConsume() {
        shouldAutoConsume = true;
        return this;
    }

    public BillingConnector enableLogging() {
        shouldEnableLogging = true;
        return this;
    }

    public void setBillingEventListener(BillingEventListener billingEventListener) {
        this.billingEventListener = billingEventListener;
    }

    // The callers set the listener right after connect(), so the results are posted.
    public BillingConnector connect() {
        final List<ProductInfo> fetchedProducts = new ArrayList<>();
        for (String id : consumableIds) {
            fetchedProducts.add(new ProductInfo(id));
        }
        for (String id : subscriptionIds) {
            fetchedProducts.add(new ProductInfo(id));
        }
        handler.post(() -> {
            log("products fetched: " + fetchedProducts.size());
            if (billingEventListener == null) {
                return;
            }
            billingEventListener.onProductsFetched(fetchedProducts);
            if (!consumableIds.isEmpty()) {
                billingEventListener.onPurchasedProductsFetched(ProductType.INAPP, new ArrayList<>());
            }
            if (!subscriptionIds.isEmpty()) {
                billingEventListener.onPurchasedProductsFetched(ProductType.SUBS, new ArrayList<>());
            }
        });
        return this;
    }

    public void purchase(Activity activity, String productId) {
        buy(productId, consumableIds.contains(productId));
    }

    public void subscribe(Activity activity, String productId) {
        buy(productId, false);
    }

    private void buy(final String productId, final boolean consumable) {
        final PurchaseInfo purchase = testPurchase;
        handler.post(() -> {
            if (purchase == null) {
                log("purchase of " + productId + " failed: billing unavailable");
                if (billingEventListener != null) {
                    billingEventListener.onBillingError(this, new BillingResponse(
                            BillingResponse.BILLING_UNAVAILABLE, "Billing is not available"));
                }
                return;
            }
            log("purchased " + productId);
            if (billingEventListener == null) {
                return;
            }
            billingEventListener.onProductsPurchased(Collections.singletonList(purchase));
            // A consumable is consumed (which acknowledges it); anything else is acknowledged.
            if (consumable) {
                if (shouldAutoConsume) {
                    billingEventListener.onPurchaseConsumed(purchase);
                }
            } else if (shouldAutoAcknowledge) {
                billingEventListener.onPurchaseAcknowledged(purchase);
            }
        });
    }

    private void log(String message) {
        if (shouldEnableLogging) {
            Log.d(TAG, message);
        }
    }
}
