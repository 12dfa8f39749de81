/*
 * Shows the licence agreement page in a WebView: German for a de device language, English for en
 * and Spanish for any other. Each of its three buttons logs a Firebase Analytics event and closes
 * the screen with no transition animation. Accept sets result 1, while the back icon and the
 * cancel button both log the cancel event and set result 0, which a caller that started the screen
 * for a result receives.
 */
package com.velsarex.player;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class EULARequestScreen extends AppCompatActivity {

  WebView webView;
  public FirebaseAnalytics mFirebaseAnalytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_eularequest);

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

    String urlread = "https://www.vendor.example/apps/player/EULA/ES/"; // default is spanish
    Locale current = Locale.getDefault();
    // Only the language counts, so de_AT gets the German page and fr_FR gets the Spanish default.
    if (current.getLanguage().equalsIgnoreCase("de")) {
      urlread = "https://www.vendor.example/apps/player/EULA/GE/";
    }else if(current.getLanguage().equalsIgnoreCase("en")){
      urlread = "https://www.vendor.example/apps/player/EULA/EN/";
    }

    webView = findViewById(R.id.webView);
    webView.loadUrl(urlread);
    // Setting a WebViewClient keeps followed links inside this WebView rather than handing them to
    // a browser.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }
    });

    findViewById(R.id.icon_back).
        setOnClickListener(view -> {
          Bundle params = new Bundle();
          params.putString("success", "1");
          if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("click_button_cancel_EULA", params);
          }
          setResult(0);
          finish();
          overridePendingTransition(0, 0);
        });

    findViewById(R.id.accept_btn).
        setOnClickListener(
            view -> {
              Bundle params = new Bundle();
              params.putString("success", "1");
              if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("click_button_agree_EULA", params);
              }
              // 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so a caller must test for
              // 1 to detect acceptance.
              setResult(1);
              finish();
              overridePendingTransition(0, 0);
            });

    findViewById(R.id.cancelar_btn).
        setOnClickListener(
            view -> {
              Bundle params = new Bundle();
              params.putString("success", "1");
              if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("click_button_cancel_EULA", params);
              }
              setResult(0);
              finish();
              overridePendingTransition(0, 0);
            });
  }
}
