/*
 * Shows the lblRootMessage text with its lblRootMessageSpan part drawn red and without an
 * underline, and a begin button relabelled with lblexitFrom that closes the activity. setSpan
 * marks that part with MyClickableSpan, and LinkTouchMovementMethod selects the span while it is
 * pressed, with the same press, move and release rules as the premium screen. The span's onClick
 * has an empty body, so releasing on it only clears the selection.
 */
package com.velsarex.player;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsarex.player.views.RegularTextView;

public class RootActivity extends AppCompatActivity {

    RegularTextView term;
    RegularTextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_activity);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        term = findViewById(R.id.terms);

        setSpan(term);

        ((RegularTextView) findViewById(R.id.begin)).setText(R.string.lblexitFrom);

        findViewById(R.id.begin).setOnClickListener(v -> {
            finish();
        });

    }

    private void setSpan(RegularTextView view) {
        String spanText = getString(R.string.lblRootMessageSpan);
        String message = getString(R.string.lblRootMessage);
        SpannableString spanString = new SpannableString(message);
        ClickableSpan clickableSpan;
        spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, message.length(), 0);
        clickableSpan = new MyClickableSpan(spanText, "#e51515", view);
        // If spanText does not occur in message, indexOf returns -1 and setSpan throws
        // IndexOutOfBoundsException. If it occurs more than once, only the first match is marked.
        spanString.setSpan(clickableSpan, message.indexOf(spanText), message.indexOf(spanText) + spanText.length(), 0);
        view.setText(spanString, TextView.BufferType.SPANNABLE);
        view.setMovementMethod(new LinkTouchMovementMethod());

    }

    /**
     * Of its fields, only mNormalTextColor affects drawing.
     */
    private static class MyClickableSpan extends ClickableSpan {
        View view;
        boolean needToManageClick;
        boolean isUnderline;
        private final int mNormalTextColor;
        private final String mName;


        MyClickableSpan(String sName, String sColor, View view) {
            super();
            this.view = view;
            this.needToManageClick = true;
            mNormalTextColor = Color.parseColor(sColor);
            mName = sName;
        }

        @Override
        public void onClick(View widget) {

        }


        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mNormalTextColor);
            // Turns off the underline that ClickableSpan draws by default, so only the red colour
            // marks the span.
            ds.setUnderlineText(false);
        }
    }

    /**
     * A press counts only if the finger lifts on the span it went down on; moving off that span
     * drops the press and clears the selection.
     */
    private static class LinkTouchMovementMethod extends LinkMovementMethod {
        private MyClickableSpan mPressedSpan;

        @Override
        public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPressedSpan = getPressedSpan(textView, spannable, event);
                    if (mPressedSpan != null) {
                        Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan), spannable.getSpanEnd(mPressedSpan));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    MyClickableSpan touchedSpan = getPressedSpan(textView, spannable, event);
                    if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                        mPressedSpan = null;
                        Selection.removeSelection(spannable);
                    }
                    break;
                default:
                    if (mPressedSpan != null) {
                        super.onTouchEvent(textView, spannable, event);
                    }
                    mPressedSpan = null;
                    Selection.removeSelection(spannable);
                    break;
            }
            return true;
        }

        /**
         * Converts the touch point to a text offset, removing padding and adding scroll, then
         * returns the first MyClickableSpan there, or null.
         */
        private MyClickableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            MyClickableSpan[] link = spannable.getSpans(off, off, MyClickableSpan.class);
            MyClickableSpan touchedSpan = null;
            if (link.length > 0) {
                touchedSpan = link[0];
            }
            return touchedSpan;
        }
    }
}
