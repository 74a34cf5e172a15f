/*
 * Robolectric tests of the purchase screen and of premium status: how a subscription offer is
 * rendered and bought, what the screen shows without products or billing, and that a purchase
 * whose signature does not verify leaves ads on. Product lists, response codes and purchases are
 * set through a_2 before the screen starts. premiumScreen starts the screen and drains the looper
 * before the list or error is read.
 */
package com.dalneren.apps.flashtotorch;

import static com.dalneren.apps.flashtotorch.Harness.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.dalneren.apps.flashtotorch.classes.MyApplicationClass;
import com.dalneren.apps.flashtotorch.ui.MainActivity;
import com.dalneren.apps.flashtotorch.ui.PurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    @Before
    public void setUp() {
        newProcess();
    }

    /**
     * One yearly subscription with one offer of two pricing phases, over P1W and then P1Y; the
     * phases differ in their first field, 1 for the free phase and 0 for the paid one, and the
     * listing test expects the first to read "for 1 period" and the second to renew automatically.
     */
    private static ProductDetails premiumYearly() {
        ProductDetails.SubscriptionOfferDetails trialThenYearly = new ProductDetails.SubscriptionOfferDetails("offer-trial",
                Arrays.asList(new ProductDetails.PricingPhase(1, "P1W", "Free", 0, "EUR", 2),
                        new ProductDetails.PricingPhase(0, "P1Y", "€9.99", 9990000, "EUR", 1)));
        return new ProductDetails("premium_yearly", "subs", "Premium", "No ads",
                Collections.singletonList(trialThenYearly));
    }

    private static PurchaseActivity premiumScreen() {
        PurchaseActivity screen = startAnswered(PurchaseActivity.class).get();
        idle();
        return screen;
    }

    /**
     * Asserts that the error view is VISIBLE before returning its text, so a hidden error fails
     * even when the text matches.
     */
    private static String errorShown(PurchaseActivity screen) {
        TextView error = screen.findViewById(R.id.tV_purchaseError);
        assertEquals(View.VISIBLE, error.getVisibility());
        return error.getText().toString();
    }

    @Test
    public void theOfferIsListedFromItsPricingPhasesAndBuyStartsTheFlow() {
        a_2.setProducts(Collections.singletonList(premiumYearly()));
        PurchaseActivity screen = premiumScreen();
        RecyclerView list = screen.findViewById(R.id.rV_purchaseList);
        assertEquals(View.VISIBLE, list.getVisibility());
        // readme, header, product heading, offer
        assertEquals(4, list.getAdapter().getItemCount());
        // A RecyclerView creates view holders only during layout, so it is measured and laid out
        // at a fixed 1080 by 4000 before position 3, the offer, is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View offer = list.findViewHolderForAdapterPosition(3).itemView;
        // P1W reads as week and P1Y as year; the free phase adds "for 1 period" and the paid one
        // "renews automatically", joined by a newline.
        assertEquals("Free / week for 1 period\n€9.99 / year renews automatically",
                ((TextView) offer.findViewById(R.id.tV_purchaseItemOffer)).getText().toString());
        TextView buy = offer.findViewById(R.id.btn_purchaseItemBuy);
        assertEquals(screen.getString(R.string.btn_purchaseItemBuy), buy.getText().toString());

        buy.performClick();
        idle();
        // The first log line under the BillingClient tag names the product id and offer id passed
        // to the flow.
        assertEquals("launchBillingFlow premium_yearly offer-trial", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
    }

    @Test
    public void noProductsAndNoBillingShowTheirMessages() {
        PurchaseActivity screen = premiumScreen();
        // With no product list set, the default list error shows.
        assertEquals(app().getString(R.string.purchase_listError_default), errorShown(screen));

        // a dark toolbar under the overlay's white title; its Up arrow closes the screen, back to
        // the main screen that opened it
        Toolbar toolbar = screen.findViewById(R.id.a_toolbar);
        // Luminance under 0.2 checks the dark background; the Up arrow is the toolbar's
        // ImageButton child, clicked by walking the children.
        assertTrue(Color.luminance(((ColorDrawable) toolbar.getBackground()).getColor()) < 0.2f);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(screen.isFinishing());

        // A fresh process keeps the first screen's state from carrying over; response code 3 must
        // then show the noBilling message.
        newProcess();
        a_2.setProductResponseCode(3);
        assertEquals(app().getString(R.string.purchase_listError_noBilling), errorShown(premiumScreen()));
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyLeavesPremiumOffAndAdsOn() throws Exception {
        // A subscribed, acknowledged purchase of premium_yearly whose signature string does not
        // verify.
        a_2.setPurchases("subs", Collections.singletonList(new Purchase(
                "{\"productIds\":[\"premium_yearly\"],\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}",
                "c2lnbmF0dXJl")));
        torchService();
        MainActivity main = startAnswered(MainActivity.class).get();
        idle();
        // Premium stays false, the backup flag under KeyCodes.keyBm stays false, and the adView
        // fragment is still attached.
        assertFalse(MyApplicationClass.premium);
        assertFalse(prefs(R.string.sharedPreferences_backup).getBoolean(app.torch.KeyCodes.keyBm, false));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.adView));
    }
}
