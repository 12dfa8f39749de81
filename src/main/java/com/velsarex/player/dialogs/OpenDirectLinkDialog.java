/*
 * Takes a direct video URL in a dialog that reuses the add-playlist layout with a new title and
 * button text, checks the URL in the background, and opens the player for it. A click starts a
 * CheckURLTask. onPreExecute shows a blocking progress spinner; doInBackground gets the URL's HTTP
 * status from RequestPermission.getResponseCode and returns the URL only on 200. onPostExecute
 * hides the spinner, then either starts PlayerFileActivity or shows an error alert. The progress
 * and builderDialog fields track the dialogs currently open and are cleared when they close.
 */
package com.velsarex.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.util.RequestPermission;
import com.velsarex.player.PlayerFileActivity;
import com.velsarex.player.R;
import com.velsarex.player.views.RegularTextView;

import java.util.Locale;

public class OpenDirectLinkDialog extends Dialog {
    View v = null;
    private Context mContext;
    SweetAlertDialog progress;
    AlertDialog.Builder builderDialog;

    public OpenDirectLinkDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is the same layout AddPlaylistDialog uses; setListeners replaces its title and
        // button text.
        setContentView(R.layout.add_playlist_dialog);
        Window window = getWindow();
        if (window.getDecorView() != null) {
            v = window.getDecorView();
            v.setBackgroundResource(android.R.color.transparent);
        }
        // Touches outside the content do not close the dialog.
        setCanceledOnTouchOutside(false);

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setListeners();
    }

    private void setListeners() {
        findViewById(R.id.agregar_btn).setOnClickListener(AgregarPlaylist);
        RegularTextView title = findViewById(R.id.title);
        title.setText(R.string.lblEnterURLToPlay);
        Button button = findViewById(R.id.agregar_btn);
        button.setText(R.string.lblPlay);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private View.OnClickListener AgregarPlaylist = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EditText url = findViewById(R.id.url_playlist);
            String urlText = url.getText().toString();
            // Each click starts a new task with the field's current text.
            new CheckURLTask().execute(urlText);
        }
    };

    private class CheckURLTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
            progress.getProgressHelper().setBarColor(Color.parseColor("#e62117"));
            progress.setTitleText(mContext.getString(R.string.lblLoading));
            // The spinner cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // This runs off the main thread. Any status other than 200, such as a 301 redirect or
            // a 404, yields an empty string, which onPostExecute treats as failure.
            int codeB = RequestPermission.getResponseCode(mContext, strings[0], false);
            if (codeB == 200) {
                return strings[0];
            } else {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The field is cleared after dismissing so it never holds a closed dialog.
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
            // A null or empty result means the check failed.
            if (s != null && s.length() > 0) {
                try {
                    // The extension is read from the URL's path in any case, so "x.MP4" and
                    // "x.mp4?t=1" play; other URLs that answered 200 close the dialog without
                    // playing.
                    String path = String.valueOf(Uri.parse(s).getPath()).toLowerCase(Locale.ROOT);
                    if (path.endsWith(".m3u8")) {
                        // Both branches build the same intent, with the URL as data and as the url
                        // extra plus an empty category; the m3u8 branch starts it from the
                        // dialog's context, the mp4 branch from the stored one.
                        Intent play = new Intent(getContext(), PlayerFileActivity.class).setData(Uri.parse(s));
                        play.putExtra("url", s).putExtra("category", "");
                        getContext().startActivity(play);
                    } else if (path.endsWith(".mp4")) {
                        Intent play = new Intent(getContext(), PlayerFileActivity.class).setData(Uri.parse(s));
                        play.putExtra("url", s).putExtra("category", "");
                        mContext.startActivity(play);
                    }
                    // The dialog closes only after a successful start; if building or starting the
                    // intent throws, the catch logs it and the dialog stays open.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Failed checks keep this dialog open behind the alert so the user can edit the
                // URL.
                showErrorAlert();
            }
        }

    }

    private void showErrorAlert() {
        // Only one error alert at a time: the builder stays set until the alert closes, by its
        // back button (which also clears the URL field) or the system back key.
        if (builderDialog == null) {
            builderDialog = new AlertDialog.Builder(getContext());
            builderDialog.setTitle(R.string.lblNotAvailableEmoji);
            builderDialog.setMessage(R.string.lblVideoNotAvailablenow);

            builderDialog.setPositiveButton(R.string.menu_back, (dialog, which) -> {
                dialog.dismiss();
                EditText url = findViewById(R.id.url_playlist);
                url.setText("");
                builderDialog = null;
            });
            // Clearing the builder here as well covers closing by the back key, so a later failure
            // can show a new alert.
            builderDialog.setOnDismissListener(dialog -> builderDialog = null);

            AlertDialog alertDialog = builderDialog.create();
            alertDialog.show();
        }
    }
}
