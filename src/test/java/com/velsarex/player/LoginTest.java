/*
 * Drives the sign-in screen through its guest, Google and Facebook paths, and the consent screen,
 * under Robolectric with a back-end started for each test. Each sign-in test answers the
 * provider's screen by hand: the Google account goes back through the activity-result shadow, the
 * Facebook token through LoginActivity.onActivityResult with a result object built by reflection.
 * assertMainShowsUser then picks the MainActivity intent out of what was started, builds the home
 * screen and reads the shown user name. Static state that outlives a test (the auth and database
 * singletons, User.me, MainActivity.activo and what BillingRulesTest.reset clears) is reset around
 * each test.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import backend.BackendServer;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import io.monedata.Monedata;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing in (guest, Google, Facebook) and the data-sharing consent. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    BackendServer server;
    Application app;

    @Before
    public void start() throws Exception {
        BillingRulesTest.reset();
        server = Host.startBackend();
        app = RuntimeEnvironment.getApplication();
        freshInstall();
        // No signed-in user is carried over from an earlier test.
        User.me = null;
        // The Facebook SDK fetches a profile after a sign-in: send it to a closed local port.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port; the socket closes when the block ends,
            // leaving that port with no listener.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Fresh sign-in service and database (both live for the whole process), no screen opened yet. */
    private static void freshInstall() throws Exception {
        for (Class<?> service : new Class<?>[]{FirebaseAuth.class, FirebaseDatabase.class}) {
            // The static singleton field is cleared by reflection, so the next getInstance builds
            // a new instance instead of returning the one an earlier test used.
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Reset so the next MainActivity behaves as the first one in a new process.
        MainActivity.activo = false;
        // Drops activities started by earlier screens, so nextStartedActivity sees only this
        // run's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void stop() {
        // Proxy settings are JVM-wide system properties, so they are cleared before other test
        // classes run.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        User.me = null;
        BillingRulesTest.reset();
        Host.stopBackend(server);
    }

    /**
     * Polls in steps of 100 for up to 3000, skipping intents for other activities, then builds the
     * home screen from the first MainActivity intent and checks its user_logged text against the
     * expected name.
     */
    private MainActivity assertMainShowsUser(String name) throws Exception {
        Intent main = null;
        for (int waited = 0; main == null && waited < 3_000; waited += 100) {
            Intent next = Host.nextStartedActivity(100);
            if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) main = next;
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(name, ((TextView) home.findViewById(R.id.user_logged)).getText().toString());
        return home;
    }

    @Test
    public void guestGoesToMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.send_btn).performClick();
        // The false default makes this fail if the guest path never wrote the acceptance flag.
        assertTrue(app.getSharedPreferences("localPreferences", 0).getBoolean("isLogginAccepted", false));
        assertEquals(MainActivity.class.getName(), Host.nextStartedActivity(500).getComponent().getClassName());
        // The sign-in screen finishes itself after starting the home screen.
        assertTrue(login.isFinishing());
    }

    /** With a photo, and without one: then the home screen shows the placeholder avatar. */
    @Test
    public void googleSignInEndsInMainWithTheAccountName() throws Exception {
        // Each run starts from a fresh install: one account with a photo URL served by the
        // back-end, one with no photo.
        for (String id : new String[]{"ana", "eva"}) {
            freshInstall();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.access_by_google).performClick();
            Intent signIn = Host.nextStartedActivity(500);
            assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());

            // The answer Google's sign-in screen gives; Eva's account has no photo.
            Uri photo = id.equals("ana") ? Uri.parse(server.baseUrl() + "/ana.png") : null;
            // Built with the library's own static factory, the way its sign-in screen packs its
            // answer.
            GoogleSignInAccount account = GoogleSignInAccount.zaa(id, "id-token-" + id, id + "@mail.example",
                    id + " García", id, "García", photo, 4_000_000_000L, "obfuscated-" + id, Collections.emptySet());
            // The account and a success status go under the extra keys the sign-in client reads.
            shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                    .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

            MainActivity home = assertMainShowsUser(id + " García");
            if (photo == null) {
                ImageView avatar = home.findViewById(R.id.avatar);
                // The shadow records which resource id a drawable was created from, so this shows
                // the avatar is the placeholder resource.
                assertEquals(R.drawable.ico_no_connection, shadowOf(avatar.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void facebookSignInOfAKnownUserEndsInMainWithTheName() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A user who signed in before: the database holds the profile under the uid of this token.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("fb-token-luis"));
        Map<String, String> profile = new HashMap<>();
        profile.put("Name", "Luis Pérez");
        // The uid comes from the sign-in above with the same token the Facebook answer carries
        // below, so the app's lookup after its own sign-in reads this Name.
        FirebaseDatabase.getInstance().getReference("users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(profile);

        login.findViewById(R.id.access_by_facebook).performClick();
        Intent signIn = Host.nextStartedActivity(500);
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());

        // The answer Facebook's login screen gives.
        Bundle sent = signIn.getBundleExtra(constant("REQUEST_KEY"));
        // The request LoginActivity sent is read back from the launch intent, using the SDK's own
        // key constants rather than copies of their values.
        Parcelable request = sent.getParcelable(constant("EXTRA_REQUEST"));
        // Same token string as the earlier sign-in, the app's configured Facebook app id, and an
        // expiry one hour from now.
        AccessToken token = new AccessToken("fb-token-luis", app.getString(R.string.facebook_app_id), "777",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3_600_000), new Date(), null);
        // Token results are made through a non-public factory; calling it by reflection yields the
        // Parcelable the SDK's login screen would return.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent answer = new Intent().putExtra(constant("RESULT_KEY"), (Parcelable) tokenResult.invoke(null, request, token));
        // Delivered straight to the activity with the SDK's login request code, as the system
        // would deliver the login screen's result.
        login.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, answer);

        assertMainShowsUser("Luis Pérez");
    }

    /**
     * Reads a private static String constant of LoginFragment by reflection.
     */
    private static String constant(String name) throws Exception {
        Field field = LoginFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    /**
     * Reads the library's private static consent flag, to show the switch reached the SDK itself
     * and not only the preferences.
     */
    private static boolean monedataConsent() throws Exception {
        Field granted = Monedata.Consent.class.getDeclaredField("granted");
        granted.setAccessible(true);
        return granted.getBoolean(null);
    }

    @Test
    public void consentSwitchReachesMonedataAndIsKeptAcrossVisits() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.menu_consent).performClick();
        Intent consent = Host.nextStartedActivity(500);
        assertEquals(GDPRActivity.class.getName(), consent.getComponent().getClassName());

        // Switch state left by the previous visit; null on the first visit, when there is nothing
        // to compare.
        Boolean last = null;
        for (int visit = 0; visit < 2; visit++) {
            GDPRActivity screen = Robolectric.buildActivity(GDPRActivity.class, consent).setup().get();
            SwitchCompat choice = screen.findViewById(R.id.switchConsent);
            // Each new screen must open showing what the last visit set.
            if (last != null) assertEquals(last, choice.isChecked());
            choice.performClick();
            last = choice.isChecked();
            assertEquals(last, monedataConsent());
            // The default is the opposite of the expected value, so a missing key fails instead of
            // matching by chance.
            assertEquals(last, app.getSharedPreferences("localPreferences", 0).getBoolean("consentGranted", !last));
            screen.findViewById(R.id.icon_back).performClick();
            assertTrue(screen.isFinishing());
        }
        // A third visit checks the final state without touching the switch.
        GDPRActivity third = Robolectric.buildActivity(GDPRActivity.class, consent).setup().get();
        assertEquals(last, ((SwitchCompat) third.findViewById(R.id.switchConsent)).isChecked());
        assertEquals(last, monedataConsent());
    }
}
