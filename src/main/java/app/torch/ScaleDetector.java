package app.torch;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Scale gesture detector for pinch, double-tap-and-drag and stylus button scaling.
 */

public class ScaleDetector {
    public interface ScaleListener {
        boolean onScaleBegin(ScaleDetector detector);
        boolean onScaleChanged(ScaleDetector detector);
        void onScaleEnd(ScaleDetector detector);
    }

    /**
     * Only onScaleBegin has a default here, accepting every gesture. Subclasses still supply
     * onScaleChanged and onScaleEnd.
     */
    public static abstract class SimpleScaleListener
            implements ScaleListener {
        @Override public boolean onScaleBegin(ScaleDetector detector) { return true; }
    }

    private final Context context;

    private final Handler handler;
    private final ScaleListener listener;

    private GestureDetector doubleTapDetector;
    private boolean doubleTapEnabled;
    private boolean quickScaleEnabled;
    /**
     * True only between an accepted onScaleBegin and the matching onScaleEnd.
     */
    private boolean inProgress;

    private int state = 0;  // 0: not started, 1: double-tap on progress, 2: quick scale on progress
    private float focusStartX;
    private float focusStartY;
    private boolean movingUp;

    private float focusX;
    private float focusY;
    private float lastSpan;
    private float spanX;
    private float spanY;
    private float initialSpan;
    private float currentSpan;
    private float initialSpanX;
    private float initialSpanY;
    private long gestureStartTime;
    private long eventTime;

    private int spanSlop;
    private int minSpan;

    /**
     * Accepts MotionEvents and dispatches events to a {@link ScaleListener}
     * when appropriate.
     *
     * @param context Context to attach to.
     * @param listener Listener which will receive callbacks.
     */
    public ScaleDetector(Context context, ScaleListener listener) {
        this(context, listener, null);
    }

    /**
     * Accepts MotionEvents and dispatches events to a {@link ScaleListener}
     * when appropriate.
     *
     * @param context Context to attach to.
     * @param listener Listener which will receive callbacks.
     * @param handler Handler which will be used to deliver messages.
     */
    public ScaleDetector(Context context, ScaleListener listener, Handler handler) {
        this.context = context;
        this.listener = listener;
        // Twice the platform touch slop: this is the span change needed before a gesture begins.
        spanSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        context.getResources();
        // The value is negative and spans are never negative, so the minSpan checks never block or
        // end a gesture.
        minSpan = -700023;
        this.handler = handler;

        // Double-tap scaling depends on the target SDK being above JELLY_BEAN_MR2. The quick-scale
        // flag, which only gates stylus-button scaling in onTouchEvent, depends on it being above
        // LOLLIPOP_MR1.
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2)
            setDoubleTapEnabled(true);
        if (targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1)
            setQuickScaleEnabled(true);
    }

    /**
     * Configures an instance to receive double-tap and quick scale gestures or not.
     *
     * @param doubleTapEnabled Provide true to enable double-tap and quick scale.
     */
    public void setDoubleTapEnabled(boolean doubleTapEnabled) {
        this.doubleTapEnabled = doubleTapEnabled;
        // The detector is created once and kept when scaling is disabled, so re-enabling reuses
        // it.
        if (doubleTapEnabled && doubleTapDetector == null) {
            GestureDetector.SimpleOnGestureListener doubleTapListener =
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent event) {
                            // The double-tap point becomes the fixed focus of the drag-scale that
                            // follows.
                            focusStartX = event.getX();
                            focusStartY = event.getY();
                            state = 1;
                            return true;
                        }
                    };
            doubleTapDetector = new GestureDetector(context, doubleTapListener, handler);
        }
    }

    /**
     * Sets the span change needed before a scale gesture begins.
     *
     * @param spanSlop Span slop in pixels.
     */
    public void setSpanSlop(int spanSlop) {
        this.spanSlop = spanSlop;
    }

    /**
     * Configures an instance to respond to quick scale gestures or not.
     *
     * @param quickScaleEnabled Provide true to enable quick scale gestures.
     */
    public void setQuickScaleEnabled(boolean quickScaleEnabled) {
        this.quickScaleEnabled = quickScaleEnabled;
    }

    private boolean isActive() {
        return state != 0;
    }

    /**
     * Return the scaling factor from the previous accepted scale event to the current
     * event.
     *
     * @return The current scaling factor.
     */
    public float getScaleFactor() {
        // In double-tap or stylus mode the factor is 1 plus or minus half the relative span
        // change. Example: initialSpan 100, currentSpan 150, moving down gives 1 + 0.25 = 1.25.
        // Moving toward the anchor while the span shrinks also scales up.
        if (isActive()) {
            // Quick scale is enabled, hence scaling depends on the direction
            boolean scaleUp =
                    (movingUp && currentSpan < initialSpan) ||
                            (!movingUp && currentSpan > initialSpan);
            float spanDiff = Math.abs(1 - (currentSpan / initialSpan)) * 0.5f;
            // A zero initial span gives Infinity or NaN in spanDiff; the initialSpan check returns
            // 1 before that value is used.
            return initialSpan <= 0 ? 1 : scaleUp ? (1 + spanDiff) : (1 - spanDiff);
        }
        return initialSpan > 0 ? currentSpan / initialSpan : 1;
    }

    /**
     * Reports a touch event to the scale detector.
     *
     * @param event MotionEvent to examine and analyze
     * @return always true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded first so that both begin and move baselines use this event's time.
        eventTime = event.getEventTime();

        final int actionCode = event.getActionMasked();

        // Non-null whenever doubleTapEnabled is true, because setDoubleTapEnabled creates it.
        if (doubleTapEnabled)
            doubleTapDetector.onTouchEvent(event);

        final int count = event.getPointerCount();
        // Releasing the stylus button during stylus scaling ends the stream just like ACTION_UP or
        // ACTION_CANCEL.
        final boolean streamComplete = actionCode == MotionEvent.ACTION_UP
                || actionCode == MotionEvent.ACTION_CANCEL
                || ((event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) == 0
                && state == 2);

        // A new DOWN or a finished stream ends any gesture still running. A finished stream
        // consumes the event without further processing.
        if (actionCode == MotionEvent.ACTION_DOWN || streamComplete) {
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
                lastSpan = 0;
                state = 0;
            }
            else if (isActive() && streamComplete) {
                inProgress = false;
                lastSpan = 0;
                state = 0;
            }
            if (streamComplete)
                return true;
        }

        // Pressing the stylus primary button starts scaling anchored at the pen position. This is
        // the only path that quickScaleEnabled gates.
        if (!inProgress && quickScaleEnabled && !isActive() && !streamComplete &&
                ((event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0)) {
            focusStartX = event.getX();
            focusStartY = event.getY();
            state = 2;
            lastSpan = 0;
        }

        final boolean configChange = actionCode == MotionEvent.ACTION_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP
                || actionCode == MotionEvent.ACTION_POINTER_DOWN
                || ((event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) == 0
                && state == 2);

        final boolean pointerUp = actionCode == MotionEvent.ACTION_POINTER_UP;
        // The pointer being lifted is left out of focus and span. Example: three pointers with one
        // lifting gives div 2.
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
        final int div = pointerUp ? count - 1 : count;
        final float newFocusX;
        final float newFocusY;
        // In double-tap or stylus mode the focus stays fixed at the start point. Direction is
        // taken from the first pointer's Y relative to that point.
        if (isActive()) {
            newFocusX = focusStartX;
            newFocusY = focusStartY;
            movingUp = event.getY() < newFocusY;
        }
        else {
            for (int i = 0; i < count; i++) {
                if (skipIndex == i)
                    continue;
                sumX += event.getX(i);
                sumY += event.getY(i);
            }
            newFocusY = sumY / div;
            newFocusX = sumX / div;
        }

        // Determine average deviation from focal point
        float devSumX = 0, devSumY = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i)
                continue;

            devSumX += Math.abs(event.getX(i) - newFocusX);
            devSumY += Math.abs(event.getY(i) - newFocusY);
        }
        final float devX = devSumX / div;
        final float devY = devSumY / div;
        final float spanX = devX * 2;
        final float spanY = devY * 2;
        final float newSpan;
        // In double-tap or stylus mode only vertical distance counts. Example: a finger 50 px
        // below the anchor gives a span of 100.
        if (isActive())
            newSpan = spanY;
        else
            newSpan = (float) Math.hypot(spanX, spanY);

        // We only want to call onScaleBegin() if the user has actually moved
        // past the minimum span threshold, otherwise very small "noise" in
        // the touchscreen can cause the scale to jump very far out of sync.
        final boolean wasInProgress = inProgress;
        this.focusX = newFocusX;
        this.focusY = newFocusY;
        // A change in the pointer set ends an ordinary pinch, so it restarts from a fresh baseline
        // instead of jumping.
        if (!isActive() && inProgress && (newSpan < minSpan || configChange)) {
            listener.onScaleEnd(this);
            inProgress = false;
            lastSpan = newSpan;
        }
        // Resetting every baseline keeps the factor from being measured across a change in pointer
        // count.
        if (configChange) {
            this.spanX = spanX;
            initialSpanX = spanX;
            this.spanY = spanY;
            initialSpanY = spanY;
            currentSpan = newSpan;
            initialSpan = newSpan;
            lastSpan = newSpan;
        }

        // 小さい変化で呼ばないための設定
        final int minSpanTemp = isActive() ? spanSlop : minSpan;
        // A new gesture begins after moving more than spanSlop from lastSpan. It begins at once
        // after a pinch ended at line 393. If the listener returns false, the gesture is retried
        // on later events.
        if (!inProgress && newSpan >= minSpanTemp &&
                (wasInProgress || Math.abs(newSpan - lastSpan) > spanSlop)) {
            this.spanX = spanX;
            initialSpanX = spanX;
            this.spanY = spanY;
            initialSpanY = spanY;
            currentSpan = newSpan;
            initialSpan = newSpan;
            gestureStartTime = eventTime;
            inProgress = listener.onScaleBegin(this);
        }

        // Handle motion; focal point and span/scale factor are changing.
        if (actionCode == MotionEvent.ACTION_MOVE) {
            this.spanX = spanX;
            this.spanY = spanY;
            currentSpan = newSpan;

            boolean updatePrev = true;

            if (inProgress)
                updatePrev = listener.onScaleChanged(this);

            // When onScaleChanged returns false the baseline is kept, so the next factor is
            // measured from the last accepted event.
            if (updatePrev) {
                initialSpanX = this.spanX;
                initialSpanY = this.spanY;
                initialSpan = currentSpan;
                gestureStartTime = eventTime;
            }
        }
        return true;
    }
}
