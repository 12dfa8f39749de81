/*
 * Shows a full-screen message dialog over a player activity, with a backdrop that closes it on tap
 * and two actions gated on the static flags BasePlayer.isDisplayMessageEnabled and
 * MainActivity.isPremium. Premium users toggle message display or start the message code flow on
 * the hosting BasePlayer. Non-premium users have this dialog closed and replaced by a
 * NoPremiumMessageDialog with an explanatory text. Both actions cast the context to BasePlayer, so
 * the host must be one.
 */
package com.velsarex.player.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.util.tickydb.MyDB;
import com.velsarex.player.MainActivity;
import com.velsarex.player.R;
import com.velsarex.player.cast.BasePlayer;

public class MessageDialogOp extends Dialog {
    MyDB myDB;
    private View v = null;
    private Activity mContext;

    public MessageDialogOp(Activity context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog_op);
        Window window = getWindow();
        v = window.getDecorView();
        v.setBackgroundResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setListeners();
    }

    /**
     * Swaps which spacer is shown and gives the inner panel full width and content height; the new
     * RelativeLayout params replace any layout rules the panel had.
     */
    void setVertical() {
        findViewById(R.id.spacer).setVisibility(View.GONE);
        findViewById(R.id.spacer2).setVisibility(View.VISIBLE);
        findViewById(R.id.subcontainer).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void setListeners() {
        // Tapping the outer container closes the dialog.
        findViewById(R.id.container).setOnClickListener(view -> dismiss());

        // Giving the inner panel its own listener consumes taps on it, so they never reach the
        // container's dismiss.
        findViewById(R.id.subcontainer).setOnClickListener(view -> {
            Log.d("ref", "inside");
        });

        findViewById(R.id.disableMessage).setOnClickListener(view -> {
            // Both actions do nothing while message display is off.
            if (BasePlayer.isDisplayMessageEnabled) {
                if (MainActivity.isPremium) {
                    disableOrEnableMessage();
                } else {
                    dismiss();
                    // This dialog is dismissed first so the two do not stack; true keeps the ok
                    // (premium) button visible in the new dialog.
                    NoPremiumMessageDialog dialog = new NoPremiumMessageDialog(mContext, true);
                    dialog.setMessage(mContext.getString(R.string.lblSilenceMessage));
                    dialog.show();
                }
            }
        });

        findViewById(R.id.send_message).setOnClickListener(view -> {
            if (BasePlayer.isDisplayMessageEnabled) {
                if (MainActivity.isPremium) {
                    ((BasePlayer) mContext).callMessageCode();
                } else {
                    dismiss();
                    NoPremiumMessageDialog dialog = new NoPremiumMessageDialog(mContext, true);
                    dialog.setMessage(getContext().getString(R.string.lblMessageOnlyPremium));
                    dialog.show();
                }
            }
        });
    }

    private void disableOrEnableMessage() {
        dismiss();
        // The static flag flips before the activity is called, so it already holds the new value
        // when BasePlayer.disableOrEnableMessage runs.
        BasePlayer.isDisplayMessageEnabled = !BasePlayer.isDisplayMessageEnabled;
        ((BasePlayer)mContext).disableOrEnableMessage();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Sets the description text; call it after construction.
     */
    public void setMessage(String message) {
        TextView msg = findViewById(R.id.descripcion);
        msg.setText(message);
    }
}
