/*
 * A generic full-screen confirmation dialog with a title, a message and two buttons, all filled by
 * the caller through setters. The content view is set in the constructor, so the setters work
 * right after construction, before or after show. The buttons do not close the dialog themselves;
 * the listeners the caller passes must call dismiss if needed. Outside taps are ignored.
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
import com.velsarex.player.R;
import com.vanniktech.emoji.EmojiTextView;

public class ShareDialog extends Dialog {

    MyDB myDB;
    View v = null;
    private Context mContext;


    public ShareDialog(Context context) {
        super(context);

        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);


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


    /**
     * Replaces any earlier listener on the OK view, so the last call wins.
     */
    public void setPositiveButton(CharSequence c, View.OnClickListener onClickListener) {
        ((EmojiTextView) findViewById(R.id.ok)).setText(c);
        findViewById(R.id.ok).setOnClickListener(onClickListener);
    }

    public void setNegativeButton(CharSequence c, String color, View.OnClickListener onClickListener) {
        ((EmojiTextView) findViewById(R.id.cancel)).setText(c);

        // An empty color string keeps the layout's text color. Otherwise the string goes to
        // Color.parseColor, for example "#ff0000".
        if (color.length() > 0)
            ((EmojiTextView) findViewById(R.id.cancel)).setTextColor(Color.parseColor(color));

        findViewById(R.id.cancel).setOnClickListener(onClickListener);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }
}
