// Stand-in for Play Billing's ProductDetails (the code also names it api.f; one class under the
// readable name): a() description, c() product id, d() type, e() subscription offers, f() title.
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String type;
    private final String title;
    private final String description;
    private final List<SubscriptionOfferDetails> offers;

    /**
     * Each field is taken straight from a constructor argument in this stub, whereas Play
     * Billing's ProductDetails parses them from the product's JSON.
     */
    public ProductDetails(String productId, String type, String title, String description,
                          List<SubscriptionOfferDetails> offers) {
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.description = description;
        this.offers = offers;
    }

    public String a() {
        return description;
    }

    public String c() {
        return productId;
    }

    public String d() {
        return type;
    }

    public List<SubscriptionOfferDetails> e() {
        return offers;
    }

    public String f() {
        return title;
    }

    /** a() offer token, b() its pricing phases. */
    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        public SubscriptionOfferDetails(String offerToken, List<PricingPhase> phases) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(phases);
        }

        public String a() {
            return offerToken;
        }

        public PricingPhases b() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> a() {
            return phases;
        }
    }

    /**
     * a() billing cycle count, b() ISO-8601 billing period, c() formatted price, d() price in
     * micros, e() currency code, f() recurrence mode.
     */
    public static class PricingPhase {
        private final int cycles;
        private final String period;
        private final String formattedPrice;
        private final long micros;
        private final String currency;
        private final int recurrenceMode;

        public PricingPhase(int cycles, String period, String formattedPrice, long micros,
                            String currency, int recurrenceMode) {
            this.cycles = cycles;
            this.period = period;
            this.formattedPrice = formattedPrice;
            this.micros = micros;
            this.currency = currency;
            this.recurrenceMode = recurrenceMode;
        }

        public int a() {
            return cycles;
        }

        public String b() {
            return period;
        }

        public String c() {
            return formattedPrice;
        }

        public long d() {
            return micros;
        }

        public String e() {
            return currency;
        }

        public int f() {
            return recurrenceMode;
        }
    }
}
