/*
 * Shows a full-screen, untitled dialog that reads a playlist URL from a text field and hands it to
 * the owning activity's addPlaylistWithUrl with false as the second argument, then closes. The
 * constructor sets the content view before any findViewById call. It then wires the add button and
 * opens the soft keyboard with focus on the URL field, so the user can type at once.
 */
package com.velsarex.player.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.util.tickydb.MyDB;
import com.velsarex.player.BaseActivity;
import com.velsarex.player.R;

public class AddPlaylistDialog extends Dialog {
    MyDB myDB;
    View v = null;
    private BaseActivity activity;

    public AddPlaylistDialog(BaseActivity act) {
        super(act);
        activity = act;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_playlist_dialog);
        Window window = getWindow();
        // Clearing the decor view's background leaves only the layout's own drawing visible.
        if (window.getDecorView() != null) {
            v = window.getDecorView();
            v.setBackgroundResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);

        if (myDB == null) {
            myDB = new MyDB(act);
        }

        // This must follow setContentView; MATCH_PARENT stretches the window to cover the whole
        // screen.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setListeners();
        findViewById(R.id.url_playlist).requestFocus();
        // Keeps the soft keyboard shown as soon as the dialog appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void setListeners(){
        findViewById(R.id.agregar_btn).setOnClickListener(AgregarPlaylist);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private View.OnClickListener AgregarPlaylist = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EditText url = findViewById(R.id.url_playlist);
            // The raw text is passed as is, including when it is empty.
            String urlText = url.getText().toString();
            activity.addPlaylistWithUrl(urlText, false);
            dismiss();
        }
    };
}
