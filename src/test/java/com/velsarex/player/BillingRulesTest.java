/*
 * Tests of the premium rules: how BillingUtil's purchase check sets MainActivity.isPremium from a
 * FakeStore purchase's SKU, purchase time and renewing flag, and what a paid user gets on screen.
 * Static fields outlive each test in the same process, so reset() runs before and after every
 * test. It replaces BillingUtil.shared, clears MainActivity's statics and destroys any player
 * openPaidPlayer left. openPaidPlayer is a static helper that takes the backend as an argument. It
 * owns a renewing annual plan, waits for main to count the user as paid, opens a one-video list
 * and builds BasePlayer from the intent the row click starts.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;

import com.example.util.BillingUtil;
import com.velsarex.player.cast.BasePlayer;
import com.velsarex.player.dialogs.PlayerOptionDialog;
import com.velsarex.player.dialogs.PremiumMessageDialog;
import com.velsarex.player.dialogs.UnlockDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Who the purchase check counts as paid, and what a paid user gets on the home screen and in the player. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    BackendServer server;

    @Before
    public void start() throws Exception {
        reset();
        server = Host.startBackend();
    }

    @After
    public void stop() {
        reset();
        Host.stopBackend(server);
    }

    /** Clears what one test's screens leave in static fields for the next (the process lives on). */
    static void reset() {
        // Skips a player that is already destroyed, and leaves the controller empty for the next
        // test.
        if (paidPlayer != null && !paidPlayer.get().isDestroyed()) paidPlayer.pause().stop().destroy();
        paidPlayer = null;
        // A fresh BillingUtil bound to the application, so nothing the last test's check set
        // carries over.
        BillingUtil.shared = new BillingUtil();
        BillingUtil.shared.initialize(RuntimeEnvironment.getApplication());
        MainActivity.activo = false;
        MainActivity.isPremium = false;
        MainActivity.oldSku = null;
        MainActivity.activity = null;
        BasePlayer.status_message_button = false;
    }

    /**
     * Now minus amount of field, then minus days more. A negative days moves forward: ago(MONTH,
     * 3, -1) is one day inside a 3-month period, and ago(MONTH, 3, 1) is one day past it.
     */
    private static long ago(int field, int amount, int days) {
        Calendar c = Calendar.getInstance();
        c.add(field, -amount);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTimeInMillis();
    }

    @Test
    public void renewingIsPremiumOtherwiseTheSkuPeriodFromThePurchaseTime() throws Exception {
        FakeStore store = FakeStore.install();
        Host.run(500);
        // Columns: SKU, purchase time, renewing, expected premium. A renewing annual plan counts
        // even at 3 years old. Without renewal, mensual and sku hold at 29 days but not at 31;
        // sku3, sku6 and sku12 hold one day before their period ends; examensual and anual are out
        // one day after 6 and 12 months.
        Object[][] cases = {
                {BillingUtil.anual, ago(Calendar.YEAR, 3, 0), true, true},
                {BillingUtil.mensual, ago(Calendar.DAY_OF_MONTH, 29, 0), false, true},
                {BillingUtil.mensual, ago(Calendar.DAY_OF_MONTH, 31, 0), false, false},
                {BillingUtil.sku, ago(Calendar.DAY_OF_MONTH, 29, 0), false, true},
                {BillingUtil.sku, ago(Calendar.DAY_OF_MONTH, 31, 0), false, false},
                {BillingUtil.sku3, ago(Calendar.MONTH, 3, -1), false, true},
                {BillingUtil.sku3, ago(Calendar.MONTH, 3, 1), false, false},
                {BillingUtil.sku6, ago(Calendar.MONTH, 6, -1), false, true},
                {BillingUtil.examensual, ago(Calendar.MONTH, 6, 1), false, false},
                {BillingUtil.sku12, ago(Calendar.MONTH, 12, -1), false, true},
                {BillingUtil.anual, ago(Calendar.MONTH, 12, 1), false, false}};
        for (Object[] c : cases) {
            store.owned.clear();
            store.owned.add(FakeStore.purchase((String) c[0], (Long) c[1], (Boolean) c[2]));
            boolean expected = (Boolean) c[3];
            // Starts at the opposite of the expected value, so the loop below waits for the check
            // to flip it. A check that never answers fails the assertion instead of passing by
            // default.
            MainActivity.isPremium = !expected;
            BillingUtil.shared.getPurchases(null, false, false);
            // Waits up to 3 s in 100 ms steps.
            for (int waited = 0; MainActivity.isPremium != expected && waited < 3_000; waited += 100) {
                Host.run(100);
            }
            assertEquals(c[0] + " renewing " + c[2], expected, MainActivity.isPremium);
        }
    }

    /** The last player openPaidPlayer opened; reset destroys it, so that its timers end with its test. */
    static ActivityController<BasePlayer> paidPlayer;

    /** The store owns a renewing annual plan; main checks it, then a list's video plays in the player. */
    static BasePlayer openPaidPlayer(BackendServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bought now and renewing, so the rules above count it as paid.
        FakeStore.install(FakeStore.purchase(BillingUtil.anual, System.currentTimeMillis(), true));
        Host.run(500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int waited = 0; !MainActivity.isPremium && waited < 3_000; waited += 100) {
            Host.run(100);
        }
        // A little more time after isPremium flips, so the screen can hide its banner container
        // before it is checked.
        Host.run(300);
        assertTrue(MainActivity.isPremium);
        assertEquals(View.GONE, main.findViewById(R.id.adViewContainer).getVisibility());

        String base = server.baseUrl();
        // One video. Its url is the player page, and its cast_url is what the TV screen must
        // receive later.
        JSONArray videos = new JSONArray().put(new JSONObject().put("id", "v1").put("name", "Uno").put("avatar", base + "/uno.png")
                .put("url", base + "/player.php").put("cast_url", base + "/uno.m3u8"));
        // The extras MainActivity sends with a list of videos.
        Intent list = new Intent(app, VideosActivity.class).putExtra("videos", videos.toString())
                .putExtra("video_name", "Lista").putExtra("video_url", base + "/lista.json").putExtra("list_name", "Lista");
        VideosActivity videosScreen = Robolectric.buildActivity(VideosActivity.class, list).setup().get();
        assertEquals(View.GONE, videosScreen.findViewById(R.id.adViewContainer).getVisibility());
        ListView rows = videosScreen.findViewById(R.id.lsv_latest);
        Host.run(300);
        // Clicks row 0 with a view the adapter builds for it.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent play = null;
        // Waits up to 5 s for a BasePlayer intent and ignores any other activity started
        // meanwhile.
        for (int waited = 0; play == null && waited < 5_000; waited += 100) {
            Intent next = Host.nextStartedActivity(100);
            if (next != null && BasePlayer.class.getName().equals(next.getComponent().getClassName())) play = next;
        }
        // A paid user reaches the player without the unlock dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UnlockDialog);
        // Kept in the static so reset() destroys this player, and its timers stop with this test.
        paidPlayer = Robolectric.buildActivity(BasePlayer.class, play).setup();
        Host.run(1_000);
        return paidPlayer.get();
    }

    @Test
    public void paidUserHasNoBannersPlaysWithoutUnlockAndOpensPlayerOptions() throws Exception {
        BasePlayer player = openPaidPlayer(server);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UnlockDialog);

        View messageButton = player.findViewById(R.id.message_button);
        assertEquals(View.VISIBLE, messageButton.getVisibility());
        messageButton.performClick();
        Dialog messages = ShadowDialog.getLatestDialog();
        assertTrue(messages instanceof PremiumMessageDialog);
        messages.dismiss();

        // A touch-down on the player's root opens the options dialog.
        player.findViewById(R.id.root).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof PlayerOptionDialog);
        options.findViewById(R.id.cromecast).performClick();
        Intent tv = Host.nextStartedActivity(500);
        assertEquals(WatchOnTvActivity.class.getName(), tv.getComponent().getClassName());
        // The chosen video's cast_url is passed on as "url".
        assertEquals(server.baseUrl() + "/uno.m3u8", tv.getStringExtra("url"));
    }
}
