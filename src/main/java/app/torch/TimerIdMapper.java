/*
 * Converts a timer length in seconds to a resource id and back. Only 0, 2, 5 and 10 round-trip;
 * for example, 3 maps to timer_off and then back to 0.
 */
package app.torch;

import com.dalneren.apps.flashtotorch.R;

abstract public class TimerIdMapper {

    public static int timerIdFromSeconds(int seconds) {
        switch (seconds) {
            case 2: return R.id.timer_2s;
            case 5: return R.id.timer_5s;
            case 10: return R.id.timer_10s;
            default: return R.id.timer_off;
        }
    }

    public static int timerSecondsFromId(int itemId) {
        if (itemId == R.id.timer_off) return 0;
        if (itemId == R.id.timer_2s) return 2;
        if (itemId == R.id.timer_5s) return 5;
        if (itemId == R.id.timer_10s) return 10;
        return 0;
    }
}
