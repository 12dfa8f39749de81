/*
 * A text view that turns bold on creation. Every constructor calls init, which passes the typeface
 * already chosen by the attributes back to setTypeface with the BOLD style.
 */
package com.velsarex.player.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view drawn in a bold typeface.
 */
public class SemiboldTextViewSegoe extends AppCompatTextView {

    public SemiboldTextViewSegoe(Context context) {
        super(context);
        init();
    }

    public SemiboldTextViewSegoe(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SemiboldTextViewSegoe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This must follow super(...), because before then the XML typeface has not been applied.
     */
    private void init() {
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
