/*
 * A full-screen, untitled dialog that shows the playlist-update layout, ignores outside taps and
 * sets up a MyDB on the given context. The constructor wires no click listeners, so the dialog
 * closes only through the back key or a caller's dismiss.
 */
package com.velsarex.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.example.util.tickydb.MyDB;
import com.velsarex.player.R;

public class UpdateListDialog extends Dialog {

    MyDB myDB;
    View v = null;
    private Context mContext;


    public UpdateListDialog(Context context) {
        super(context);

        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_playlist_dialog);


        if (getWindow().getDecorView() != null) {
            v = getWindow().getDecorView();
            v.setBackgroundResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);

        // The field has no initializer, so at this point it is null and a new MyDB is created each
        // time a dialog is constructed.
        if (myDB == null)
            myDB = new MyDB(context);


        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }





    private void setListeners(){


    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }
}
