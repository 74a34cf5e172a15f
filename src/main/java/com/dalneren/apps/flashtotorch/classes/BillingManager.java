/*
 * Wraps a client from the com.android.billingclient library for one Activity and passes only
 * signature-checked purchases to a PurchasesListener. Each public operation hands a Runnable to
 * runWhenConnected, which creates the client if needed, calls j(...) when the client's d() check
 * fails, and runs the Runnable on the UI thread once the callback reports code 0. Purchase lists
 * from queryPurchases and from the a(BillingResult, List) callback both go through
 * handlePurchases. That method checks each purchase against an RSA public key rebuilt at runtime
 * and collects the ones that pass in verifiedPurchases. The listener then receives that list on
 * the UI thread.
 */
package com.dalneren.apps.flashtotorch.classes;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.g_2;

import billing.ProductQueryListener;
import d.i_2;
import d.j_2;
import d.k_2;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BillingManager implements j_2 {
    /**
     * Built in the constructor and rebuilt by runWhenConnected after disconnect sets it to null.
     */
    private com.android.billingclient.api.a_2 billingClient;
    private final Activity activity;
    private final PurchasesListener listener;
    /**
     * The same list object is reused and handed to the listener: onPurchasesQueried clears it
     * before a query result, but the a(...) callback path only appends.
     */
    private final List verifiedPurchases = new ArrayList<>();
    private int responseCode = unsetResponseCode;
    public static int unsetResponseCode = -1;

    /**
     * A one-element unmodifiable list holding an entry built with the id premium_yearly and the
     * type subs.
     */
    public static List subscriptionProducts = Collections.unmodifiableList(Arrays.asList(
             // Single premium content
            g_2.b_2.a()
                    .b("premium_yearly")
                    .c("subs")
                    .a()
    ));

    /**
     * First half of a Base64 text; verifyPurchase appends the second half, decodes it and XORs the
     * bytes with a repeating pattern to rebuild the key text.
     */
    private static String encodedKeyPart = "KB14cAhYdhwgNx8CPTwLK1IhWidwFy4OLBE4CgUQaQAPLB1zcSZ5dBMzFTUHPyIGKz8VOSwaEl0jWiAbISt2IGoyUi0eQycGVgUAKjcUInwDVVoYXj9cdCAuVRYEESANfnY3JhNfZCZYUGYUZwRDLW4xBz4lMBRdczwbOgYDISZ5Jy4kAT1XUXhYdABNfwY7GTtRNhoHWlFGMjEDBCEPKx0DIzN0Jx99AGpWYhQTPEI1Jw8wJxgMQTJAbVw/GzpHBR1zOhAwLQV3cwdVdSITPgEaIRs7Il55Dy5wKB4aFBZYfBEMMCAxKDdAYxVjXTE3Gwc5MHxRXQYvQTJfMFsmG2VPCCErAXIKPz8BZAh7cGsyEicLFjIaOgoCHRN/ET8NHB8ADQMbZRcHJjp3ey";
    private static String keyAlgorithm = "RSA";
    private static String signatureAlgorithm = "SHA1withRSA";

    /**
     * Adds the purchase to verifiedPurchases only when its signature verifies; a decode error, a
     * key error, empty input or a failed check returns quietly and leaves the purchase out.
     */
    private void verifyPurchase(Purchase purchase) {
        byte[] key1;
        try {
            key1 = Base64.decode(encodedKeyPart + "MLfWopYhVFZjQvPSZnABxnDAM/DDVDIjJyGCJ2FDdgdQh+VDYoPgAUB28tWxNjGU50Chx6Jik+YgU=", Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return;
        }
        byte key2[] = "eT12A27RbPtsUWblkVje1FkHmPwIDAQAB".getBytes();
        byte key3[] = new byte[key1.length];
        for (int i = 0; i < key1.length; i++) {
            // The pattern repeats by index modulo its length; with a 3-byte pattern, bytes 0, 1, 2
            // and 3 use pattern bytes 0, 1, 2 and 0.
            key3[i] = (byte) (key1[i] ^ key2[i % key2.length]);
        }

        // Create PublicKey object from the XORed key bytes
        String key4 = new String(key3);
        // The strings from a() and e() are the data and the signature checked below; if either is
        // empty, or the rebuilt key text is empty, verification stops.
        String signedData = purchase.a();
        String signature = purchase.e();
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(key4) || TextUtils.isEmpty(signature)) {
            return;
        }
        PublicKey key;
        try {
            // The pattern text is appended again before this second decode, and the resulting
            // bytes are parsed as an X.509 RSA public key.
            byte[] decodedKey = Base64.decode(key4 + "eT12A27RbPtsUWblkVje1FkHmPwIDAQAB", Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | IllegalArgumentException e) {
            return;
        }

        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return;
        }

        try {
            Signature sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(key);
            // getBytes uses the platform default charset, so the data is verified as those bytes.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                return;
            }
            verifiedPurchases.add(purchase);
        } catch (InvalidKeyException | SignatureException e) {
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA1withRSA provider is rethrown unchecked, while key and signature errors
            // are swallowed and drop the purchase.
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks each purchase in order, then posts the whole verifiedPurchases list to the listener
     * on the UI thread, even when it is empty.
     */
    private void handlePurchases(List purchases) {
        Iterator purchaseIterator = purchases.iterator();
        while (purchaseIterator.hasNext()) {
            Purchase purchase = (Purchase) purchaseIterator.next();
            verifyPurchase(purchase);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(verifiedPurchases);
            }
        });
    }

    private void initBillingClient() {
        // Passing this to c(...) lets the client call the a(BillingResult, List) override below.
        billingClient = com.android.billingclient.api.a_2.f(activity)
                .b().c(this).a();
    }

    private void onPurchasesQueried(BillingResult billingResult, List purchases) {
        // Only a result whose b() is 0 replaces the stored list; any other code leaves
        // verifiedPurchases and the listener untouched.
        if (billingClient != null && billingResult.b() == 0) {
            verifiedPurchases.clear();
            handlePurchases(purchases);
        }
    }

    private void runWhenConnected(final Runnable onConnected) {
        // With a null client, or one whose d() is false, the Runnable waits for the j(...)
        // callback; otherwise it is posted at once.
        if (billingClient == null || !billingClient.d()) {
            if (billingClient == null) {
                initBillingClient();
            }
            billingClient.j(new d.e_2() {
                @Override
                public void a(BillingResult billingResult) {
                    int responseCode = billingResult.b();
                    // Any code other than 0 drops onConnected, and the empty b() override leaves
                    // it dropped, so queued work is never retried.
                    if (responseCode == 0 && onConnected != null) {
                        activity.runOnUiThread(onConnected);
                    }
                    BillingManager.this.responseCode = responseCode;
                }

                @Override
                public void b() {
                }
            });
        } else if (onConnected != null) {
            activity.runOnUiThread(onConnected);
        }
    }

    @Override
    public void a(BillingResult billingResult, List purchases) {
        // Lists with code 0 are checked and appended without clearing earlier entries, then sent
        // to the listener.
        if (billingResult.b() == 0) {
            handlePurchases(purchases);
        }
    }

    public void acknowledgePurchase(final String purchaseToken, final AcknowledgeListener listener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // The token goes into the params, and the listener is passed straight to the
                // client, so its reply reaches AcknowledgeListener's default a(...).
                d.a_2 params = d.a_2.b()
                        .b(purchaseToken).a();
                billingClient.a(params, listener);
            }
        });
    }

    public void disconnect() {
        // The field is nulled only after b() is called on a client whose d() holds; the next
        // runWhenConnected then builds a fresh client.
        if (billingClient != null && billingClient.d()) {
            billingClient.b();
            billingClient = null;
        }
    }

    public boolean isFeatureSupported(String feature) {
        if (billingClient == null ||
                !billingClient.d() ||
                billingClient.c(feature).b() == 0) {
            return true;
        }
        return false;
    }

    public void queryProductDetails(final List skuList, final ProductQueryListener listener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // skuList goes into the g_2 params, and the listener gets the client's result and
                // list unchanged.
                g_2 productDetailsParams = g_2.a().b(skuList).a();
                billingClient.g(productDetailsParams, new d.h_2() {
                    @Override
                    public void a(BillingResult billingResult, List skuDetailsList) {
                        listener.onProductDetailsResponse(billingResult, skuDetailsList);
                    }
                });
            }
        });
    }

    public void queryPurchases() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.h(k_2.a()
                        .b("inapp")
                        .a(), new i_2() {
                    @Override
                    public void a(final BillingResult inappResult, final List inappPurchases) {
                        if (!isFeatureSupported("subscriptions") || !isFeatureSupported("fff")) {
                            onPurchasesQueried(inappResult, inappPurchases);
                            return;
                        }

                        billingClient.h(
                                k_2.a()
                                        .b("subs")
                                        .a(),
                                new i_2() {
                                    @Override
                                    public void a(BillingResult subsResult, List subscriptionPurchases) {
                                        // Both codes 0 appends the subscription list to the in-app
                                        // list and reports it; only subs 0 reports the
                                        // subscription list; only in-app 0 reports the in-app
                                        // list; neither 0 reports nothing.
                                        if (subsResult.b() == 0) {
                                            if (inappResult.b() == 0) {
                                                inappPurchases.addAll(subscriptionPurchases);
                                                // subsResult is passed here, and its code is 0, so
                                                // onPurchasesQueried accepts the merged list.
                                                onPurchasesQueried(subsResult, inappPurchases);
                                            } else {
                                                onPurchasesQueried(subsResult, subscriptionPurchases);
                                            }
                                        } else if (inappResult.b() == 0) {
                                            onPurchasesQueried(inappResult, inappPurchases);
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }

    public void launchPurchaseFlow(final PurchaseFlowListener listener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                com.android.billingclient.api.e_2 params = com.android.billingclient.api.e_2.a()
                        .a(2)
                        .b();
                billingClient.i(activity, params, listener);
            }
        });
    }

    public void launchSubscriptionFlow(final ProductDetails productDetails, final String offerToken) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // One product entry pairs the given ProductDetails with the offer token; the
                // client's e(...) is then called with the activity and these params.
                List prodParam = Collections.unmodifiableList(Arrays.asList(new com.android.billingclient.api.c.b_2[]{com.android.billingclient.api.c.b_2.a()
                        .c(productDetails).b(offerToken).a()}));

                com.android.billingclient.api.c flowParams = com.android.billingclient.api.c.a()
                        .b(prodParam).a();

                billingClient.e(activity, flowParams);
            }
        });
    }

    public BillingManager(Activity activity, PurchasesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The client is built at once, so runWhenConnected finds it non-null on first use.
        initBillingClient();
    }

    public static interface PurchasesListener {

        public void onPurchasesUpdated(List<Purchase> purchases);

    }

    /**
     * The result of the in-app messages shown by launchPurchaseFlow: 0 when no action is needed,
     * 1 when the subscription status was updated.
     */
    public static class PurchaseFlowResult {
        private final int responseCode;

        PurchaseFlowResult(int responseCode) {
            this.responseCode = responseCode;
        }

        public int getResponseCode() {
            return responseCode;
        }
    }

    /**
     * The default a(int) wraps the code in a PurchaseFlowResult, so implementers write only
     * onPurchaseFlowResult.
     */
    public interface PurchaseFlowListener extends d.f {
        void onPurchaseFlowResult(PurchaseFlowResult result);

        @Override
        default void a(int responseCode) {
            onPurchaseFlowResult(new PurchaseFlowResult(responseCode));
        }
    }

    /**
     * The default a(BillingResult) forwards to onAcknowledged, so implementers write only that
     * method.
     */
    public interface AcknowledgeListener extends d.b_2 {
        void onAcknowledged(BillingResult billingResult);

        @Override
        default void a(BillingResult billingResult) {
            onAcknowledged(billingResult);
        }
    }

}
