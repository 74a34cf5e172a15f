/*
 * Task that returns the string form of d in the background step. On completion it passes that
 * string and e to the state publisher of each registered ad session whose id is in c_3, then hands
 * the string to the superclass.
 */
package com.iab.omid.library.applovin.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public class e_2 extends a_2 {
    protected String a(Object... params) {
        return this.d.toString();
    }

    @Override
    protected void a(String result) {
        b(result);
        super.a(result);
    }

    public e_2(b_2.b_3 listener, HashSet<String> sessionIds, JSONObject state, long timestamp) {
        super(listener, sessionIds, state, timestamp);
    }

    private void b(String result) {
        com.iab.omid.library.applovin.internal.c registry = com.iab.omid.library.applovin.internal.c.c();
        // With no registry instance, only the superclass receives the result.
        if (registry != null) {
            for (com.iab.omid.library.applovin.adsession.a_2 adSession : registry.b()) {
                if (this.c_3.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().a(result, this.e);
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return a(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        a((String) result);
    }
}
