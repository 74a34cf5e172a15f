// Stand-in for Play Billing's in-app message parameters (obfuscated name kept as the code calls
// it): e_2.a().a(category).b().
package com.android.billingclient.api;

public class e_2 {
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        public Builder a(int category) {
            return this;
        }

        public e_2 b() {
            return new e_2();
        }
    }
}
