// Stand-in for Play Billing's in-app message listener (obfuscated name kept as the code calls it):
// a(code) with 0 when no action is needed, 1 when the subscription status was updated.
package d;

public interface f {
    void a(int responseCode);
}
