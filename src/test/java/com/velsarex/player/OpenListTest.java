/*
 * Tests the stored lists on the home screen and the categories screen, with list pages served by
 * Lists and a back-end from Host. Each test seeds rows through MyDB, starts MainActivity through
 * Lists.startMain, acts on the rows, and checks both the started intents and what is stored
 * afterwards. OpenCursors, a shadow of SQLiteCursor, tracks cursors that were counted and not yet
 * closed, so one test can check that showing the lists leaves none open.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import backend.BackendServer;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.util.tickydb.MyDB;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Stored lists: opening one (row or Play button), refreshing them all, and the categories screen. */
@RunWith(RobolectricTestRunner.class)
public class OpenListTest {
    /**
     * Stored as a row's categories before any fetch; it lacks Estrenos, so finding Estrenos later
     * shows the row was rewritten from the served page.
     */
    static final String OLD_CATEGORIES = "[{\"name\":\"Viejo\",\"avatar\":\"\",\"videos\":[]}]";
    /**
     * A page holding a video list (videos instead of categories), so the Play button must open
     * VideosActivity.
     */
    static final String MUSICA = "{\"name\":\"Musica\",\"avatar\":\"\",\"videos\":"
            + "[{\"name\":\"Concierto\",\"avatar\":\"\",\"url\":\"http://127.0.0.1/c.mp4\"}]}";

    BackendServer backend;
    Lists lists;
    MyDB db;
    MainActivity main;

    @Before
    public void start() throws Exception {
        backend = Host.startBackend();
        lists = new Lists();
        // The tests expect this page to hold the categories Estrenos and a video named Tres.
        lists.pages.put("/cine.json", AddListTest.CINE);
        lists.pages.put("/musica.json", MUSICA);
        // Direct access to the app database, used to seed rows and check them afterwards.
        db = new MyDB(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        lists.stop();
        Host.stopBackend(backend);
    }

    @Test
    public void tappedRowIsFetchedAgainStoredAndOpensItsCategories() throws Exception {
        // Stored with the old categories and the served page's URL, so opening the row has to
        // fetch the page again to find Estrenos.
        db.insertPlaylist("c1", "Cine", "", "", "", "", OLD_CATEGORIES, lists.url("/cine.json"), false, 0, "");
        main = Lists.startMain(null).get();

        ListView rows = main.findViewById(R.id.lsv_latest);
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        Intent opened = Host.nextStartedActivity(5_000);
        assertEquals(CategoriesActivity.class.getName(), opened.getComponent().getClassName());
        // The intent carries the freshly fetched categories, not the stored ones.
        assertTrue(opened.getStringExtra("categories").contains("Estrenos"));
        assertEquals("Cine", opened.getStringExtra("list_name"));
        Cursor row = db.getVideoLists(lists.url("/cine.json"));
        // The stored row was rewritten with the fetched categories as well.
        assertTrue(row.getString(row.getColumnIndex("categories")).contains("Estrenos"));
        // The wait lets the opening's later database write finish; exactly one row then exists for
        // c1.
        Host.run(3_500);
        assertEquals(1, db.getStarPerEntry(1, "c1").getCount());
    }

    /**
     * The Play button (remote config "reproduce") opens its own row's list, here a video list.
     * Showing the lists closes every cursor it opens.
     */
    @Test
    @Config(shadows = OpenCursors.class)
    public void playButtonOpensThatRowsVideoList() throws Exception {
        db.insertPlaylist("c1", "Cine", "", "", "", "", OLD_CATEGORIES, lists.url("/cine.json"), false, 0, "");
        db.insertPlaylist("m1", "Musica", "", "", "", "", "", lists.url("/musica.json"), false, 0, "");
        // Cleared so only cursors from this start and refresh are counted.
        OpenCursors.open.clear();
        main = Lists.startMain(null).get();
        // Static flags set after start; refresh redraws the rows, so the row button shows Play
        // instead of Share.
        MainActivity.showShare = false;
        MainActivity.showReproduce = true;
        MainActivity.latestFragment.refresh();
        // Every cursor counted during start and refresh has been closed again.
        assertTrue(OpenCursors.open.isEmpty());
        Host.run(500);

        ListView rows = main.findViewById(R.id.lsv_latest);
        // The Play label is shown in the view that has the btn_share id.
        TextView play = rows.getChildAt(1).findViewById(R.id.btn_share);
        assertEquals(main.getString(R.string.lblPlay), play.getText().toString());
        play.performClick();

        Intent opened = Host.nextStartedActivity(5_000);
        // Skips other started activities until the VideosActivity intent.
        while (opened != null && !opened.getComponent().getClassName().equals(VideosActivity.class.getName())) {
            opened = Host.nextStartedActivity(5_000);
        }
        assertEquals("Musica", opened.getStringExtra("list_name"));
        assertTrue(opened.getStringExtra("videos").contains("Concierto"));
        Host.run(500);
        // Only the tapped row's list gets an entry, none for the other row.
        assertEquals(1, db.getStarPerEntry(1, "m1").getCount());
        assertEquals(0, db.getStarPerEntry(1, "c1").getCount());
    }

    /** Refresh re-fetches every list; only a list whose online version is newer (10 after 9) is rewritten. */
    @Test
    public void refreshRewritesListsWithANewerVersion() throws Exception {
        // c1 is stored at version 9 and served at 10; m1 is stored and served at 1. Both pages
        // also change the name, so a rewritten row shows the new name.
        db.insertPlaylist("c1", "Cine", "", "", "", "", OLD_CATEGORIES, lists.url("/cine.json"), false, 0, "9");
        db.insertPlaylist("m1", "Musica", "", "", "", "", "", lists.url("/musica.json"), false, 0, "1");
        lists.pages.put("/cine.json", AddListTest.CINE.replace("\"name\":\"Cine\"", "\"name\":\"Cine 2\",\"version\":\"10\""));
        lists.pages.put("/musica.json", MUSICA.replace("\"name\":\"Musica\"", "\"name\":\"Otra\",\"version\":\"1\""));
        main = Lists.startMain(null).get();

        main.findViewById(R.id.refresh_list).performClick();
        Host.run(2_000);

        // Both pages are requested even though only one is then rewritten.
        assertTrue(lists.requests.contains("/cine.json") && lists.requests.contains("/musica.json"));
        assertEquals("Cine 2", name(db.getVideoLists(lists.url("/cine.json"))));
        // The same version 1 online, so the stored name stays.
        assertEquals("Musica", name(db.getVideoLists(lists.url("/musica.json"))));
        // The first row now shows the new name, so the list view was redrawn from the database.
        assertEquals("Cine 2", ((TextView) ((ListView) main.findViewById(R.id.lsv_latest)).getChildAt(0)
                .findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void categoriesScreenOpensSharesDeletesAndHasTheHomeMenu() throws Exception {
        String url = lists.url("/cine.json");
        // Stores CINE's real categories array, so the screen lists categories that hold videos.
        db.insertPlaylist("c1", "Cine", "", "", "", "", new org.json.JSONObject(AddListTest.CINE)
                .getString("categories"), url, false, 0, "");
        main = Lists.startMain(null).get();
        Cursor row = db.getVideoLists(url);
        // Starts the screen directly with the extras the home screen would pass.
        Intent intent = new Intent(main, CategoriesActivity.class)
                .putExtra("categories", row.getString(row.getColumnIndex("categories")))
                .putExtra("video_name", "Cine").putExtra("video_url", url).putExtra("list_name", "Cine");
        CategoriesActivity screen = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();

        ListView categories = screen.findViewById(R.id.lsv_latest);
        // Clicks the second category, whose videos include Tres.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Intent videos = Host.nextStartedActivity(1_000);
        assertEquals(VideosActivity.class.getName(), videos.getComponent().getClassName());
        assertTrue(videos.getStringExtra("videos").contains("Tres"));
        assertEquals(url, videos.getStringExtra("video_url"));

        screen.findViewById(R.id.share_container).performClick();
        Intent chooser = Host.nextStartedActivity(1_000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text holds the list name and the list URL, encoded, as the link parameter.
        assertTrue(text, text.contains("Cine") && text.contains("link=" + android.net.Uri.encode(url)));

        screen.findViewById(R.id.options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the help item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_help));
        assertEquals(HelpActivity.class.getName(), Host.nextStartedActivity(1_000).getComponent().getClassName());

        // Casting here shows an upsell dialog describing the feature, and its OK opens the premium
        // screen.
        screen.findViewById(R.id.cromecast).performClick();
        android.app.Dialog upsell = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.lblVideoChromecastFunction),
                ((TextView) upsell.findViewById(R.id.descripcion)).getText().toString());
        upsell.findViewById(R.id.ok).performClick();
        assertEquals(PremiumActivity.class.getName(), Host.nextStartedActivity(1_000).getComponent().getClassName());

        screen.findViewById(R.id.trash_icon).performClick();
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.lblWantDeleteList), ask.getTitleText());
        // Still open while the confirmation is shown.
        assertFalse(screen.isFinishing());
        ask.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // After confirming, the row is gone from the database, the static list of latest lists is
        // empty and the screen finishes.
        Host.run(500);
        assertTrue(screen.isFinishing());
        assertEquals(0, db.getVideoLists(url).getCount());
        assertEquals(0, MainActivity.arrayOfLatestVideo.size());
    }

    /** Restored alone after the process was recreated, with no home screen: deleting still closes it. */
    @Test
    public void categoriesScreenDeletesWithoutTheHomeScreen() throws Exception {
        // Both statics are null, so the delete path must finish the screen without them.
        MainActivity.activity = null;
        MainActivity.latestFragment = null;
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CategoriesActivity.class)
                .putExtra("categories", OLD_CATEGORIES).putExtra("video_name", "Cine")
                .putExtra("video_url", lists.url("/cine.json")).putExtra("list_name", "Cine");
        CategoriesActivity screen = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();

        screen.findViewById(R.id.trash_icon).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Expects the cursor to be on a row already.
     */
    static String name(Cursor row) {
        return row.getString(row.getColumnIndex("name"));
    }

    /** Keeps each database cursor that was read and not yet closed. */
    @Implements(SQLiteCursor.class)
    public static class OpenCursors {
        /**
         * Identity-based, so cursors are told apart by reference rather than by equals.
         */
        static final Set<Cursor> open = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
        @RealObject SQLiteCursor cursor;

        /**
         * Counting marks the cursor as open, then delegates to the real method.
         */
        @Implementation
        protected int getCount() {
            open.add(cursor);
            return reflector(Real.class, cursor).getCount();
        }

        @Implementation
        protected void close() {
            open.remove(cursor);
            reflector(Real.class, cursor).close();
        }

        @ForType(SQLiteCursor.class)
        interface Real {
            @Direct int getCount();

            @Direct void close();
        }
    }
}
