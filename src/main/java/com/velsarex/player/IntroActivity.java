package com.velsarex.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First-run screen: the intro clip plays in its IntroVideoView until the button leads on to
 * MainActivity.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        findViewById(R.id.intro_continue).setOnClickListener(v -> callMain());
    }

    /**
     * Marks the first run as done, hands a deep link given as extra "urlDeepLink" to
     * MainActivity, opens MainActivity and closes this screen.
     */
    public void callMain() {
        getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstRunNew", false)
                .apply();

        String urlDeepLink = getIntent().getStringExtra("urlDeepLink");
        if (urlDeepLink != null) {
            MainActivity.facebookDeeplinkURL = urlDeepLink;
        }

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        overridePendingTransition(R.anim.slide_x_100_to_0, R.anim.slide_x_0_to_minus100);
        finish();
    }
}
