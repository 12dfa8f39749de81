/*
 * Information screen with five actions: back closes it, and suggestions opens an email chooser
 * with a localized subject. Privacy and terms each open a page in WebActivity, and rate opens this
 * app's store listing. Privacy follows the same choice as the other screens (de, en, else
 * Spanish). Terms shows Spanish only for a Spanish locale that names a country, and English for
 * everything else.
 */
package com.velsarex.player;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velsarex.player.views.WebActivity;

import java.util.Locale;

public class InformationActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.information_activity);

    findViewById(R.id.btnBack).setOnClickListener(view -> finish());

    findViewById(R.id.sugerencias)
        .setOnClickListener(
            v -> {
              // Referencia a contactanos
              Intent emailIntent =
                  new Intent(
                      Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@vendor.example", null));
              // SENDTO with a mailto Uri offers only apps that handle mailto, such as email
              // clients.
              emailIntent.putExtra(
                  Intent.EXTRA_SUBJECT,
                  String.format(Locale.getDefault(), getString(R.string.suggestion_subject)));
              emailIntent.putExtra(Intent.EXTRA_TEXT, "");
              startActivity(Intent.createChooser(emailIntent, getString(R.string.lblSendEmail)));
            });

    findViewById(R.id.politicas)
        .setOnClickListener(
            v ->
            {
              String urlread = "https://www.vendor.example/apps/player/privacy/ES/"; // default is spanish
              Locale current = Locale.getDefault();
              if (current.getLanguage().equalsIgnoreCase("de")) {
                urlread = "https://www.vendor.example/apps/player/privacy/GE/";
              }
              else if (current.getLanguage().equalsIgnoreCase("en")) {
                urlread = "https://www.vendor.example/apps/player/privacy/EN/";
              }
              Intent intent = new Intent(InformationActivity.this, WebActivity.class);
              intent.putExtra("url", urlread);
              startActivity(intent);
            });

    findViewById(R.id.terminos).setOnClickListener(view -> {
      String urlread = "https://www.vendor.example/apps/player/terms/EN/";
      Locale current = Locale.getDefault();
      // Example: es_ES and es_MX contain "es_" and get Spanish; a plain es locale has no
      // underscore and gets English, as en_US does.
      if (current.toString().contains("es_")) {
        urlread = "https://www.vendor.example/apps/player/terms/ES/";
      }
      Intent intent = new Intent(InformationActivity.this, WebActivity.class);
      intent.putExtra("url", urlread);
      startActivity(intent);
    });

    findViewById(R.id.valorar)
            .setOnClickListener(view -> {

              String appPackageName = getPackageName();
              try {
                // market: opens a store app; when none handles it, ActivityNotFoundException sends
                // the user to the web listing instead.
                startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)));
              } catch (ActivityNotFoundException anfe) {
                startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        "https://play.google.com/store/apps/details?id=" + appPackageName)));
              }

            });
  }
}
