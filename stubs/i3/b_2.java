// Part of the GDPR consent dialog replacement: the consent answer, a() true when ads may be
// personalised.
package i3;

public enum b_2 {
    UNKNOWN, NON_PERSONAL_CONSENT_ONLY, PERSONAL_CONSENT, AUTOMATIC_PERSONAL_CONSENT;

    public boolean a() {
        return this == PERSONAL_CONSENT || this == AUTOMATIC_PERSONAL_CONSENT;
    }
}
