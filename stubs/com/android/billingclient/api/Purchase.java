// Stand-in for Play Billing's Purchase: it keeps the purchase JSON and its signature, so that the
// app's own signature check runs on them, and reads the other fields from that JSON
// (productIds, purchaseState 0 = purchased, purchaseToken, acknowledged).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject parsed;

    public static class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.parsed = new JSONObject(json);
    }

    public String a() {
        return json;
    }

    /**
     * Only productIds is read here. Play Billing also accepts a single productId field, which
     * gives an empty list in this stub.
     */
    public List<String> b() {
        List<String> products = new ArrayList<>();
        JSONArray ids = parsed.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) products.add(ids.optString(i));
        return products;
    }

    public int c() {
        return parsed.optInt("purchaseState", 0) == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public String d() {
        return parsed.optString("purchaseToken");
    }

    public String e() {
        return signature;
    }

    public boolean f() {
        return parsed.optBoolean("acknowledged", false);
    }
}
