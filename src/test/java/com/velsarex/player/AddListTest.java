/*
 * Robolectric tests for adding a playlist by its URL: from the panel on MainActivity, from
 * AddPlaylistDialog, and from a dynamic link. A Lists instance serves the list JSON from its pages
 * map and records the paths requested. Each test then walks the app's steps in order: enter the
 * URL, let the list's page finish loading, open ValidListScreen, press add, accept the EULA, and
 * hand its result back. Robolectric launches no activity that the app starts, so each started
 * intent is taken with Host.nextStartedActivity under a timeout and built by hand. The stored row
 * is read back through MyDB at the end.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.util.tickydb.MyDB;
import com.velsarex.player.dialogs.AddPlaylistDialog;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Lists.RecordingWebView.class)
public class AddListTest {
    /**
     * Two categories holding 2 and 1 videos, so the screen must report "2 categories, 3 videos".
     * The avatars are empty and the video URLs point at the loopback host.
     */
    static final String CINE = "{\"name\":\"Cine\",\"avatar\":\"\",\"categories\":["
            + "{\"name\":\"Estrenos\",\"avatar\":\"\",\"videos\":[{\"name\":\"Uno\",\"avatar\":\"\",\"url\":\"http://127.0.0.1/1.mp4\"},"
            + "{\"name\":\"Dos\",\"avatar\":\"\",\"url\":\"http://127.0.0.1/2.mp4\"}]},"
            + "{\"name\":\"Clasicos\",\"avatar\":\"\",\"videos\":[{\"name\":\"Tres\",\"avatar\":\"\",\"url\":\"http://127.0.0.1/3.mp4\"}]}]}";

    BackendServer backend;
    Lists lists;
    MainActivity main;

    @Before
    public void start() throws Exception {
        backend = Host.startBackend();
        lists = new Lists();
        // Keys are paths; lists.url turns a path into the full address on the Lists server.
        lists.pages.put("/cine.json", CINE);
    }

    @After
    public void stop() {
        lists.stop();
        Host.stopBackend(backend);
    }

    @Test
    public void panelAddsAListThroughTheEula() throws Exception {
        main = Lists.startMain(null).get();
        String url = lists.url("/cine.json");
        typeInPanel(url);

        ValidListScreen valid = validListScreen(url);
        assertEquals("Cine", text(valid, R.id.name));
        // From CINE: 2 categories (Estrenos, Clasicos) and 2 + 1 = 3 videos.
        assertEquals("2 " + valid.getString(R.string.lblcategories) + ", 3 " + valid.getString(R.string.lblvideos),
                text(valid, R.id.categories));
        assertEquals(url, text(valid, R.id.url));
        // The panel's description adds the URL after the example text. The dynamic-link test
        // expects the plain text instead.
        assertEquals(valid.getString(R.string.lblValidScreenFoundListExample) + " " + url, text(valid, R.id.descripcion));

        addAndAccept(valid);
        // The same page finishes once more after the EULA. The stored row is checked only after
        // 2.5 s of run time.
        Lists.finishPage(url);
        Host.run(2_500);

        assertTrue(valid.isFinishing());
        Cursor row = new MyDB(main).getVideoLists(url);
        assertEquals(1, row.getCount());
        assertEquals("Cine", row.getString(row.getColumnIndex("name")));
        // Each category, and each video of a category, is stored with an id of its own.
        JSONArray categories = new JSONArray(row.getString(row.getColumnIndex("categories")));
        JSONArray estrenos = new JSONArray(categories.getJSONObject(0).getString("videos"));
        assertNotEquals(categories.getJSONObject(0).getString("id"), categories.getJSONObject(1).getString("id"));
        assertNotEquals(estrenos.getJSONObject(0).getString("id"), estrenos.getJSONObject(1).getString("id"));
        ListView shown = main.findViewById(R.id.lsv_latest);
        assertEquals(1, shown.getAdapter().getCount());
        // The title counts the stored lists: one row gives " (1)".
        assertEquals(main.getString(R.string.lblYourLists) + " (1)", text(main, R.id.list_title));
    }

    @Test
    public void panelMistakesShowAnAlert() throws Exception {
        main = Lists.startMain(null).get();

        // An empty URL and a port with nothing listening both end in the same "URL not found"
        // alert.
        typeInPanel("");
        assertAlert(R.string.lblUrlNotFound);

        typeInPanel("http://127.0.0.1:1/lista.json"); // nothing listens there
        assertAlert(R.string.lblUrlNotFound);

        String url = lists.url("/cine.json");
        // A row with this URL is stored first, so entering it again must show the "already added"
        // alert.
        new MyDB(main).insertPlaylist("u1", "Cine", "", "", "", "", "", url, false, 0, "");
        typeInPanel(url);
        Lists.finishPage(url);
        assertAlert(R.string.lblAlreadyAddedThisLIst);
    }

    /** A dynamic link carries a list whose JSON names its .tick document: that document is stored. */
    @Test
    public void dynamicLinkToAListWithUrlStoresItsTickDocument() throws Exception {
        String url = lists.url("/portal");
        // The page at /portal gives its own address as "url". The test expects a request for that
        // address with ".tick" appended, and the stored name and categories to come from that
        // document rather than from /portal.
        lists.pages.put("/portal", "{\"name\":\"Portal\",\"avatar\":\"\",\"url\":\"" + url + "\"}");
        lists.pages.put("/portal.tick", "{\"name\":\"Portal en vivo\",\"avatar\":\"\",\"categories\":"
                + "[{\"name\":\"Canales\",\"avatar\":\"\",\"videos\":[{\"name\":\"Uno\",\"avatar\":\"\",\"url\":\"http://127.0.0.1/1.m3u8\"}]}]}");
        // A shared link on the app's link domain, as a browser hands it on.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"
                + RuntimeEnvironment.getApplication().getString(R.string.firebase_app_code) + "/?link=" + Uri.encode(url)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Exactly one activity of the app answers this browsable VIEW intent. Its class is set on
        // the intent so that activity can be built directly.
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, targets.size());
        main = Lists.startMain(link.setClassName(RuntimeEnvironment.getApplication(), targets.get(0).activityInfo.name)).get();

        ValidListScreen valid = validListScreen(url);
        assertEquals("Portal", text(valid, R.id.name));
        // A list from a dynamic link gets the plain "found list" description, without the URL.
        assertEquals(valid.getString(R.string.lblValidScreenFoundList), text(valid, R.id.descripcion));

        addAndAccept(valid);
        Host.run(2_500);

        assertTrue(lists.requests.contains("/portal.tick"));
        Cursor row = new MyDB(main).getVideoLists(url);
        assertEquals(1, row.getCount());
        assertEquals("Portal en vivo", row.getString(row.getColumnIndex("name")));
        // has_url is 1 for a list stored from the document its JSON names.
        assertEquals(1, row.getInt(row.getColumnIndex("has_url")));
        assertTrue(row.getString(row.getColumnIndex("categories")).contains("Canales"));
    }

    @Test
    public void addPlaylistDialogAddsLikeThePanel() throws Exception {
        main = Lists.startMain(null).get();
        String url = lists.url("/cine.json");
        // The dialog is shown over main and reaches ValidListScreen the same way the panel does.
        AddPlaylistDialog dialog = new AddPlaylistDialog(main);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.url_playlist)).setText(url);
        dialog.findViewById(R.id.agregar_btn).performClick();

        ValidListScreen valid = validListScreen(url);
        assertEquals("Cine", text(valid, R.id.name));
        addAndAccept(valid);
        Lists.finishPage(url);
        Host.run(2_500);

        assertEquals(1, new MyDB(main).getVideoLists(url).getCount());
    }

    private void typeInPanel(String url) {
        // Opens the panel, fills in the URL and submits, all by clicks on main's views.
        main.findViewById(R.id.add_list_button).performClick();
        ((EditText) main.findViewById(R.id.url_playlist)).setText(url);
        main.findViewById(R.id.agregar_btn).performClick();
    }

    /**
     * The app loads the found list's page; once it finishes there, ValidListScreen opens, once even
     * when the page finishes loading again (as a redirecting one does).
     */
    private ValidListScreen validListScreen(String url) throws Exception {
        // The page finishes twice: once through finishPage and once more through its client. The
        // first finish must start ValidListScreen within 2 s, and the 500 ms null check proves the
        // second did not start another.
        WebView page = Lists.finishPage(url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        Intent intent = Host.nextStartedActivity(2_000);
        assertEquals(ValidListScreen.class.getName(), intent.getComponent().getClassName());
        assertNull(Host.nextStartedActivity(500));
        return Robolectric.buildActivity(ValidListScreen.class, intent).setup().get();
    }

    /** Add, the interstitial has no fill, the EULA opens and is accepted. */
    private void addAndAccept(ValidListScreen valid) throws Exception {
        valid.findViewById(R.id.add_list_button).performClick();
        // The long wait leaves room for the interstitial attempt that comes before the EULA
        // screen.
        Intent eula = Host.nextStartedActivity(8_000);
        assertEquals(EULARequestScreen.class.getName(), eula.getComponent().getClassName());
        EULARequestScreen screen = Robolectric.buildActivity(EULARequestScreen.class, eula).setup().get();
        screen.findViewById(R.id.accept_btn).performClick();
        assertTrue(screen.isFinishing());
        // Robolectric delivers no activity results, so the EULA screen's code and intent are
        // handed to valid by hand, as its onActivityResult would get them.
        shadowOf(valid).receiveResult(eula, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void assertAlert(int title) throws Exception {
        String expected = RuntimeEnvironment.getApplication().getString(title);
        // Polls for up to 10 s in 100 ms steps. It matches only a showing SweetAlertDialog with
        // the expected title and dismisses it, so the next assertAlert in the same test cannot
        // match this one again.
        for (int waited = 0; waited < 10_000; waited += 100) {
            if (ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && expected.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText())) {
                ShadowDialog.getLatestDialog().dismiss();
                return;
            }
            Host.run(100);
        }
        throw new AssertionError("no alert " + expected);
    }

    /**
     * Text of a TextView of the given activity.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
