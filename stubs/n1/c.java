// Stand-in for Play in-app update's manager factory (obfuscated name kept as the code calls it).
package n1;

import android.content.Context;

public class c {
    public static b_2 a(Context context) {
        // Ignores context, unlike Play's factory.
        return new b_2();
    }
}
