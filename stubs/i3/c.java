// Part of the GDPR consent dialog replacement: a consent state, a() its consent.
package i3;

public class c {
    private final b_2 consent;

    public c(b_2 consent) {
        this.consent = consent;
    }

    public b_2 a() {
        return consent;
    }
}
