/*
 * Robolectric tests that open the help, consent, notification settings, information, root notice
 * and watch-on-TV screens, press their controls, and check the page, intent, stored choice or
 * clipboard each one produces, plus a push message that ends in a notification. A LocalNet is
 * started before each test and stopped after it. pageOpened follows a started intent into a real
 * WebActivity and reads the URL its WebView loaded, so the checks compare the page that was
 * actually loaded, not just an extra. next waits briefly for the screen's next started intent.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.velsarex.player.notifications.BigTextMainActivity;
import com.velsarex.player.views.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help, consent, notification settings, information, root notice, watch on TV, push messages. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    /**
     * Base of every page URL checked below; each expected page is a path appended to it.
     */
    static final String SITE = "https://www.vendor.example/apps/player/";
    LocalNet net;

    @Before
    public void start() throws Exception {
        net = LocalNet.start();
    }

    @After
    public void stop() {
        net.stop();
    }

    static Intent next() throws InterruptedException {
        // Waits at most 200 ms, so a click that starts nothing fails quickly.
        return Host.nextStartedActivity(200);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Follows a page the screen opened into WebActivity and returns the page it loaded. */
    static String pageOpened() throws InterruptedException {
        Intent page = next();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // Assumes the WebView is the first child of the content frame; otherwise the cast throws.
        ViewGroup content = web.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void helpOpensPagesAndConsentStoresTheChoice() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Each help entry loads its own page under SITE: privacy, licence and open-source code.
        help.findViewById(R.id.menu_privacy).performClick();
        assertEquals(SITE + "privacy/EN/", pageOpened());
        help.findViewById(R.id.menu_licence).performClick();
        assertEquals(SITE + "EULA/EN/", pageOpened());
        help.findViewById(R.id.menu_free_code).performClick();
        assertEquals(SITE + "opensource/", pageOpened());

        // The consent entry opens GDPRActivity, which is built from that same intent.
        help.findViewById(R.id.menu_consent).performClick();
        Intent consent = next();
        assertEquals(GDPRActivity.class.getName(), consent.getComponent().getClassName());
        GDPRActivity gdpr = Robolectric.buildActivity(GDPRActivity.class, consent).setup().get();
        SwitchCompat choice = gdpr.findViewById(R.id.switchConsent);
        // Two clicks turn the switch one way and then back, so both the granted and the refused
        // choice are checked.
        for (int i = 0; i < 2; i++) {
            choice.performClick();
            boolean granted = choice.isChecked();
            // The default is the opposite of the switch, so a choice that was never stored fails
            // instead of matching the default.
            assertEquals(granted, gdpr.getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
                    .getBoolean("consentGranted", !granted));
            // The label is trimmed before comparing, so whitespace around it does not matter; it
            // must read activated or deactivated to match the switch.
            assertEquals(gdpr.getString(granted ? R.string.lblActivated : R.string.lblDeactivated),
                    text(gdpr, R.id.contentoption).trim());
        }
    }

    @Test
    public void smallScreensDoWhatTheirButtonsSay() throws Exception {
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Notifications start out activated, and one toggle click turns them off.
        assertEquals(notifications.getString(R.string.lblActivated), text(notifications, R.id.state));
        notifications.findViewById(R.id.toogle).performClick();
        assertEquals(notifications.getString(R.string.lblDeactivated), text(notifications, R.id.state));
        notifications.findViewById(R.id.icon_back).performClick();
        assertTrue(notifications.isFinishing());

        // Nothing in the app opens these two: opened as a host would.
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        info.findViewById(R.id.sugerencias).performClick();
        // The suggestions button starts a chooser; the mail intent sits inside its EXTRA_INTENT as
        // a SENDTO with a mailto address.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        info.findViewById(R.id.politicas).performClick();
        assertEquals(SITE + "privacy/EN/", pageOpened());
        info.findViewById(R.id.terminos).performClick();
        assertEquals(SITE + "terms/EN/", pageOpened());
        info.findViewById(R.id.valorar).performClick();
        // Rating opens the store page for this app's own package through a market URI.
        assertEquals(Uri.parse("market://details?id=com.velsarex.player"), next().getData());
        info.findViewById(R.id.btnBack).performClick();
        assertTrue(info.isFinishing());

        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        Spanned notice = (Spanned) ((TextView) root.findViewById(R.id.terms)).getText();
        ClickableSpan[] spans = notice.getSpans(0, notice.length(), ClickableSpan.class);
        // The root notice must hold exactly one clickable span, whose covered text equals
        // lblRootMessageSpan.
        assertEquals(1, spans.length);
        assertEquals(root.getString(R.string.lblRootMessageSpan), notice.subSequence(
                notice.getSpanStart(spans[0]), notice.getSpanEnd(spans[0])).toString());
        TextPaint paint = new TextPaint();
        // updateDrawState writes the link's look into the paint, which shows that the span is
        // drawn in this red.
        spans[0].updateDrawState(paint);
        assertEquals(Color.parseColor("#e51515"), paint.getColor());
        root.findViewById(R.id.begin).performClick();
        assertTrue(root.isFinishing());

        String url = "http://lists.test/live/1.m3u8";
        WatchOnTvActivity tv = Robolectric.buildActivity(WatchOnTvActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WatchOnTvActivity.class).putExtra("url", url)).setup().get();
        // The stream URL passed in the "url" extra is shown as it is, copied unchanged to the
        // clipboard, and the other button opens a store page for another app.
        assertEquals(url, text(tv, R.id.tvURL));
        tv.findViewById(R.id.llCopyVideoURL).performClick();
        ClipboardManager clipboard = (ClipboardManager) tv.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tv.findViewById(R.id.llOpenInGooglePlay).performClick();
        assertEquals(Uri.parse("market://details?id=org.videolan.vlc"), next().getData());
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheApp() throws Exception {
        Bundle payload = new Bundle();
        // The bundle uses the notification keys that RemoteMessage reads for a title and a body.
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Nueva lista");
        payload.putString("gcm.n.body", "Ya puedes verla");
        // setupService creates the messaging service, and onMessageReceived is called directly, as
        // delivery of the message would.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(payload));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under MainActivity.NOTIFICATION_ID on the reminder channel
        // and carries the title and body that were sent.
        Notification posted = shadowOf(manager).getNotification(MainActivity.NOTIFICATION_ID);
        assertEquals("channel_reminder_1", posted.getChannelId());
        assertEquals("Nueva lista", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ya puedes verla", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent, as a tap would, opens BigTextMainActivity, which in turn
        // starts SplashActivity.
        posted.contentIntent.send();
        Intent tapped = next();
        assertEquals(BigTextMainActivity.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(BigTextMainActivity.class, tapped).setup();
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
    }
}
