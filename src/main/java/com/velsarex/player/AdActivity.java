/*
 * Shows a full-screen, landscape promo view and logs Firebase events for its display and for taps
 * on it. A tap opens MainActivity with the "goto_premium" extra and closes this screen. The
 * CustomAd view is handed this activity through setParent. requestFinish ends the screen with
 * result code 400 and passes back the incoming "link" extra.
 */
package com.velsarex.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AdActivity  extends AppCompatActivity {
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        
        findViewById(R.id.introVideoView).setOnClickListener(new View.OnClickListener() {
           public void onClick(View v)
           {
               goToPremium();
           }
        });

        ((CustomAd)findViewById(R.id.introVideoView)).setParent(this);

        // The analytics instance is created only here, so goToPremium depends on onCreate having
        // run before any click.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
        Bundle bundle = new Bundle();
        bundle.putString("success", "1");
        // The show event is logged only while MainActivity.firstCustomad is true.
        if (MainActivity.firstCustomad)
            mFirebaseAnalytics.logEvent("show_video_promo", bundle);

    
        
    }

    private void goToPremium()
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("goto_premium", true);
        startActivity(intent);
        // finish is called right after starting MainActivity, so this promo does not stay on the
        // back stack.
        finish();

        Bundle bundle = new Bundle();
        bundle.putString("success", "1");
        if (MainActivity.firstCustomad)
           mFirebaseAnalytics.logEvent("click_video_promo", bundle);
        else
           mFirebaseAnalytics.logEvent("click_video_promo", bundle);

    }


    public void requestFinish()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("link", getIntent().getStringExtra("link"));
        // The caller tells this result apart by code 400. It reads the link from the returned
        // intent, which is null if none was supplied.
        setResult(400,returnIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow the back key so the promo cannot be skipped
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // Returning true consumes only the first back press (repeat count 0). Held-key repeats
            // fall through to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
