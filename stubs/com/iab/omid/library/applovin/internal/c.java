// Stand-in for the OMID ad session registry inside AppLovin (obfuscated names kept as the code
// calls them): c() is the one registry, b() holds its ad sessions.
package com.iab.omid.library.applovin.internal;

import com.iab.omid.library.applovin.adsession.a_2;

import java.util.ArrayList;
import java.util.Collection;

public class c {
    private static final c instance = new c();
    private final Collection<a_2> sessions = new ArrayList<>();

    public static c c() {
        return instance;
    }

    public Collection<a_2> b() {
        return sessions;
    }
}
