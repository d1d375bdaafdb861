/*
 * Drives the purchase screens end to end against the test server, with PaidBilling set to the
 * receipt Play would return, or to null for an unpaid purchase. Each test logs in, reads the
 * balance through the API, opens a screen and clicks a product card and then its purchase button
 * through buy(), and checks the account again through the API. The @After hook clears PaidBilling
 * so that no receipt carries into the next test.
 */
package com.zalrevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalrevo.app.R;
import com.zalrevo.app.WithServer;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.common.Dialog_Rating_New;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import games.moisoni.google_iab.PaidBilling;
import games.moisoni.google_iab.models.PurchaseInfo;

/** Buying coins and VIP through the billing stand-in, and call minutes with coins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends WithServer {
    /**
     * Balance read before the purchase, so assertions can compare it with the balance afterwards.
     */
    private int coins;

    @After
    public void unpaid() {
        // PaidBilling is static, so a receipt left here would be used by any later test that buys.
        PaidBilling.set(null);
    }

    private static UserInfo self() throws IOException {
        // Reads the session token from the "setting" preferences, or "" if none is stored.
        String token = ZalreVoApplication.getGlobalContext().getSharedPreferences("setting", 0).getString("token", "");
        // Calls the server synchronously, so the result is the server's own view of the account
        // rather than anything the screen shows.
        return ApiClient.getApiService().GetUserInfo(token).execute().body().data;
    }

    /** Opens the screen as the me page or the chat does, and once its products are there, clicks the purchase button. */
    private static <T extends Activity> T buy(Intent intent, Class<T> screen, int card, int purchase) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(ZalreVoApplication.getGlobalContext(), screen)).setup().get();
        // Clicking before the products load would have nothing selected to buy, so this waits
        // until the purchase button becomes clickable.
        waitFor(() -> activity.findViewById(purchase).isClickable());
        // The card selects which product the following purchase click buys.
        activity.findViewById(card).performClick();
        activity.findViewById(purchase).performClick();
        return activity;
    }

    /** A purchase as Play reports it: its receipt names the product. */
    private static PurchaseInfo paid(String productId) {
        // The purchase token is built from the product id, so receipts for different products
        // never share a token.
        return new PurchaseInfo("{\"orderId\":\"GPA.0001\",\"packageName\":\"com.zalrevo.app\",\"productId\":\"" + productId
                + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + productId + "\"}", "signature");
    }

    /** Amy buys the second coins pack, paid with this receipt (null: unpaid); `coins` keeps what she had. */
    private ActivityPayCoins buyCoinsAsAmy(PurchaseInfo receipt) throws IOException {
        logIn("amy@example.com", "amy-pass-1");
        coins = self().coins;
        PaidBilling.set(receipt);
        return buy(new Intent(), ActivityPayCoins.class, R.id.layout_coin_2, R.id.tv_purchase);
    }

    @Test
    public void anUnpaidPurchaseGrantsNothing() throws Exception {
        ActivityPayCoins pay = buyCoinsAsAmy(null);
        // Lets two seconds of main-looper time pass, so a purchase that was going to finish has
        // had time to do so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(pay.isFinishing());
        assertEquals(coins, self().coins);
    }

    @Test
    public void leavingTheShopUnpaidOffersTheRatingAwardWhosePromptSkipsAClosedScreen() throws Exception {
        Intent next = logIn("amy@example.com", "amy-pass-1");
        coins = self().coins;
        // The order matters: the shop is paused, main resumes on top of it, and only then is the
        // shop stopped and destroyed, as happens when leaving it with Back.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, next).setup();
        ActivityController<ActivityPayCoins> pay = Robolectric.buildActivity(ActivityPayCoins.class).setup();
        pay.pause();
        main.pause().resume(); // back on the main screen, the shop closes
        pay.stop().destroy();
        // Leaving the shop without paying leads to the Dialog_Model offer; its OK button claims
        // the award.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Model);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick(); // Apply
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thank you!"));
        assertTrue(self().coins > coins);

        // Main is destroyed before the store prompt is due, so the prompt, when it comes, finds
        // its screen closed.
        main.pause().stop().destroy(); // left before the store prompt
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds later, no rating dialog has appeared over the destroyed screen.
        assertFalse(ShadowDialog.getLatestDialog() instanceof Dialog_Rating_New);
    }

    @Test
    public void aPaidCoinsPackAddsItsCoins() throws Exception {
        // The pack is expected to add exactly 550 coins; for example, a balance of 100 becomes
        // 650.
        waitFor(buyCoinsAsAmy(paid("zalrevo_coins_550"))::isFinishing);
        assertEquals(coins + 550, self().coins);
    }

    @Test
    public void aReceiptOfAProductNotSoldIsRefused() throws Exception {
        // The receipt is well formed but names a product the app does not sell.
        ActivityPayCoins pay = buyCoinsAsAmy(paid("other_app_coins"));
        waitFor(() -> "The purchase could not be verified.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // The refused receipt changes nothing: the screen stays open and the balance is unchanged.
        assertEquals(coins, self().coins);
    }

    @Test
    public void theVipScreensPurchaseMakesTheUserVip() throws Exception {
        logIn("amy@example.com", "amy-pass-1");
        assertEquals(0, self().is_vip);
        PaidBilling.set(paid("zalrevo_vip_3m"));
        // The VIP screen is opened with a "topindex" extra, as it is elsewhere in the app, and its
        // second plan is bought.
        ActivityPayVIP vip = buy(new Intent().putExtra("topindex", 7), ActivityPayVIP.class, R.id.layout_vip_2, R.id.tv_purchase);
        waitFor(vip::isFinishing);
        assertEquals(1, self().is_vip);
    }

    @Test
    public void boughtCallMinutesShowOnTheChatPackageScreen() throws Exception {
        logIn("ben@example.com", "ben-pass-1");
        // Type 1 opens the exchange screen as the chat package screen, where coins buy call
        // minutes.
        Intent chatPackage = new Intent().putExtra("type", 1);
        ActivityExchangeByCoins exchange = buy(chatPackage, ActivityExchangeByCoins.class, R.id.layout_goods_1, R.id.tv_purchase_1);
        waitFor(exchange::isFinishing);
        // The first goods item gives 30 minutes, as the server reports them.
        assertEquals(30, self().package_mins_available);
        // A freshly opened screen reads the remaining minutes again, so the label reflects the
        // server's value.
        exchange = Robolectric.buildActivity(ActivityExchangeByCoins.class, chatPackage).setup().get();
        assertEquals("Time remaining: 30 mins", ((TextView) exchange.findViewById(R.id.tv_left)).getText().toString());
    }
}
