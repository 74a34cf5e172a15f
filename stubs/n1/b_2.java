// Stand-in for Play in-app update's manager (obfuscated name kept as the code calls it). The Play
// Store cannot be had here, so no update is ever available: c() answers with an a_2 that has
// availability 1 and install status 0 (only a test's own call may set another status), starting a
// flow returns false, listeners are kept and removed, and b() completes at once.
package n1;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private static int installStatus = 0;
    private final List<q1.b_2<InstallState>> listeners = new ArrayList<>();

    /** For tests only: the install status the next update checks report. */
    public static void setInstallStatus(int status) {
        installStatus = status;
    }

    public Task<a_2> c() {
        return Tasks.forResult(new a_2(installStatus));
    }

    public boolean e(a_2 info, Activity activity, d_2 options, int requestCode)
            throws IntentSender.SendIntentException {
        // Always false here; Play can start the flow and return true.
        return false;
    }

    public void d(q1.b_2<InstallState> listener) {
        listeners.add(listener);
    }

    public void a(q1.b_2<InstallState> listener) {
        listeners.remove(listener);
    }

    public Task<Void> b() {
        return Tasks.forResult(null);
    }
}
