/*
 * A pause menu shown over a BasePlayer with two options: turn on-screen messages on or off, and
 * cast the current stream to a TV. Both options check MainActivity.isPremium when tapped; users
 * without it get a NoPremiumMessageDialog with a message for that feature. The toggle's state
 * lives in the static BasePlayer.isDisplayMessageEnabled, shared with the player.
 * updateDialogOptions repaints the row from that flag whenever it changes. A tap on the container
 * view closes the menu.
 */
package com.velsarex.player.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.tickydb.MyDB;
import com.velsarex.player.MainActivity;
import com.velsarex.player.R;
import com.velsarex.player.WatchOnTvActivity;
import com.velsarex.player.cast.BasePlayer;

public class PlayerOptionDialog extends Dialog {

    View v = null;
    MyDB myDB;
    private BasePlayer mContext;

    /**
     * Takes a BasePlayer rather than a plain Context because the dialog calls its
     * disableOrEnableMessage and reads its launch intent.
     */
    public PlayerOptionDialog(BasePlayer context) {
        super(context);

        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pause_options_dialog);

        if (getWindow().getDecorView() != null) {
            v =  getWindow().getDecorView();

            v.setBackgroundResource(android.R.color.transparent);
        }

        // Outside taps cancel the dialog as well as taps on the container.
        setCanceledOnTouchOutside(true);


        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);



        configPauseMenu();

        findViewById(R.id.container).setOnClickListener(v -> {
            dismiss();
        });




        updateDialogOptions();

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


    }



    /**
     * Flips the static flag, repaints the row, then notifies the player, so the player already
     * sees the new value. Example: true becomes false, and the row shows the deactivated title and
     * the activate label.
     */
    private void disableOrEnableMessage() {


        BasePlayer.isDisplayMessageEnabled = !BasePlayer.isDisplayMessageEnabled;


        updateDialogOptions();

        mContext.disableOrEnableMessage();



    }







    /**
     * Paints one of two states. Enabled gives a dark title, grey button text on the
     * remove_ad_option background and a red icon. Disabled gives a grey title, white text on
     * begin_home_btn and a grey icon. The button label names what the next tap will do.
     */
    private void updateDialogOptions(){

        ImageView icon = findViewById(R.id.disableMessage_icon);

        TextView title = findViewById(R.id.disableMessage_title);


        TextView button = findViewById(R.id.disableMessage_button);


        if(BasePlayer.isDisplayMessageEnabled == true){

            title.setText(mContext.getString(R.string.lblMessageActivated));
            title.setTextColor(Color.parseColor("#222222"));
            button.setText(mContext.getString(R.string.lblDisable));
            button.setTextColor(Color.parseColor("#5c5c5c"));
            button.setBackgroundResource(R.drawable.remove_ad_option);
            icon.setColorFilter(Color.parseColor("#ff0000"), PorterDuff.Mode.SRC_ATOP);
        }else{
            title.setText(mContext.getString(R.string.lblMessageDeactivated));
            title.setTextColor(Color.parseColor("#929292"));
            button.setText(mContext.getString(R.string.lblActive));
            button.setTextColor(Color.parseColor("#ffffff"));
            button.setBackgroundResource(R.drawable.begin_home_btn);
            icon.setColorFilter(Color.parseColor("#888888"), PorterDuff.Mode.SRC_ATOP);
        }



    }


    /**
     * Paints the row before any tap, then wires both options. Each option reads isPremium at tap
     * time, so a change made after the dialog is built still takes effect.
     */
    private void configPauseMenu() {


        updateDialogOptions();


        findViewById(R.id.disableMessage).setOnClickListener(view1 -> {

            if (MainActivity.isPremium) {
                disableOrEnableMessage();

            } else {
                // The menu closes before the upsell dialog appears, so the two never stack.
                dismiss();


                final NoPremiumMessageDialog dialog = new NoPremiumMessageDialog(mContext, true);
                dialog.setMessage(getContext().getString(R.string.lblSilenceMessage));
                dialog.show();

            }


        });

        findViewById(R.id.cromecast).setOnClickListener(view1 -> {

            // Dismisses first in both branches, so the menu is gone whether casting starts, fails
            // or is refused.
            dismiss();
            if (MainActivity.isPremium) {

                // CHROMECAST PRESSS


                if (mContext.getIntent() != null && mContext.getIntent().hasExtra("cast_url")) {


                    // The player must have been launched with a cast_url extra; its value is
                    // passed on under the key url to WatchOnTvActivity.
                    String url = mContext.getIntent().getStringExtra("cast_url");


                    Intent intent = new Intent(mContext, WatchOnTvActivity.class);

                    intent.putExtra("url", url);

                    mContext.startActivity(intent);


                } else {
                    // Without that extra, only a toast appears and no activity starts.
                    Toast.makeText(mContext, "No URL to cast", Toast.LENGTH_LONG).show();
                }


            } else {


                // Users without premium get the casting-specific message instead.
                final NoPremiumMessageDialog dialog = new NoPremiumMessageDialog(mContext, true);
                dialog.setMessage(getContext().getString(R.string.lblPOptionFuncChrom));
                dialog.show();

            }
        });
    }

}
