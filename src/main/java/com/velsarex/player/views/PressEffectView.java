/*
 * A FrameLayout that every constructor makes clickable. It gives press feedback by dropping its
 * alpha to 0.6 while pressed and restoring it to 1 on release.
 */
package com.velsarex.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Clickable container that dims while it is pressed.
 */
public class PressEffectView extends FrameLayout {

    public PressEffectView(Context context) {
        super(context);
        // A view that is not clickable gets no pressed state from touches, so without this the
        // dimming would never show.
        setClickable(true);
    }

    public PressEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public PressEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Alpha applies to the whole view, children included.
        setAlpha(pressed ? 0.6f : 1f);
    }
}
