/*
 * Checks two paths through the back-end: the message dialog of a paid player, whose message comes
 * back into the player's message area, and the yes/no report dialog, whose outcome is read from
 * the log. The state cleared by BillingRulesTest.reset is cleared before and after each test.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.example.util.AlertDialogManager;
import com.velsarex.player.cast.BasePlayer;
import com.velsarex.player.dialogs.PremiumMessageDialog;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Messages a paid user sends in the player, and the content report, both through the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    BackendServer server;

    @Before
    public void start() throws Exception {
        BillingRulesTest.reset();
        server = Host.startBackend();
    }

    @After
    public void stop() {
        BillingRulesTest.reset();
        Host.stopBackend(server);
    }

    /**
     * Returns the text of the first shown message, or null while the container is still empty.
     */
    private static String shownMessage(ViewGroup container) {
        return container.getChildCount() == 0 ? null
                : ((TextView) container.getChildAt(0).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void sentMessageKeepsTheNicknameAndComesBackInThePlayer() throws Exception {
        BasePlayer player = BillingRulesTest.openPaidPlayer(server);
        player.findViewById(R.id.message_button).performClick();
        PremiumMessageDialog dialog = (PremiumMessageDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nickname)).setText("Ana");
        ((EditText) dialog.findViewById(R.id.message)).setText("hola & adiós");
        // OK sends the message and closes the dialog.
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(!dialog.isShowing());

        player.findViewById(R.id.message_button).performClick();
        PremiumMessageDialog again = (PremiumMessageDialog) ShadowDialog.getLatestDialog();
        // Reopening shows the nickname kept from the last send.
        assertEquals("Ana", ((EditText) again.findViewById(R.id.nickname)).getText().toString());
        again.dismiss();

        // The player asks player.php every 15 s and shows one message every 15 s, on wall-clock timers.
        ViewGroup container = player.findViewById(R.id.message_container);
        // Real sleeps let those timers fire, and idling the main looper runs what they posted;
        // 45,000 allows three 15-second rounds.
        for (int waited = 0; shownMessage(container) == null && waited < 45_000; waited += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Nickname and text are joined with a colon and a space, and the ampersand and accented
        // letters survive the round trip.
        assertEquals("Ana: hola & adiós", shownMessage(container));
    }

    @Test
    public void reportPostsToTheBackEnd() throws Exception {
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        new AlertDialogManager().showAlertDialogYesNO(main, "Reportar", "¿Reportar este contenido?", true);
        // Confirming the dialog sends the report.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String result = null;
        // Polls up to 5000 in steps of 100, taking the last entry logged under the ReportResult
        // tag as the result.
        for (int waited = 0; result == null && waited < 5_000; waited += 100) {
            Host.run(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportResult")) result = item.msg;
        }
        assertEquals("Reported", result);
    }
}
