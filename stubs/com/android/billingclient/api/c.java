// Stand-in for Play Billing's billing flow parameters (obfuscated name kept as the code calls it):
// c.a().b(list of c.b_2).a(), each c.b_2 built by c.b_2.a().c(productDetails).b(offerToken).a().
package com.android.billingclient.api;

import java.util.List;

public class c {
    final List<b_2> products;

    private c(List<b_2> products) {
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

        public c a() {
            // Builds with whatever list was set, null or empty included, while Play Billing's
            // build() throws when no product details are given.
            return new c(products);
        }
    }

    public static class b_2 {
        final ProductDetails productDetails;
        final String offerToken;

        private b_2(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder c(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public b_2 a() {
                // Takes a null product details as it is, where Play Billing's builder throws
                // because product details are required.
                return new b_2(productDetails, offerToken);
            }
        }
    }
}
