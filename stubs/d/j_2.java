// Stand-in for Play Billing's purchases updated listener (obfuscated name kept as the code calls it).
package d;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface j_2 {
    void a(BillingResult billingResult, List list);
}
