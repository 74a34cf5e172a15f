/*
 * Layout container that reports window size changes instead of arranging anything: it positions no
 * children and only watches changed layout passes, calling the registered listener on every
 * changed pass after the first.
 */
package com.dalneren.apps.flashtotorch.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class MultiWindowFix extends ViewGroup {
    private boolean firstLayout;
    private OnChangeListener listener;

    public interface OnChangeListener {
        void onChange();
    }

    public MultiWindowFix(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MultiWindowFix(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.firstLayout = true;
        // A no-op default lets onLayout call the listener without a null check; passing null to
        // setOnChangeListener would make the next reported change throw.
        this.listener = new OnChangeListener() {
            @Override
            public void onChange() {
            }
        };
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The first changed layout is the initial one; later ones mean the window was resized
        if (changed) {
            if (this.firstLayout) {
                this.firstLayout = false;
            } else {
                this.listener.onChange();
            }
        }
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.listener = onChangeListener;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // This is not a scrolling container, so children show their pressed state at once.
        return false;
    }
}
