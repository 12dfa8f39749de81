/*
 * Lets the user grant or withdraw data consent with a switch. Each change goes to
 * Monedata.Consent, is saved as "consentGranted" in the "localPreferences" preferences, sets a
 * green or red underlined label and logs a Firebase Analytics event. On opening, a saved choice is
 * put back on the switch and label; with none saved, the switch keeps its layout state. setSpan
 * turns the privacy phrase in the title into a red underlined link. LinkTouchMovementMethod lets a
 * tap fire it only while the press stays on it, and MyClickableSpan.onClick then opens the privacy
 * page in WebActivity for the device language.
 */
package com.velsarex.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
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
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velsarex.player.views.RegularTextView;
import com.velsarex.player.views.WebActivity;

import io.monedata.Monedata;

import java.util.Locale;

public class GDPRActivity extends AppCompatActivity {
  private FirebaseAnalytics mFirebaseAnalytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gdpr);

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

    SwitchCompat switchCompat = ((SwitchCompat) findViewById(R.id.switchConsent));
    // The listener is registered before the saved choice is restored. A restored value that
    // differs from the switch's state therefore runs it too, sending the consent again, rewriting
    // the same key and logging an event.
    switchCompat.setOnCheckedChangeListener(
        (view, isChecked) -> {
          Monedata.Consent.set(this, isChecked);
          SharedPreferences preferences =
              getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
          // apply writes to disk in the background, but later reads of these preferences see the
          // new value at once.
          preferences.edit().putBoolean("consentGranted", isChecked).apply();
          if (isChecked) {
            ((TextView) findViewById(R.id.contentoption))
                .setText(
                    Html.fromHtml(
                        "<p><u>"
                            + getString(R.string.lblActivated)
                            + "</u></p>"));
            ((TextView) findViewById(R.id.contentoption)).setTextColor(Color.parseColor("#088e14"));
            Bundle params = new Bundle();
            params.putLong("success", 1);
            mFirebaseAnalytics.logEvent("GDPR_enabled", params);
          } else {
            ((TextView) findViewById(R.id.contentoption))
                .setText(
                    Html.fromHtml(
                        "<p><u>"
                            + getString(R.string.lblDeactivated)
                            + "</u></p>"));
            ((TextView) findViewById(R.id.contentoption)).setTextColor(Color.parseColor("#f93232"));
            Bundle params = new Bundle();
            params.putLong("success", 1);
            mFirebaseAnalytics.logEvent("GDPR_disabled", params);
          }
        });

    TextView nameHead = (TextView) findViewById(R.id.itemName);
    nameHead.setText(Html.fromHtml(getString(R.string.menu_gdpr)));

    SharedPreferences preferences = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    // contains tells "never chosen" apart from a saved false; once the key is present, the default
    // true passed to getBoolean is never used.
    if (preferences.contains("consentGranted")) {
      boolean isAccept = preferences.getBoolean("consentGranted", true);
      if (isAccept) {
        // If this fires the listener, its label is then set again to the same text.
        switchCompat.setChecked(true);
        ((TextView) findViewById(R.id.contentoption))
            .setText(Html.fromHtml("<p><u>" + getString(R.string.lblActivated) + "</u></p>"));
        ((TextView) findViewById(R.id.contentoption)).setTextColor(Color.parseColor("#088e14"));
      } else {
        switchCompat.setChecked(false);
        ((TextView) findViewById(R.id.contentoption))
            .setText(Html.fromHtml("<p><u>" + getString(R.string.lblDeactivated) + "</u></p>"));
        ((TextView) findViewById(R.id.contentoption)).setTextColor(Color.parseColor("#f93232"));
      }
    }

    findViewById(R.id.icon_back)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
              }
            });

    setSpan(((RegularTextView) findViewById(R.id.title)));
  }

  private void setSpan(RegularTextView textView) {
    String text = getString(R.string.consent);
    String consentPrivSpan = getString(R.string.consentprivSpan);

    SpannableString textSpan = new SpannableString(text);
    textSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), 0);
    // The span covers the first occurrence of consentprivSpan. The text must contain
    // consentprivSpan: indexOf would give -1 and setSpan would throw IndexOutOfBoundsException.
    textSpan.setSpan(
        new MyClickableSpan("Politica y privacidad", "#e51515", textView, consentPrivSpan),
        text.indexOf(consentPrivSpan),
        text.indexOf(consentPrivSpan) + consentPrivSpan.length(),
        0);
    // SPANNABLE keeps the text as a Spannable, which is the buffer the movement method's
    // onTouchEvent receives and sets the selection on.
    textView.setText(textSpan, TextView.BufferType.SPANNABLE);
    textView.setMovementMethod(new LinkTouchMovementMethod());
  }

  /**
   * Link span drawn in a fixed colour with an underline. Its click picks the privacy page from the
   * device language alone: German for de, English for en and Spanish for any other.
   */
  private class MyClickableSpan extends ClickableSpan {

    private final String mName;
    String URL;
    private int mNormalTextColor;
    boolean isUnderline;
    boolean needToManageClick;
    View view;

    MyClickableSpan(String name, String normalTextColor, View view, String url) {
      this.view = view;
      needToManageClick = true;
      // parseColor takes the "#RRGGBB" form here; a string it can't parse throws
      // IllegalArgumentException when the span is built.
      this.mNormalTextColor = Color.parseColor(normalTextColor);
      mName = name;
      URL = url;
    }

    @Override
    public void onClick(View view) {
      if (needToManageClick) {
        String urlread;
        Locale current = Locale.getDefault();
        if (current.getLanguage().equalsIgnoreCase("de")) {
          urlread = "https://www.vendor.example/apps/player/privacy/GE/";
        } else if (current.getLanguage().equalsIgnoreCase("en")) {
          urlread = "https://www.vendor.example/apps/player/privacy/EN/";
        }else {
          urlread = "https://www.vendor.example/apps/player/privacy/ES/";
        }
        Intent intent = new Intent(GDPRActivity.this, WebActivity.class);
        intent.putExtra("url", urlread);
        startActivity(intent);
      }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      super.updateDrawState(ds);
      // Replaces the link colour the superclass set on the paint with the fixed colour, and keeps
      // the underline.
      ds.setColor(mNormalTextColor);
      ds.setUnderlineText(true);
    }
  }

  /**
   * On ACTION_DOWN it records and highlights the span under the finger, and a move onto other text
   * or another span drops it. Any other action, such as ACTION_UP, is handed to LinkMovementMethod
   * only if a span is still held, so the link fires only when the press never left it.
   */
  private class LinkTouchMovementMethod extends LinkMovementMethod {
    private MyClickableSpan mPressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        mPressedSpan = getPressedSpan(widget, buffer, event);
        if (mPressedSpan != null) {
          Selection.setSelection(
              buffer, buffer.getSpanStart(mPressedSpan), buffer.getSpanEnd(mPressedSpan));
        }
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        MyClickableSpan touchedSpan = getPressedSpan(widget, buffer, event);
        if (mPressedSpan != null && touchedSpan != mPressedSpan) {
          mPressedSpan = null;
          Selection.removeSelection(buffer);
        }
      } else {
        if (mPressedSpan != null) {
          super.onTouchEvent(widget, buffer, event);
        }
        mPressedSpan = null;
        Selection.removeSelection(buffer);
      }
      // Returning true for every action, even with no span hit, keeps the rest of the gesture
      // coming to this method.
      return true;
    }

    /**
     * Turns a touch point into a text offset: padding is subtracted and scroll added to get layout
     * coordinates, so x=120 with 16 px left padding and no scroll gives 104. The line under y and
     * the nearest offset on it then pick the first MyClickableSpan covering that offset, or null.
     */
    private MyClickableSpan getPressedSpan(
        TextView widget, Spannable spannable, MotionEvent event) {

      int x = (int) event.getX();
      int y = (int) event.getY();

      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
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
