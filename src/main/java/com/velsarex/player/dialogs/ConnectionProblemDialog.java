/*
 * Shows a full-screen, untitled dialog reporting an unstable connection. Its title is assembled
 * from three colored spans. The wording and the ok button's visibility depend on the static
 * MainActivity.isPremium flag, which is read once in the constructor. Premium users get a wait
 * message and no button; others get an upgrade prompt with a visible ok button. The caller
 * supplies that button's action through setOnPremiumListener after construction.
 */
package com.velsarex.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsarex.player.MainActivity;
import com.velsarex.player.R;
import com.vanniktech.emoji.EmojiTextView;

public class ConnectionProblemDialog extends Dialog {
    View v = null;
    private Context mContext;

    public ConnectionProblemDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.connection_problem_dialog);
        Window window = getWindow();
        if (window.getDecorView() != null) {
            v = window.getDecorView();
            v.setBackgroundResource(android.R.color.transparent);
        }
        // Touches outside the content do not close the dialog.
        setCanceledOnTouchOutside(false);
        // This must follow setContentView; it makes the window cover the whole screen.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        EmojiTextView title = findViewById(R.id.title);
        // If the layout has no title view, this whole block is skipped, including setting the ok
        // button's visibility.
        if (title != null) {
            SpannableStringBuilder spanTxt = new SpannableStringBuilder();
            if (MainActivity.isPremium) {
                SpannableString preMsg = new SpannableString("Conexión inestable, vamos a ");
                // Each segment is colored across its full length with flags 0; the middle word is
                // red between two black segments.
                preMsg.setSpan(new ForegroundColorSpan(Color.BLACK), 0, preMsg.length(), 0);
                spanTxt.append(preMsg);

                SpannableString tMsg = new SpannableString("mejorar");
                tMsg.setSpan(new ForegroundColorSpan(Color.RED), 0, tMsg.length(), 0);
                spanTxt.append(tMsg);

                SpannableString postMsg = new SpannableString(" tu conexión danos un momento");
                postMsg.setSpan(new ForegroundColorSpan(Color.BLACK), 0, postMsg.length(), 0);
                spanTxt.append(postMsg);

                // Premium users get no action button, only the wait message.
                findViewById(R.id.ok).setVisibility(View.GONE);
            } else {
                SpannableString preMsg = new SpannableString("Conexión inestable, actualiza a ");
                preMsg.setSpan(new ForegroundColorSpan(Color.BLACK), 0, preMsg.length(), 0);
                spanTxt.append(preMsg);

                SpannableString tMsg = new SpannableString("Premium");
                tMsg.setSpan(new ForegroundColorSpan(Color.RED), 0, tMsg.length(), 0);
                spanTxt.append(tMsg);

                SpannableString postMsg = new SpannableString(" para mejorar tu conexión");
                postMsg.setSpan(new ForegroundColorSpan(Color.BLACK), 0, postMsg.length(), 0);
                spanTxt.append(postMsg);

                // Non-premium users see the button that setOnPremiumListener wires to the upgrade
                // action.
                findViewById(R.id.ok).setVisibility(View.VISIBLE);
            }
            // SPANNABLE keeps the color spans attached to the displayed text.
            title.setText(spanTxt, TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Replaces any earlier listener on ok. It works right after construction because
     * setContentView has already created the view.
     */
    public void setOnPremiumListener(View.OnClickListener listener) {
        findViewById(R.id.ok).setOnClickListener(listener);
    }
}
