/*
 * Each constructor calls init after the superclass has processed its attributes. init then
 * re-applies the existing typeface in BOLD style, so a family set in XML stays but is drawn bold.
 */
package com.velsarex.player.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view drawn in a bold typeface.
 */
public class SemiboldTextViewMontserrat extends AppCompatTextView {

    public SemiboldTextViewMontserrat(Context context) {
        super(context);
        init();
    }

    public SemiboldTextViewMontserrat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SemiboldTextViewMontserrat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * getTypeface may be null when no family was set; setTypeface then uses the platform default
     * family in bold.
     */
    private void init() {
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
