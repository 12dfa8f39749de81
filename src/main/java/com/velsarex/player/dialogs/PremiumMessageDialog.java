/*
 * A dialog for writing a nickname and a message that are sent as an HTTP GET on a background task.
 * When the dialog is built, static flags on BasePlayer decide whether the form is usable.
 * bloqued_message_button shows the test-mode text. alta_demanda_message_button together with
 * need_to_wait_to shows the limit text. Text watchers keep the counters and canSend up to date,
 * and the OK listener acts only while canSend is true. Under high demand a send sets
 * need_to_wait_to and starts the player's timer, so a dialog built while that flag stays set opens
 * blocked. The last nickname is kept in the localPreferences SharedPreferences and filled in next
 * time.
 */
package com.velsarex.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.JsonUtils;
import com.velsarex.player.R;
import com.velsarex.player.cast.BasePlayer;
import com.velsarex.player.views.RegularButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PremiumMessageDialog extends Dialog {

    View v = null;
    private BasePlayer mContext;
    /**
     * Starts false, so OK does nothing until needActivate sees both fields non-empty.
     */
    boolean canSend;
    private final View.OnClickListener OkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            if (canSend) {
                // under high demand, the next message has to wait
                if (BasePlayer.alta_demanda_message_button == true) {
                    // The flag is set before the timer starts, so any dialog opened from now on
                    // finds it already true.
                    BasePlayer.need_to_wait_to = true;
                    mContext.startOnDemandTimer();
                }

                Toast.makeText(getContext(), getContext().getString(R.string.lblYourMessageWillShowSoon), Toast.LENGTH_LONG).show();


                String nickname = ((EditText) findViewById(R.id.nickname)).getText().toString();
                String messageText = ((EditText) findViewById(R.id.message)).getText().toString();


                String encodedNickname = "";
                String encodedMessage = "";
                // Encoding keeps user text from splitting the query; for example "Ana & Leo"
                // becomes "Ana+%26+Leo". UTF-8 is always supported in Java, so the catch leaves an
                // empty string only in theory.
                try {
                    encodedNickname = URLEncoder.encode(nickname, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    encodedMessage = URLEncoder.encode(messageText, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                String URL = String.format("https://api.service.example/add_message.php?nickname=%s&message=%s", encodedNickname, encodedMessage);

                // send message
                SendMessageTask sendMessage = new SendMessageTask(getContext());
                // execute runs doInBackground off the UI thread; the dialog does not wait for the
                // reply before saving and closing.
                sendMessage.execute(URL);


                SharedPreferences settingsPrefs = mContext.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
                // The raw nickname, not the encoded form, is saved; apply writes it
                // asynchronously.
                settingsPrefs.edit().putString("nickname_message", nickname).apply();


                dismiss();

            }

        }
    };

    public PremiumMessageDialog(BasePlayer context) {
        super(context);

        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.premium_message_dialog);

        if (getWindow().getDecorView() != null) {
            v = getWindow().getDecorView();

            v.setBackgroundResource(android.R.color.transparent);
        }

        setCanceledOnTouchOutside(true);


        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        initInterface();
        setListeners();

    }


    /**
     * Both checks can apply at once; when they do, the second one's text replaces the first.
     * canShow only controls whether the saved nickname is filled in.
     */
    private void initInterface() {


        boolean canShow = true;

        if (BasePlayer.bloqued_message_button == true) {

            // THE MESSAGE HAS BEEN BLOCK
            setDisabledStyle();

            ((TextView) findViewById(R.id.descripcion)).setText(mContext.getString(R.string.lblThisIsTestModeText));


            // Setting this skips the prefill, so the blocked placeholder text stays in the
            // nickname field.
            canShow = false;

        }

        if (BasePlayer.alta_demanda_message_button == true &&
                BasePlayer.need_to_wait_to == true) {
            setDisabledStyle();

            ((TextView) findViewById(R.id.descripcion)).setText(R.string.lblMessageLimitation);


            canShow = false;

        }

        if (canShow == true) {
            SharedPreferences settingsPrefs = mContext.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);


            // This runs before setListeners adds the text watchers, so the prefill does not fire
            // them. The counter is therefore set by hand, for example "6/15", and canSend stays
            // false until the message field is edited.
            if (settingsPrefs.contains("nickname_message")) {

                ((TextView) findViewById(R.id.nickname)).setText(settingsPrefs.getString("nickname_message", ""));
                ((TextView) findViewById(R.id.nickname_left)).setText(((TextView) findViewById(R.id.nickname)).length() + "/" + 15);

            }

        }
    }


    /**
     * Greys both field backgrounds, disables input, and hides the counters and the OK button, so
     * OkListener cannot be reached.
     */
    private void setDisabledStyle() {
        findViewById(R.id.message_container).getBackground().setColorFilter(Color.parseColor("#d6d6d6"), PorterDuff.Mode.SRC_ATOP);

        findViewById(R.id.nickname_container).getBackground().setColorFilter(Color.parseColor("#d6d6d6"), PorterDuff.Mode.SRC_ATOP);

        findViewById(R.id.nickname).setEnabled(false);
        findViewById(R.id.message).setEnabled(false);

        findViewById(R.id.nickname_left).setVisibility(View.GONE);
        findViewById(R.id.message_left).setVisibility(View.GONE);


        // The length filter also applies to setText, so the blocked nickname placeholder below is
        // cut to 25 characters.
        InputFilter[] textLenght = {new InputFilter.LengthFilter(25)};


        ((TextView) findViewById(R.id.nickname)).setFilters(textLenght);

        ((TextView) findViewById(R.id.nickname)).setText(R.string.lblNickNameBlocked);


        ((TextView) findViewById(R.id.nickname)).setTextColor(Color.parseColor("#a2a0a0"));


        ((TextView) findViewById(R.id.message)).setText(R.string.lblMessageBlocked);
        ((TextView) findViewById(R.id.message)).setTextColor(Color.parseColor("#a2a0a0"));


        findViewById(R.id.ok).setVisibility(View.GONE);
    }

    /**
     * Called after every edit of either field. Any character counts, even a lone space; both
     * lengths above zero turn OK red and allow sending, otherwise it turns grey.
     */
    private void needActivate() {
        RegularButton ok = findViewById(R.id.ok);


        if (((TextView) findViewById(R.id.nickname)).length() > 0
                && ((TextView) findViewById(R.id.message)).length() > 0) {

            ok.getBackground().setColorFilter(Color.parseColor("#ff0000"), PorterDuff.Mode.SRC_ATOP);
            canSend = true;
        } else {
            ok.getBackground().setColorFilter(Color.parseColor("#d6d6d6"), PorterDuff.Mode.SRC_ATOP);
            canSend = false;
        }

    }

    private void setListeners() {
        findViewById(R.id.ok).setOnClickListener(OkListener);

        findViewById(R.id.container).setOnClickListener(view1 -> {
            dismiss();
        });

        // Taps that land on the subcontainer go to this logging handler instead of the container's
        // dismiss.
        findViewById(R.id.subcontainer).setOnClickListener(view1 -> {
            Log.d("ref", "inside");
        });


        ((TextView) findViewById(R.id.message)).addTextChangedListener(new TextWatcher() {
            // afterTextChanged re-checks whether sending is allowed, while onTextChanged only
            // updates the counter.
            public void afterTextChanged(Editable s) {
                needActivate();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                ((TextView) findViewById(R.id.message_left)).setText(((TextView) findViewById(R.id.message)).length() + "/" + 50);


            }
        });

        ((TextView) findViewById(R.id.nickname)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                needActivate();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            // The "/15" here and "/50" for the message are display text only; this code applies no
            // limit to the typed text.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                ((TextView) findViewById(R.id.nickname_left)).setText(((TextView) findViewById(R.id.nickname)).length() + "/" + 15);

            }
        });


    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Fetches the first URL it is given through JsonUtils.getJSONString on a background thread.
     * onPostExecute receives the response and does nothing beyond the base call.
     */
    private class SendMessageTask extends AsyncTask<String, Void, String> {
        Context mActivity;

        public SendMessageTask(Context act) {
            mActivity = act;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            return JsonUtils.getJSONString(urls[0]);
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);


        }
    }
}
