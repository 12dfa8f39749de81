/*
 * A title-less dialog that fills the screen over a transparent background and shows the
 * ads_consent_alert layout. Callers set its text with setMessage and attach their own listeners to
 * the accept and cancel buttons returned by the getters. The two switches are looked up in the
 * constructor, and saved preferences are read there too.
 */
package com.velsarex.player;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import com.velsarex.player.views.RegularTextView;

public class AdsConsentAlert extends Dialog {
    private Context mContext;
    View decorView = null;

    SwitchCompat switch_ads;
    SwitchCompat switch_analitica;

    public AdsConsentAlert(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ads_consent_alert);
        decorView = getWindow().getDecorView();
        // Clearing the decor background leaves only the layout's own drawing visible, instead of
        // the default dialog frame.
        decorView.setBackgroundResource(android.R.color.transparent);
        // This runs after setContentView so the window fills the screen rather than wrapping its
        // content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        switch_ads = (SwitchCompat)findViewById(R.id.switch_ads);
        switch_analitica = (SwitchCompat)findViewById(R.id.switch_analitica);
        // The "analitica" key is read from the private "localPreferences" file and defaults to
        // true when it has never been stored.
        SharedPreferences sp = getContext().getSharedPreferences("localPreferences", Context.MODE_PRIVATE);

        boolean analitica = sp.getBoolean("analitica", true);
    }

    public void setMessage(String msg){
        RegularTextView message = (RegularTextView) findViewById(R.id.message);
        message.setText(msg);
    }

    /**
     * Each call looks the view up again; findViewById returns null if the layout has no view with
     * this id.
     */
    public Button getCancelButton(){
        return (Button) findViewById(R.id.cancelar_btn);
    }
    public Button getAcceptButton(){
        return (Button) findViewById(R.id.accept_btn);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
