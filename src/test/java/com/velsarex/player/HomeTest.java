/*
 * Tests the home screen after a back end is started and the paid and resumed flags are reset.
 * Before each test it builds MainActivity, runs the looper for 1 s and drains any activities the
 * screen started by itself. The first test checks which page each tab selects and what the
 * premium, user and cast buttons open. The second test drives the options popup through choose()
 * and checks the intent each menu item starts. That includes a privacy URL whose language part
 * follows the default locale.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.velsarex.player.dialogs.NoPremiumMessageDialog;
import com.velsarex.player.views.WebActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The home screen: its tab bar, its buttons and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    BackendServer server;
    MainActivity home;

    @Before
    public void start() throws Exception {
        server = Host.startBackend();
        MainActivity.activo = false;
        // Set before the screen is built so it starts as an unpaid user, which is why the cast
        // button shows the upsell below.
        MainActivity.isPremium = false;
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(1_000);
        // A wait of 0 skips the loop in nextStartedActivity and returns the queue head at once, so
        // this only drains the queue.
        while (Host.nextStartedActivity(0) != null) {
            // drop what the home screen started on its own
        }
    }

    @After
    public void stop() {
        Host.stopBackend(server);
    }

    Intent next() throws InterruptedException {
        // 200 ms gives the screen two looper steps to start the activity.
        return Host.nextStartedActivity(200);
    }

    @Test
    public void tabsSwitchPagesAndButtonsOpenTheirScreens() throws Exception {
        ViewPager pages = home.findViewById(R.id.viewpager);
        home.findViewById(R.id.section_videos).performClick();
        // The page order is list 0, videos 1, play 2.
        assertEquals(1, pages.getCurrentItem());
        home.findViewById(R.id.section_play).performClick();
        assertEquals(2, pages.getCurrentItem());
        home.findViewById(R.id.section_list).performClick();
        assertEquals(0, pages.getCurrentItem());

        home.findViewById(R.id.section_premium).performClick();
        Intent premium = next();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // Builds the started activity so that its creation runs too; the controller is not kept.
        Robolectric.buildActivity(PremiumActivity.class, premium).setup();

        home.findViewById(R.id.user_data).performClick();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, login).setup();

        home.findViewById(R.id.cromecast).performClick();
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell instanceof NoPremiumMessageDialog);
        assertTrue(upsell.isShowing());
        assertEquals(home.getString(R.string.lblVideoChromecastFunction),
                ((TextView) upsell.findViewById(R.id.descripcion)).getText().toString());
    }

    void choose(int item) {
        // Opens the real popup, then calls its listener directly with the item found by id, as a
        // tap on that item would.
        home.findViewById(R.id.options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void optionsMenuOpensWhatEachItemSays() throws Exception {
        choose(R.id.menu_share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the recommendation string with the site URL appended, with no
        // separator.
        assertEquals(home.getString(R.string.lblRecomendThisApp) + "https://www.player-site.example/descargar",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // a mail app on the phone
        ComponentName mail = new ComponentName("org.mail.app", "org.mail.app.Compose");
        // Registers an installed mail activity with a SENDTO/mailto filter, so a mailto intent has
        // an activity to resolve to here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, mailto);
        choose(R.id.menu_suggestions);
        Intent suggestion = next();
        assertEquals(Intent.ACTION_SENDTO, suggestion.getAction());
        assertEquals("mailto", suggestion.getData().getScheme());

        choose(R.id.menu_rateapp);
        assertEquals(Uri.parse("market://details?id=com.velsarex.player"), next().getData());

        choose(R.id.menu_help);
        assertEquals(HelpActivity.class.getName(), next().getComponent().getClassName());

        choose(R.id.menu_privacy);
        Intent privacy = next();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        // The URL ends in a language code: EN under the test's default locale, GE under
        // Locale.GERMANY.
        assertEquals("https://www.app-vendor.example/apps/player/privacy/EN/", privacy.getStringExtra("url"));
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            choose(R.id.menu_privacy);
            assertEquals("https://www.app-vendor.example/apps/player/privacy/GE/", next().getStringExtra("url"));
        } finally {
            // Restored in finally so the changed default locale cannot leak into other tests.
            Locale.setDefault(before);
        }

        choose(R.id.menu_notificaciones);
        assertEquals(NotificationActivity.class.getName(), next().getComponent().getClassName());
    }
}
