package com.velsarex.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.applinks.AppLinkData;

public class DeepLinkActivity extends AppCompatActivity {

  private String facebookDeeplinkURL;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The result arrives later in this callback, so every check and the navigation happen inside
    // it.
    AppLinkData.fetchDeferredAppLinkData(
            this,
            appLinkData -> {
              if (appLinkData != null && appLinkData.getTargetUri() != null) {
                facebookDeeplinkURL = appLinkData.getTargetUri().toString();
              }

    SharedPreferences preferences = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    if(facebookDeeplinkURL != null && facebookDeeplinkURL.startsWith("ticky:"))
    {
      if (preferences.getBoolean("isFirstRunNew", true))
      {
        Intent intent=new Intent(getApplicationContext(), IntroActivity.class);
        intent.putExtra("fromMain",true);
        intent.putExtra("urlDeepLink",facebookDeeplinkURL.replace("ticky://",""));
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        overridePendingTransition(R.anim.slide_x_100_to_0,R.anim.slide_x_0_to_minus100);
      }
      else
      {
        Intent intent;
        intent=new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("urlDeepLink",facebookDeeplinkURL.replace("ticky://",""));
        MainActivity.facebookDeeplinkURL = facebookDeeplinkURL.replace("ticky://","");
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
      }
      finish();
    }
            });
  }
}
