// Stand-in for SafeDK's application hook: there is no SafeDK agent here, so it does nothing.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
