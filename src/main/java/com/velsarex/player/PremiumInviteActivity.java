/*
 * Shows a premium offer screen with tappable privacy and terms links. Declining through nothanks
 * or close records isPremiumInitialAccepted=true in localPreferences and opens MainActivity, while
 * begin starts a purchase through BillingUtil. premiumGained(true) sets MainActivity.isPremium,
 * logs a subscription event and hands over to callMain, which also records the flag before
 * returning to MainActivity. setSpan builds the link text, and LinkTouchMovementMethod delivers a
 * click only when the finger lifts on the same span it pressed.
 */
package com.velsarex.player;

import android.content.Intent;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.util.BillingUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velsarex.player.views.RegularTextView;
import com.velsarex.player.views.WebActivity;

import java.util.Locale;

public class PremiumInviteActivity extends AppCompatActivity{

    RegularTextView term;
    SweetAlertDialog pDialog;
    /**
     * Static, so every instance shares it; it stays null until onCreate runs, which is why
     * premiumGained checks it before logging.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_invitation_activity);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        term = findViewById(R.id.terms);

        setSpan(term);

        // nothanks and close do the same thing: they store the flag, open MainActivity and finish
        // this screen.
        findViewById(R.id.nothanks).setOnClickListener(v -> {
            // apply() updates memory at once and writes to disk in the background.
            getSharedPreferences("localPreferences", MODE_PRIVATE).edit()
                    .putBoolean("isPremiumInitialAccepted", true)
                    .apply();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

        findViewById(R.id.close).setOnClickListener(v -> {
            getSharedPreferences("localPreferences", MODE_PRIVATE).edit()
                    .putBoolean("isPremiumInitialAccepted", true)
                    .apply();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

        findViewById(R.id.begin).setOnClickListener(v -> {
            // Passes this activity, BillingUtil.mensual and the source label
            // "Premium_invites_screen".
            BillingUtil.shared.callPurchase(this, BillingUtil.mensual, "Premium_invites_screen");
        });

    }

    /**
     * A false argument does nothing, so the user stays on this screen.
     */
    public void premiumGained(boolean show){
        if(show){
            MainActivity.isPremium = true;
            Bundle bundle = new Bundle();
            bundle.putLong(FirebaseAnalytics.Param.SUCCESS, 1);

            if(mFirebaseAnalytics != null){
                mFirebaseAnalytics.logEvent("premium_suscribed_welcome", bundle);
            }

            callMain();
        }
    }

    public void callMain() {

        // Dismisses the dialog only when pDialog has been set.
        if(pDialog != null){
            pDialog.dismiss();
        }

        getSharedPreferences("localPreferences", MODE_PRIVATE).edit()
                .putBoolean("isPremiumInitialAccepted", true)
                .apply();

        finish();
        Intent intent = new Intent(this, MainActivity.class);
        // setFlags changes the intent itself, so both starts carry CLEAR_TOP|SINGLE_TOP. An
        // existing MainActivity in the task is brought to the front, and the activities above it
        // are cleared.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);
    }

    /**
     * Builds policy + blank line + terms. For example, with "Privacy" and "Terms" the message is
     * "Privacy\n\nTerms" (14 chars): the terms span covers 9 to 14 and the privacy span covers 0
     * to 7. indexOf finds the first match, so if the terms text also occurs inside the policy
     * text, the terms span starts earlier.
     */
    private void setSpan(RegularTextView view) {
        String policy = getString(R.string.lblPolicy);
        String eula = getString(R.string.lblTerms);
        String message = policy+"\n\n"+eula;
        SpannableString spanString = new SpannableString(message);
        ClickableSpan clickableSpan;
        spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, message.length(), 0);

        clickableSpan = new MyClickableSpan("#000000", view, "eula");
        spanString.setSpan(clickableSpan, message.indexOf(eula), message.length(), 0);
        clickableSpan = new MyClickableSpan("#000000", view, "privacy");
        spanString.setSpan(clickableSpan, message.indexOf(policy), message.indexOf(policy) + policy.length(), 0);

        view.setText(spanString, TextView.BufferType.SPANNABLE);
        view.setMovementMethod(new LinkTouchMovementMethod());

    }

    /**
     * A name containing "eula" selects the terms pages and any other name selects the privacy
     * pages. Within each, the device language "de" or "en" picks its own page, and any other
     * language falls back to the third.
     */
    private class MyClickableSpan extends ClickableSpan {
        View view;
        boolean needToManageClick;
        private int mNormalTextColor;
        String URL;

        MyClickableSpan(String textColor, View view, String name) {
            super();
            this.view = view;
            this.needToManageClick = true;
            mNormalTextColor = Color.parseColor(textColor);
            this.URL = name;
        }

        @Override
        public void onClick(View widget) {
            if (this.needToManageClick) {
                String url;
                if (URL.contains("eula")) {
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
                        url = "https://www.company.example/apps/app/EULA/GE/";
                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")){
                        url = "https://www.company.example/apps/app/EULA/EN/";
                    }else{
                        url = "https://www.company.example/apps/app/EULA/ES/";
                    }
                } else {
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
                        url = "https://www.company.example/apps/app/privacy/GE/";
                    } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")){
                        url = "https://www.company.example/apps/app/privacy/EN/";
                    }else{
                        url = "https://www.company.example/apps/app/privacy/ES/";
                    }
                }

                // The chosen page opens in WebActivity under the "url" extra.
                Intent intent = new Intent(PremiumInviteActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                PremiumInviteActivity.this.startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in the colour given to the constructor, here black, and underlined.
            ds.setColor(mNormalTextColor);
            ds.setUnderlineText(true);
        }
    }

    /**
     * ACTION_DOWN records the span under the finger and selects it. Moving off that span cancels
     * the press, and any other action, such as UP or CANCEL, passes the event to
     * LinkMovementMethod only while the press is still held, which fires onClick on UP.
     */
    private class LinkTouchMovementMethod extends LinkMovementMethod {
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
         * Turns the touch point into a text offset by removing the padding and adding the scroll.
         * For example, x=120 with paddingLeft 20 and scrollX 0 gives 100. It returns the first
         * MyClickableSpan at that offset, or null.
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
