// Stand-in for Play Billing's acknowledge listener (obfuscated name kept as the code calls it).
package d;

import com.android.billingclient.api.BillingResult;

public interface b_2 {
    void a(BillingResult billingResult);
}
