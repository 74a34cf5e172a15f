// Stand-in for AppLovin's user service: there is no consent dialog to show, so it is dismissed at
// once.
package com.applovin.sdk;

import android.app.Activity;

public class AppLovinUserService {
    public interface OnConsentDialogDismissListener {
        void onDismiss();
    }

    public void showConsentDialog(Activity activity, OnConsentDialogDismissListener listener) {
        listener.onDismiss();
    }
}
