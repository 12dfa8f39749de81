/*
 * Robolectric tests that drive the paywall screen, the premium page of the home screen and the
 * invitation screen against a FakeStore that each test installs, with a local backend started
 * before every test and stopped after it. BillingRulesTest.reset runs on both sides of every test,
 * so billing state left by one test is cleared before the next. choosePlans and openTermsLinks
 * hold the checks that the paywall and the home page share. latestToast waits for a toast.
 * drainStarted empties the queue of started activities, so the next started-activity assertion
 * sees only what the test's own click opened.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.example.util.BillingUtil;
import com.velsarex.player.views.WebActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The paywall, the premium page of the home screen and the invitation, with a store that holds nothing bought. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Replaced in every start by a fresh backend and stopped again in stop.
     */
    BackendServer server;
    Application app;

    @Before
    public void start() throws Exception {
        // The reset runs before the backend starts, so the screens built later begin from cleared
        // billing state.
        BillingRulesTest.reset();
        server = Host.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        BillingRulesTest.reset();
        Host.stopBackend(server);
    }

    /** Picks the 1, 6 and 12 month items in turn and checks the header and the terms text. */
    private void choosePlans(ViewGroup products, View root) {
        // Each row pairs the header expected after choosing a plan with a phrase that the terms
        // text must then contain; rows follow the item order of 1, 6 and 12 months.
        String[][] plans = {
                {app.getString(R.string.lblChangeMessagePremium1), app.getString(R.string.lblMonthBy)},
                {app.getString(R.string.lblChangeMessagePremium6), app.getString(R.string.lbl6MonthsBy)},
                {app.getString(R.string.lblChangeMessagePremium12), app.getString(R.string.lbl12MonthsBy)}};
        // Child i of the product list is taken as plan i, so the list must hold at least three
        // items in that order or getChildAt returns null and the click throws.
        for (int i = 0; i < plans.length; i++) {
            products.getChildAt(i).findViewById(R.id.item).performClick();
            assertEquals(plans[i][0], ((TextView) root.findViewById(R.id.testTime)).getText().toString());
            assertTrue(((TextView) root.findViewById(R.id.details)).getText().toString().contains(plans[i][1]));
        }
    }

    /** Both links of the terms text open WebActivity, each with its own page. */
    private void openTermsLinks(TextView details) throws Exception {
        Spanned text = (Spanned) details.getText();
        // Spans are gathered over the whole text, from 0 to its length, so exactly two
        // ClickableSpan objects means exactly two links.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] urls = new String[2];
        for (int i = 0; i < 2; i++) {
            // Calls the link's onClick directly, as a tap on it would, then waits up to 500 ms for
            // the activity it starts.
            links[i].onClick(details);
            Intent web = Host.nextStartedActivity(500);
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            urls[i] = web.getStringExtra("url");
        }
        // Two links that led to the same page would fail here even if both opened WebActivity.
        assertNotEquals(urls[0], urls[1]);
    }

    static String latestToast(long millis) throws InterruptedException {
        // Runs the host in 100 ms steps until a toast exists or millis is spent, so 3000 allows at
        // most 30 rounds; it returns null if no toast came.
        for (long waited = 0; ShadowToast.getTextOfLatestToast() == null && waited < millis; waited += 100) {
            Host.run(100);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void drainStarted(Application app) {
        // getNextStartedActivity removes the intent it returns, so the loop stops once the queue
        // is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Activities the screen opened on its own before the test acts.
        }
    }

    @Test
    public void paywallChoosesPlansBuysNothingRestoresNothingAndCloses() throws Exception {
        FakeStore store = FakeStore.install();
        Host.run(500);
        // The "screen" extra names the place the paywall was opened from.
        PremiumActivity paywall = Robolectric.buildActivity(PremiumActivity.class,
                new Intent(app, PremiumActivity.class).putExtra("screen", "mainactivity_section_premium")).setup().get();

        choosePlans(paywall.findViewById(R.id.products), paywall.getWindow().getDecorView());

        paywall.findViewById(R.id.subscription).performClick();
        Host.run(500);
        // With no product in the store, the subscribe button starts no activity and never asks the
        // store for the annual item.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(store.asked.contains(BillingUtil.anual));

        paywall.findViewById(R.id.already).performClick();
        // The restore button finds no purchase, shows the no-subscription toast, and the premium
        // flag stays false.
        assertEquals(app.getString(R.string.lblNoSuscripctionIsActive), latestToast(3_000));
        assertFalse(MainActivity.isPremium);

        openTermsLinks(paywall.findViewById(R.id.details));

        paywall.findViewById(R.id.close).performClick();
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void premiumPageOfHomeChoosesPlansBuysNothingRestoresNothing() throws Exception {
        FakeStore store = FakeStore.install();
        Host.run(500);
        // The intent the player's promotion builds to reach the premium page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("goto_premium", true)).setup().get();
        Host.run(1_000);
        // Clears what the home screen started while it loaded, so the null check after the premium
        // button tests only that click.
        drainStarted(app);
        View page = MainActivity.premiumFragment.getView();

        choosePlans((ViewGroup) ((ViewGroup) page.findViewById(R.id.premiumButtonPanel)), page);

        page.findViewById(R.id.premiumButton).performClick();
        Host.run(500);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(store.asked.contains(BillingUtil.anual));

        // On the home page, restore with an empty store gives the same toast as on the paywall.
        page.findViewById(R.id.callRestore).performClick();
        assertEquals(app.getString(R.string.lblNoSuscripctionIsActive), latestToast(3_000));

        openTermsLinks(page.findViewById(R.id.details));
        // Unlike the paywall, the home screen holding this page must stay open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void invitationAsksForTheMonthlyPlanAndEveryWayOutOpensMain() throws Exception {
        FakeStore store = FakeStore.install();
        // Only the monthly product is offered, and it is the one the begin button must ask for.
        store.products.add(FakeStore.product(BillingUtil.mensual));
        Host.run(500);
        PremiumInviteActivity invite = Robolectric.buildActivity(PremiumInviteActivity.class).setup().get();

        invite.findViewById(R.id.begin).performClick();
        Host.run(500);
        assertTrue(store.asked.contains(BillingUtil.mensual));
        drainStarted(app);
        // The store reports the purchase it was asked for; the screen that asked gets it.
        BillingUtil.shared.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(
                        FakeStore.purchase(BillingUtil.mensual, System.currentTimeMillis(), true), "signature")));
        // The purchase update makes the user premium, closes the invitation and starts the home
        // screen.
        assertTrue(MainActivity.isPremium);
        assertTrue(invite.isFinishing());
        assertEquals(MainActivity.class.getName(), Host.nextStartedActivity(500).getComponent().getClassName());
        // Resets the static flag so the exits below, and later tests, start from an unpaid user.
        MainActivity.isPremium = false;

        for (int button : new int[]{R.id.nothanks, R.id.close}) {
            // Clearing the preferences before each pass means a flag stored by the previous button
            // cannot satisfy the check for this one.
            app.getSharedPreferences("localPreferences", 0).edit().clear().commit();
            drainStarted(app);
            Activity screen = Robolectric.buildActivity(PremiumInviteActivity.class).setup().get();
            screen.findViewById(button).performClick();
            // Both exits, no-thanks and close, store isPremiumInitialAccepted as true before
            // opening the home screen.
            assertTrue(app.getSharedPreferences("localPreferences", 0).getBoolean("isPremiumInitialAccepted", false));
            assertEquals(MainActivity.class.getName(), Host.nextStartedActivity(500).getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }
}
