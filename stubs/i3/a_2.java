// Small working replacement for the GDPR consent dialog library (obfuscated names kept as the code
// calls them). It remembers the user's answer (personal or non-personal ads) in its own
// SharedPreferences. b(activity, setup) calls the activity back with b(state, false) when an
// answer is stored, else with d(data); j(activity, setup, location) shows a plain AlertDialog
// offering both answers, stores the choice and calls back b(state, true).
package i3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class a_2 {
    private static final a_2 instance = new a_2();
    private static final String PREFERENCES = "gdpr_consent";
    private static final String ANSWER_KEY = "answer";

    public interface c {
        void b(i3.c state, boolean isNew);

        void d(j3.a_2 data);
    }

    public static a_2 e() {
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void b(Activity activity, m_2 setup) {
        String answer = preferences(activity).getString(ANSWER_KEY, null);
        if (answer != null) ((c) activity).b(new i3.c(b_2.valueOf(answer)), false);
        else ((c) activity).d(new j3.a_2(0));
    }

    public void j(final Activity activity, m_2 setup, int location) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("May ads be personalised for you? Privacy policy: " + setup.policyUrl)
                .setCancelable(false)
                .setPositiveButton("Personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(activity, b_2.PERSONAL_CONSENT);
                    }
                })
                .setNegativeButton("Non-personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(activity, b_2.NON_PERSONAL_CONSENT_ONLY);
                    }
                })
                .show();
    }

    private void answer(Activity activity, b_2 consent) {
        preferences(activity).edit().putString(ANSWER_KEY, consent.name()).apply();
        ((c) activity).b(new i3.c(consent), true);
    }
}
