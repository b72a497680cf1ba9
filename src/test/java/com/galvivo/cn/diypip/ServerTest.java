/*
 * Runs the editor and the KindList catalogue against the content server or a hand-made HTTP
 * server, and checks downloads, the update prompt, tabs and pages, and failure toasts. KindList is
 * built from the intent MainActivity starts for the kind button; its result code and intent are
 * then fed back to the editor with receiveResult, as Android would do. After each step the tests
 * read the icon strip, the shown frame colour and list.json.
 */
package com.galvivo.cn.diypip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerTest extends AppTest {

    @Test
    public void startDownloadsTheDefaultProductsNotOwnedAndRebuildsTheStrip() throws Exception {
        serve(DATA);
        MainActivity editor = startEditor().get();
        // With DATA served, the start replaces the built-ins with the server's two default
        // products, downloading any not already under Product, and shows no dialog.
        assertEquals(Arrays.asList(true, false), checked(editor));
        assertTrue(new File(files(), "Product/prd31/conf.json").exists());
        assertFrame(editor, 92, 200, 0xF4511E);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // an empty answer: the built-in products stay
        stopServer();
        // Answers every request with 200 and no body at all (length −1); it binds the same port,
        // so the content server is stopped first.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        empty.createContext("/", exchange -> exchange.sendResponseHeaders(200, -1));
        empty.start();
        // Stopped in finally, since stopAll only stops the server that serve started, and the port
        // must be free for later tests.
        try {
            editor = startEditor().get();
        } finally {
            empty.stop(0);
        }
        assertEquals(Arrays.asList(true, false, false, false, false), checked(editor));
    }

    @Test
    public void aNewerVersionAsksToGoToTheStoreOrCancel() throws Exception {
        File data = Files.createTempDirectory("server").toFile();
        // Only version.json is served; a code of 2 is enough for the start to show the
        // UpdateDialog.
        write(new File(data, "version.json"), "{\"code\": 2, \"version\": \"2.0\"}");
        serve(data);
        MainActivity editor = startEditor().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_to_update).performClick();
        assertEquals(STORE_PAGE, nextStarted(editor).getDataString());
        // A second start shows the dialog again; cancelling there finishes the editor.
        editor = startEditor().get();
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancle_update).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aTappedThumbnailIsDownloadedUnpackedAndSelectedAndNoLongerOffered() throws Exception {
        serve(DATA);
        MainActivity editor = startEditor().get();
        // more() clicks the kind button and returns its intent; KindList is built from it, and
        // idle lets its list requests finish.
        Intent more = more(editor);
        KindList kinds = Robolectric.buildActivity(KindList.class, more).setup().get();
        idle();
        GridView grid = grid(kinds, 0);
        assertEquals(2, grid.getAdapter().getCount());
        ImageView thumb = (ImageView) grid.getChildAt(0);
        // Thumbnails load through ImageLoader on its own threads, not the inline AsyncTask
        // executor, so the test polls up to 100 times with a 20 ms sleep and an idle, about 2 s,
        // until grid_default is replaced.
        for (int wait = 0; wait < 100 && shadowOf(thumb.getDrawable()).getCreatedFromResId() == R.drawable.grid_default; wait++) {
            Thread.sleep(20);
            idle();
        }
        assertNotEquals(R.drawable.grid_default, shadowOf(thumb.getDrawable()).getCreatedFromResId());

        // The tap downloads and unpacks the product, and KindList ends with result code 900.
        grid.performItemClick(thumb, 0, 0);
        idle();
        ShadowActivity picked = shadowOf(kinds);
        assertEquals(900, picked.getResultCode());
        shadowOf(editor).receiveResult(more, picked.getResultCode(), picked.getResultIntent());
        // The editor adds the product leftmost and selects it; list.json is written at once with
        // id 11 after 31 and 32.
        assertEquals(Arrays.asList(true, false, false), checked(editor));
        assertFrame(editor, 72, 200, 0x6D4C41);
        assertEquals("{\"list\":[31,32,11],\"length\":3}", read(new File(files(), "list.json")));

        // A second KindList leaves the owned product out, so category 0 offers only one.
        kinds = Robolectric.buildActivity(KindList.class, more(editor)).setup().get();
        idle();
        assertEquals(1, grid(kinds, 0).getAdapter().getCount());
    }

    @Test
    public void tabsAndPagesFollowEachOtherAndAnEmptyCategorySaysSo() throws Exception {
        serve(DATA);
        KindList kinds = Robolectric.buildActivity(KindList.class, more(startEditor().get())).setup().get();
        idle();
        // The tab row's first child holds the tab TextViews.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) kinds.findViewById(R.id.SrcTab)).getChildAt(0);
        ViewPager pages = kinds.findViewById(R.id.ViewPage);
        assertEquals("Classic", ((TextView) tabs.getChildAt(0)).getText());
        assertEquals("Seasonal", ((TextView) tabs.getChildAt(2)).getText());
        // A tab click moves the pager and a pager move recolours the tabs, so both directions are
        // checked.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pages.getCurrentItem());
        assertTabSelected(kinds, tabs, 1);
        pages.setCurrentItem(2);
        idle();
        assertTabSelected(kinds, tabs, 2);
        // Page 2 has no products, so it shows the cry view and the declare text.
        View empty = page(kinds, 2);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.cry).getVisibility());
        assertEquals(kinds.getString(R.string.declare), ((TextView) empty.findViewById(R.id.declare)).getText());

        // The back button finishes KindList with result code 4.
        kinds.findViewById(R.id.C_BackToMain).performClick();
        assertTrue(kinds.isFinishing());
        assertEquals(4, shadowOf(kinds).getResultCode());
    }

    private static void assertTabSelected(KindList kinds, ViewGroup tabs, int selected) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Only the selected tab uses sltdcolor; every other one uses tab_top_selector.
            int color = kinds.getResources().getColor(i == selected ? R.color.sltdcolor : R.color.tab_top_selector);
            assertEquals(color, ((TextView) tabs.getChildAt(i)).getCurrentTextColor());
        }
    }

    @Test
    public void withoutTheServerMoreEndsInConnectFailed() throws Exception {
        // No serve call, so nothing answers on port 8765; KindList finishes on its own, and its
        // result code makes the editor toast connect_failed.
        MainActivity editor = startEditor().get();
        Intent more = more(editor);
        ActivityController<KindList> kinds = Robolectric.buildActivity(KindList.class, more).setup();
        idle();
        assertTrue(kinds.get().isFinishing());
        // The result data is null here, and the editor must cope with that.
        shadowOf(editor).receiveResult(more, shadowOf(kinds.get()).getResultCode(), null);
        assertEquals(editor.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadThatIsNoZipEndsInExtractFailed() throws Exception {
        File data = Files.createTempDirectory("server").toFile();
        // The folder exists while KindList loads, so the grid lists it, and is deleted before the
        // tap, so what the tap downloads is no zip archive.
        File product = new File(data, "kind/1-Classic/13");
        write(new File(product, "conf.json"), "{}");
        serve(data);
        MainActivity editor = startEditor().get();
        Intent more = more(editor);
        KindList kinds = Robolectric.buildActivity(KindList.class, more).setup().get();
        idle();
        new File(product, "conf.json").delete();
        product.delete();
        GridView grid = grid(kinds, 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        // KindList ends with 902; the editor shows extract_failed and keeps its five icons.
        assertEquals(902, shadowOf(kinds).getResultCode());
        shadowOf(editor).receiveResult(more, 902, shadowOf(kinds).getResultIntent());
        assertEquals(editor.getString(R.string.extract_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(5, icons(editor).size());
    }

    /**
     * Asserts the kind button starts KindList for a result and returns that intent, so a result
     * can be replayed to the editor.
     */
    private static Intent more(MainActivity editor) {
        editor.findViewById(R.id.kind).performClick();
        Intent more = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(KindList.class.getName(), more.getComponent().getClassName());
        return more;
    }

    private static View page(KindList kinds, int index) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>;
        // the lookup finds only pages added under that tag.
        return kinds.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ViewPage + ":" + index).getView();
    }

    private static GridView grid(KindList kinds, int index) {
        return (GridView) page(kinds, index).findViewById(R.id.GV);
    }
}
