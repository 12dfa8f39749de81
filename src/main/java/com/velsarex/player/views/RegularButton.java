/*
 * An AppCompatButton subclass whose three constructors only pass through to the superclass. Its
 * look therefore comes entirely from the XML attributes or the style it is given.
 */
package com.velsarex.player.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button for regular-weight text.
 */
public class RegularButton extends AppCompatButton {

    public RegularButton(Context context) {
        super(context);
    }

    public RegularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegularButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
