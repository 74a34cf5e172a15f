// Stand-in for the base task of the OMID library inside AppLovin (obfuscated names kept as the
// code calls them): an AsyncTask holding the listener, the ad session ids (c_3), the state JSON
// (d) and its timestamp (e); a(result) tells the listener the task is done.
package com.iab.omid.library.applovin.walking.async;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.HashSet;

public abstract class a_2 extends AsyncTask<Object, Void, Object> {
    private final b_2.b_3 listener;
    protected final HashSet<String> c_3;
    protected final JSONObject d;
    protected final long e;

    public a_2(b_2.b_3 listener, HashSet<String> sessionIds, JSONObject json, long timestamp) {
        this.listener = listener;
        this.c_3 = sessionIds;
        this.d = json;
        this.e = timestamp;
    }

    protected void a(String result) {
        if (listener != null) listener.a(this);
    }
}
