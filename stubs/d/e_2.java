// Stand-in for Play Billing's connection listener (obfuscated name kept as the code calls it):
// a(result) when set up, b() when disconnected.
package d;

import com.android.billingclient.api.BillingResult;

public interface e_2 {
    void a(BillingResult billingResult);

    void b();
}
