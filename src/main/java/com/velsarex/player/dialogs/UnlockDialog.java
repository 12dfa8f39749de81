/*
 * A full-screen confirmation dialog with a title, a message and two buttons, filled in by the
 * caller through setters. The positive button takes its text color from MainActivity.colorPremium.
 * Outside taps are ignored, but the back key closes the dialog. The button listeners come from the
 * caller, who decides whether a tap dismisses.
 */
package com.velsarex.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.example.util.tickydb.MyDB;
import com.velsarex.player.MainActivity;
import com.velsarex.player.R;
import com.vanniktech.emoji.EmojiTextView;

public class UnlockDialog extends Dialog {

    MyDB myDB;
    View v = null;
    private Context mContext;


    public UnlockDialog(Context context) {
        super(context);

        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.unlock_dialog);


        if (getWindow().getDecorView() != null) {
            v = getWindow().getDecorView();
            v.setBackgroundResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);


        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


    }


    public void setTitleC(String c) {
        ((EmojiTextView) findViewById(R.id.title)).setText(c);

    }

    public void setMessageC(String c) {
        ((TextView) findViewById(R.id.descripcion)).setText(c);

    }


    public void setPositiveButton(CharSequence c, View.OnClickListener onClickListener) {
        ((EmojiTextView) findViewById(R.id.ok)).setText(c);

        // An empty colorPremium keeps the layout's color; otherwise a value such as "#ffaa00"
        // tints the label.
        if(MainActivity.colorPremium.length() > 0)
            ((EmojiTextView) findViewById(R.id.ok)).setTextColor(Color.parseColor(MainActivity.colorPremium));

        findViewById(R.id.ok).setOnClickListener(onClickListener);
    }

    public void setNegativeButton(CharSequence c, View.OnClickListener onClickListener) {
        ((EmojiTextView) findViewById(R.id.cancel)).setText(c);
        findViewById(R.id.cancel).setOnClickListener(onClickListener);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Calls dismiss directly instead of the default cancel, so the back key closes the dialog
     * without the cancel path and its cancel listener.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }
}
