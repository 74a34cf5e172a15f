// Stand-in for the OMID task queue inside AppLovin (obfuscated names kept as the code calls them):
// b_3 is told when a task is done.
package com.iab.omid.library.applovin.walking.async;

public class b_2 {
    public interface b_3 {
        void a(a_2 task);
    }
}
