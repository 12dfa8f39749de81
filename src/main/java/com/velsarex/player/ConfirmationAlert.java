/*
 * A title-less dialog that fills the screen on a transparent window, laid out from
 * confirmation_alert. Callers fill in the title and message text and attach their own listeners to
 * the accept and cancel buttons.
 */
package com.velsarex.player;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.velsarex.player.views.RegularTextView;

public class ConfirmationAlert extends Dialog {
  private Context mContext;

  View decorView = null;

 



  public ConfirmationAlert(Context context) {
    super(context);
    this.mContext = context;

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.confirmation_alert);

    decorView = getWindow().getDecorView();

    // A transparent decor view means only what the layout itself draws is visible.
    decorView.setBackgroundResource(android.R.color.transparent);

    setCanceledOnTouchOutside(false);

    // Set after setContentView so the window fills the whole screen.
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT);

  }

  public void setMessage(String msg) {
    RegularTextView message = (RegularTextView) findViewById(R.id.message);
    message.setText(msg);
  }


  public void setTitleDialog(String msg) {
    RegularTextView title = (RegularTextView) findViewById(R.id.title);
    title.setText(msg);
  }

  /**
   * No listeners are set here, so the caller must handle clicks and dismiss the dialog.
   */
  public Button getCancelButton() {
    return (Button) findViewById(R.id.cancelar_btn);
  }

  public Button getAcceptButton() {
    return (Button) findViewById(R.id.accept_btn);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }



}
