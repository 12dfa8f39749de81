/*
 * Help menu whose entries open pages in WebActivity through navigateURL. The privacy and licence
 * pages come in German for a de device language, English for en and Spanish for any other, and
 * there is also one open source page. A consent entry opens GDPRActivity, and the back icon closes
 * the screen with no transition animation.
 */
package com.velsarex.player;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velsarex.player.views.WebActivity;

import java.util.Locale;

public class HelpActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);

    findViewById(R.id.menu_privacy)
        .setOnClickListener(
            view -> {
              // The language is read on every click, so a locale change while the screen is open
              // shows on the next tap.
              Locale current = Locale.getDefault();
              if (current.getLanguage().equalsIgnoreCase("de")) {
                navigateURL("https://www.vendor.example/apps/player/privacy/GE/");
              } else if (current.getLanguage().equalsIgnoreCase("en")) {
                navigateURL("https://www.vendor.example/apps/player/privacy/EN/");
              } else {
                navigateURL("https://www.vendor.example/apps/player/privacy/ES/");
              }
            });

    findViewById(R.id.menu_licence)
        .setOnClickListener(
            view -> {
              Locale current = Locale.getDefault();
              if (current.getLanguage().equalsIgnoreCase("de")) {
                navigateURL("https://www.vendor.example/apps/player/EULA/GE/");
              } else if (current.getLanguage().equalsIgnoreCase("en")) {
                navigateURL("https://www.vendor.example/apps/player/EULA/EN/");
              } else {
                navigateURL("https://www.vendor.example/apps/player/EULA/ES/");
              }
            });

    findViewById(R.id.menu_free_code)
        .setOnClickListener(
            view -> {
              navigateURL("https://www.vendor.example/apps/player/opensource/");
            });

    findViewById(R.id.menu_consent)
        .setOnClickListener(
            view -> {
              // Inside a lambda, this is the activity itself, so it serves as the Context for the
              // Intent.
              Intent intent = new Intent(this, GDPRActivity.class);
              startActivity(intent);
            });

    findViewById(R.id.icon_back)
        .setOnClickListener(
            view -> {
              finish();
              overridePendingTransition(0, 0);
            });
  }

  /**
   * Sends the address as the "url" extra, the same key GDPRActivity and InformationActivity use
   * when opening WebActivity.
   */
  public void navigateURL(String url) {
    Intent intent = new Intent(this, WebActivity.class);
    intent.putExtra("url", url);
    startActivity(intent);
  }
}
