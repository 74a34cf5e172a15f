// Stand-in for Play Billing's purchases query parameters (obfuscated name kept as the code calls
// it): d.k_2.a().b(productType).a().
package d;

public class k_2 {
    public final String productType;

    private k_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        public k_2 a() {
            return new k_2(productType);
        }
    }
}
