// Stand-in for Firebase Analytics: the real SDK measures nothing under Robolectric and needs the
// project's google-services configuration. Events are written to android.util.Log instead, and
// dropped while collection is disabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String CONTENT_TYPE = "content_type";
        public static final String QUANTITY = "quantity";
        public static final String PRICE = "price";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    public static class Event {
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String SELECT_CONTENT = "select_content";
        public static final String VIEW_ITEM = "view_item";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Logs the name with the Bundle's text, without the checks Firebase makes on event and
        // parameter names.
        if (collectionEnabled) Log.i(TAG, name + " " + params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Kept only in memory, so a new process starts enabled again, while Firebase keeps this
        // setting across app launches.
        collectionEnabled = enabled;
    }
}
