// Stand-in for androidx.slice's SliceAction (not on Maven Central): a pending intent with its icon
// and title.
package androidx.slice.builders;

import android.app.PendingIntent;

import androidx.core.graphics.drawable.IconCompat;

public class SliceAction {
    private final PendingIntent action;

    private SliceAction(PendingIntent action) {
        this.action = action;
    }

    /**
     * Icon, imageMode and title are dropped here, unlike androidx.
     */
    public static SliceAction create(PendingIntent action, IconCompat icon, int imageMode, CharSequence title) {
        return new SliceAction(action);
    }

    public PendingIntent getAction() {
        return action;
    }
}
