// Stand-in for Play Billing's product details listener (obfuscated name kept as the code calls it).
package d;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface h_2 {
    void a(BillingResult billingResult, List list);
}
