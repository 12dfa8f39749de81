/*
 * Shows a full-screen dialog telling a user that a feature needs premium, with an optional ok
 * button that sends the hosting activity to its premium screen. Callers build it, set text through
 * setMessage, showCommingSoon or setOkText, may switch the layout with setVertical or
 * setDisabledStyle, then show it. The ok handler checks the context against four activity types
 * and calls goToPremiumFromDialog on each one it matches before dismissing.
 */
package com.velsarex.player.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.util.tickydb.MyDB;
import com.velsarex.player.CategoriesActivity;
import com.velsarex.player.MainActivity;
import com.velsarex.player.R;
import com.velsarex.player.VideosActivity;
import com.velsarex.player.cast.BasePlayer;

public class NoPremiumMessageDialog extends Dialog {
    MyDB myDB;
    private View v = null;
    private Activity mContext;

    public NoPremiumMessageDialog(Activity context, boolean isMessage) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.no_premium_message_dialog);
        Window window = getWindow();
        v = window.getDecorView();
        v.setBackgroundResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // With isMessage false, the ok button is hidden entirely; its listener is still attached
        // below.
        if (!isMessage)
            findViewById(R.id.ok).setVisibility(View.GONE);
        setListeners();
    }

    /**
     * Swaps which spacer is shown and gives the inner panel full width and content height; the new
     * RelativeLayout params replace any layout rules the panel had.
     */
    public void setVertical() {
        findViewById(R.id.spacer).setVisibility(View.GONE);
        findViewById(R.id.spacer2).setVisibility(View.VISIBLE);
        findViewById(R.id.subcontainer).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void setListeners() {
        // Tapping the outer container closes the dialog.
        findViewById(R.id.container).setOnClickListener(view -> dismiss());

        // A listener on the inner panel consumes its taps, so they do not reach the container's
        // dismiss.
        findViewById(R.id.subcontainer).setOnClickListener(view -> {
            Log.d("ref", "inside");
        });

        findViewById(R.id.ok).setOnClickListener(OkListener);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void setMessage(String message) {
        TextView msg = findViewById(R.id.descripcion);
        msg.setText(message);
    }

    /**
     * Makes the label visible whatever visibility the layout gave it.
     */
    public void showCommingSoon(String commingSoon) {
        TextView com = findViewById(R.id.coomingsoon);
        com.setText(commingSoon);
        com.setVisibility(View.VISIBLE);
    }

    void setOkText(String okText) {
        Button button = findViewById(R.id.ok);
        button.setText(okText);
    }

    /**
     * Gives the ok button a disabled look: tapping it no longer does anything, and its background
     * is greyed. It also swaps spacers like setVertical but leaves the panel's layout params
     * unchanged.
     */
    public void setDisabledStyle(String okTxt) {
        findViewById(R.id.test_text).setVisibility(View.GONE);
        findViewById(R.id.spacer).setVisibility(View.GONE);
        findViewById(R.id.spacer2).setVisibility(View.VISIBLE);
        findViewById(R.id.ok).setOnClickListener(null);
        // SRC_ATOP tints only the pixels the background drawable already draws, so its shape is
        // kept.
        findViewById(R.id.ok).getBackground().setColorFilter(Color.parseColor("#d6d6d6"), PorterDuff.Mode.SRC_ATOP);
        setOkText(okTxt);
    }

    private View.OnClickListener OkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // These are independent checks, not else-if: an activity matching several types gets
            // each call, and with no match ok only dismisses.
            if(mContext instanceof BasePlayer) {
                ((BasePlayer) mContext).goToPremiumFromDialog();
            }
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).goToPremiumFromDialog();
            }
            if (mContext instanceof CategoriesActivity) {
                ((CategoriesActivity) mContext).goToPremiumFromDialog();
            }

            if (mContext instanceof VideosActivity) {
                ((VideosActivity) mContext).goToPremiumFromDialog();
            }
            // The dialog is dismissed after the navigation call.
            dismiss();
        }
    };
}
