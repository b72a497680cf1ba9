/*
 * Base for the Robolectric tests: each test runs AsyncTasks inline, may serve a data folder over
 * HTTP on port 8765, and is reset afterwards. Helpers reset MainActivity's statics before each
 * start, seed the app's external files folder with products and JSON, and read the screen back as
 * icon overlay states and pixel colours. The order the tests keep is to serve or write files
 * first, then call startEditor, then inspect.
 */
package com.galvivo.cn.diypip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.galvivo.cn.diypip.basic.IconItem;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the host does for the tests: starts activities as Android would, runs their background
 * tasks at once and the main thread's queue on idle(), and runs the content server when asked.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A relative path, so it resolves against the working directory the tests run in; tests serve
     * it and copy products out of it.
     */
    static final File DATA = new File("stubs/server/data");
    /** Where the rating and update dialogs send the user when no store app is installed. */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.galvivo.cn.diypip";
    /**
     * At most one content server at a time; null when none runs.
     */
    private HttpServer server;

    @Before
    public void runTasksAtOnce() {
        // Each task runs on the calling thread, so background work finishes inside the call that
        // starts it and only what it posts to the main looper waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs after every test, failed ones too, so neither the executor override nor a server
     * holding port 8765 leaks into the next test.
     */
    @After
    public void stopAll() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        stopServer();
    }

    void serve(File data) throws IOException {
        // Stops the previous server first, since the new one binds the same port.
        stopServer();
        server = ContentServer.start(8765, data);
    }

    void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** MainActivity as a new process starts it: its static state as loaded. */
    static ActivityController<MainActivity> startEditor() throws Exception {
        // Statics outlive an activity in the test JVM, so they are set back here before each
        // build; a second startEditor in one test acts as a fresh process while files written
        // earlier remain.
        setStatic("DefaultNum", 5);
        setStatic("isExit", false);
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() drives create through resume; idle() then runs what those steps posted, such as
        // the results of background tasks.
        idle();
        return editor;
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        // setAccessible lets the write work whatever access the fields declare.
        field.setAccessible(true);
        field.set(null, value);
    }

    static void idle() {
        // Advances the paused main looper's clock by 200 ms and runs everything due by then,
        // delayed posts inside that window included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static File files() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File file, String text) throws IOException {
        // Creates missing parent folders, so a nested path such as Product/prd77/conf.json can be
        // written in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static File picture(File file, int color, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded picture keeps the exact colour and tests can compare
            // pixels with equality.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A server product's folder copied to where the app keeps downloaded products. */
    static void ownProduct(String folder) throws IOException {
        File from = new File(DATA, folder);
        // The copy is named prd plus the source folder's last name: kind/1-Classic/11 lands in
        // Product/prd11 under the app's files folder.
        File to = new File(files(), "Product/prd" + from.getName());
        to.mkdirs();
        // Copies only top-level files; Files.copy throws if a file of that name already exists in
        // the target.
        for (File file : from.listFiles()) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath());
        }
    }

    /** The product icons from the left; the last product added stands leftmost. */
    static List<IconItem> icons(MainActivity editor) {
        ViewGroup strip = editor.findViewById(R.id.cast_list);
        List<IconItem> icons = new ArrayList<IconItem>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            icons.add((IconItem) strip.getChildAt(i));
        }
        return icons;
    }

    static List<Boolean> checked(MainActivity editor) {
        List<Boolean> checked = new ArrayList<Boolean>();
        for (IconItem icon : icons(editor)) {
            // The state is read from the drawable resource the icon image was created from;
            // anything other than checked or unchecked fails the test.
            int overlay = shadowOf(icon.icon.getDrawable()).getCreatedFromResId();
            checked.add(overlay == R.drawable.checked);
            if (overlay != R.drawable.checked && overlay != R.drawable.unchecked) {
                throw new AssertionError("no overlay on a product icon");
            }
        }
        return checked;
    }

    /** The shown frame image has about this colour at a point of the 400x400 product image. */
    static void assertFrame(MainActivity editor, int x, int y, int rgb) {
        // The drawable must be a BitmapDrawable, or the cast fails.
        assertNear(rgb, ((BitmapDrawable) editor.iv.getDrawable()).getBitmap().getPixel(x, y));
    }

    static void assertNear(int rgb, int pixel) {
        // Compares blue, green and red in turn (shifts 0, 8, 16), each within 12; alpha is never
        // checked. Expected 0x8E24AA against 0x9020A0 differs by 10, 4 and 2, so it passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(rgb >> shift & 0xFF, pixel >> shift & 0xFF, 12);
        }
    }
}
