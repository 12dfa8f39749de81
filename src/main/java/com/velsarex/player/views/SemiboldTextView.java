/*
 * A text view whose three constructors all finish by calling init. init re-applies the current
 * typeface with the BOLD style, so whatever family the attributes chose is kept but drawn bold.
 */
package com.velsarex.player.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view drawn in a bold typeface.
 */
public class SemiboldTextView extends AppCompatTextView {

    public SemiboldTextView(Context context) {
        super(context);
        init();
    }

    public SemiboldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SemiboldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This runs after the superclass constructor has read the attributes, so getTypeface already
     * returns the family set in XML.
     */
    private void init() {
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
