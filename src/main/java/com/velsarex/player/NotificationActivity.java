/*
 * Shows the notification settings screen: an underlined title, a switch that starts switched on,
 * and a label that reads activated in green or deactivated in grey. Toggling the switch only
 * repaints the label; this class stores no preference.
 */
package com.velsarex.player;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

public class NotificationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        TextView tv;
        // Html.fromHtml with a flags argument exists only from API 24 (N); older devices use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv = ((TextView) findViewById(R.id.title_text));
            tv.setText(Html.fromHtml("<u>" + getString(R.string.notificaciones_title) + "</u>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv = ((TextView) findViewById(R.id.title_text));
            tv.setText(Html.fromHtml("<u>" + getString(R.string.notificaciones_title) + "</u>"));
        }

        SwitchCompat toogle = ((SwitchCompat) findViewById(R.id.toogle));
        toogle.setChecked(true);
        // setChecked runs before the listener is attached, so the label is painted here by calling
        // setState directly.
        setState(true);

        toogle.setOnCheckedChangeListener((buttonView, isChecked) -> setState(isChecked));

        findViewById(R.id.icon_back).setOnClickListener(v -> {
            NotificationActivity.this.finish();
            // Passing 0 for both animations closes the screen without a transition.
            overridePendingTransition(0, 0);
        });
    }

    /**
     * Underlines the label text through the same API-level split that onCreate uses.
     */
    private void setState(boolean isChecked) {
        TextView tv = ((TextView) findViewById(R.id.state));

        String state;
        if (isChecked) {
            tv.setTextColor(Color.parseColor("#279300"));
            state = getString(R.string.lblActivated);
        } else {
            tv.setTextColor(Color.parseColor("#e7e7e7"));
            state = getString(R.string.lblDeactivated);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml("<u>" + state + "</u>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv.setText(Html.fromHtml("<u>" + state + "</u>"));
        }
    }
}
