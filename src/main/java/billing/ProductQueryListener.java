package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Receives the answer of BillingManager.queryProductDetails: the result and the product details.
 */
public interface ProductQueryListener {
    /**
     * The product details arrive as a raw list, so the receiver casts each element.
     */
    void onProductDetailsResponse(BillingResult result, List productDetailsList);
}
