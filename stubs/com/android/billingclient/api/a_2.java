// Stand-in for the Play Billing client (obfuscated name kept as the code calls it). The real
// client needs the Play Store's billing service, which cannot be had here, so this one answers
// unpaid: connecting succeeds, features are supported, purchase queries return an empty mutable
// list, the product query returns an empty list, a billing flow ends with USER_CANCELED, in-app
// messages need no action (0) and acknowledging answers OK. Results arrive through the main
// looper. Only a test's own call may set products, purchases or the product query's code.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static List<ProductDetails> products = new ArrayList<>();
    private static final Map<String, List<Purchase>> purchases = new HashMap<>();
    private static int productResponseCode = OK;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final d.j_2 purchasesUpdatedListener;
    private boolean ready;

    /** For tests only: the products the Play Store would offer. */
    public static void setProducts(List<ProductDetails> offered) {
        products = new ArrayList<>(offered);
    }

    /** For tests only: the purchases the Play Store would report for a product type. */
    public static void setPurchases(String productType, List<Purchase> owned) {
        purchases.put(productType, new ArrayList<>(owned));
    }

    /** For tests only: the response code of the product query. */
    public static void setProductResponseCode(int code) {
        productResponseCode = code;
    }

    private a_2(d.j_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder f(Context context) {
        return new Builder();
    }

    public static class Builder {
        private d.j_2 listener;

        public Builder b() {
            return this;
        }

        public Builder c(d.j_2 listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play Billing throws when no listener is set or pending purchases are not enabled, but
         * this stub builds anyway.
         */
        public a_2 a() {
            return new a_2(listener);
        }
    }

    public boolean d() {
        return ready;
    }

    public void j(final d.e_2 listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.a(new BillingResult(OK));
            }
        });
    }

    public void b() {
        ready = false;
    }

    public BillingResult c(String feature) {
        return new BillingResult(OK);
    }

    /**
     * Queries answer OK even before j() or after b(), whereas Play Billing answers
     * SERVICE_DISCONNECTED then.
     */
    public void h(final d.k_2 params, final d.i_2 listener) {
        List<Purchase> owned = purchases.get(params.productType);
        final List<Purchase> result = owned == null ? new ArrayList<Purchase>() : new ArrayList<>(owned);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new BillingResult(OK), result);
            }
        });
    }

    public void g(g_2 params, final d.h_2 listener) {
        final List<ProductDetails> result = new ArrayList<>();
        for (g_2.b_2 wanted : params.products) {
            for (ProductDetails details : products) {
                if (details.c().equals(wanted.productId) && details.d().equals(wanted.productType)) result.add(details);
            }
        }
        final int code = productResponseCode;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new BillingResult(code), code == OK ? result : new ArrayList<ProductDetails>());
            }
        });
    }

    public void i(Activity activity, e_2 params, final d.f listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(OK);
            }
        });
    }

    public BillingResult e(Activity activity, c params) {
        for (c.b_2 product : params.products) {
            Log.i("BillingClient", "launchBillingFlow " + product.productDetails.c() + " " + product.offerToken);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.a(new BillingResult(USER_CANCELED), null);
            }
        });
        return new BillingResult(OK);
    }

    public void a(d.a_2 params, final d.b_2 listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new BillingResult(OK));
            }
        });
    }
}
