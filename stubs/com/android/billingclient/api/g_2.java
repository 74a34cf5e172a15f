// Stand-in for Play Billing's product details query parameters (obfuscated name kept as the code
// calls it): g_2.a().b(products).a(), with products built by g_2.b_2.a().b(id).c(type).a().
package com.android.billingclient.api;

import java.util.List;

public class g_2 {
    final List<b_2> products;

    private g_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> products) {
            this.products = products;
            return this;
        }

        public g_2 a() {
            // Accepts a null or empty list, unlike Play Billing, whose build() throws when the
            // product list is empty.
            return new g_2(products);
        }
    }

    public static class b_2 {
        final String productId;
        final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String productType;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            public b_2 a() {
                // Builds even with a null id or type, where Play Billing's builder throws for
                // either one missing.
                return new b_2(productId, productType);
            }
        }
    }
}
