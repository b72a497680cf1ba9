/*
 * Drives MainActivity with touches, clicks, key presses and activity results, and checks what it
 * draws and writes. Each test starts the editor from its files folder, acts, then reads back icon
 * overlays, pixels of the shown layers, files under the external files folder and the next started
 * intent. Camera and gallery results reach the app through a stub media provider and a shadow that
 * really decodes the URI, so the replaced layers hold the test's colours.
 */
package com.galvivo.cn.diypip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvivo.cn.diypip.basic.IconItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make Bitmap operations real, so getPixel returns drawn colours for the pixel
 * checks below.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends AppTest {

    @Test
    public void opensWithTheBuiltInProductsThenWithTheSavedList() throws Exception {
        MainActivity editor = startEditor().get();
        // No list.json exists yet, so the five built-ins appear with the first one selected and
        // shown.
        assertEquals(Arrays.asList(true, false, false, false, false), checked(editor));
        assertFrame(editor, 62, 200, 0x8E24AA);
        assertEquals(260, editor.fiv.getResult().getWidth());

        ownProduct("kind/1-Classic/11");
        // The saved list adds product 11 after the five built-ins, giving six icons; the last
        // listed stands leftmost, so product 11 is the selected one and its frame colour is shown.
        write(new File(files(), "list.json"), "{\"list\":[1,2,3,4,5,11],\"length\":6}");
        editor = startEditor().get();
        assertEquals(Arrays.asList(true, false, false, false, false, false), checked(editor));
        assertFrame(editor, 72, 200, 0x6D4C41);

        // a list.json that can't be read: the built-in products, as on a first start
        new File(files(), "list.json").delete();
        // A directory under the file's name makes the read itself fail, which is a different case
        // from an empty or malformed file.
        new File(files(), "list.json").mkdir();
        editor = startEditor().get();
        assertEquals(Arrays.asList(true, false, false, false, false), checked(editor));
    }

    @Test
    public void tappingAnIconShowsItsFrameAndMask() throws Exception {
        MainActivity editor = startEditor().get();
        // Index 4 is the rightmost icon; the click moves the selection to it alone.
        icons(editor).get(4).icon.performClick();
        assertEquals(Arrays.asList(false, false, false, false, true), checked(editor));
        assertFrame(editor, 92, 200, 0xE53935);
        assertEquals(200, editor.fiv.getResult().getWidth());
    }

    @Test
    public void touchesInTheMaskMoveTheForegroundElsewhereTheBackgroundWithinTheirEdges() throws Exception {
        MainActivity editor = startEditor().get();
        // Touch points are given relative to the on-screen corner filled in here.
        int[] square = new int[2];
        editor.iv.getLocationOnScreen(square);
        // the oval's window spans 56 to 264 on the 320 px square
        float x = square[0] + 160, y = square[1] + 60;
        float top = editor.fiv.getPointY();
        // A 10 px downward drag raises getPointY; a 190 px drag leaves it exactly 0, so the value
        // is held at 0 at that edge.
        drag(editor, x, y, 0, 10);
        assertTrue(editor.fiv.getPointY() > top);
        drag(editor, x, y, 0, 190);
        assertEquals(0, editor.fiv.getPointY(), 0);

        // (5, 5) lies outside the oval, so the same gestures act on the background instead.
        x = square[0] + 5;
        y = square[1] + 5;
        // Android Matrix values put the x translation at index 2 and the x scale at index 0.
        float left = editor.biv.getMatrixValues()[2];
        // A 20 px drag adds 20 to the translation; a 200 px drag is held at 0, the edge.
        drag(editor, x, y, 20, 0);
        assertEquals(left + 20, editor.biv.getMatrixValues()[2], 0.5);
        drag(editor, x, y, 200, 0);
        assertEquals(0, editor.biv.getMatrixValues()[2], 0);
        float scale = editor.biv.getMatrixValues()[0];
        // The finger gap goes from 40 to 60, so the scale grows by 60 / 40 = 1.5.
        pinch(editor, x, y, 0, 40, 60);
        assertEquals(scale * 1.5f, editor.biv.getMatrixValues()[0], 0.01);
        // From 10 to 200 would be 20 times, but the scale stops at 3 times the starting scale.
        pinch(editor, x, y, 0, 10, 200);
        assertEquals(scale * 3, editor.biv.getMatrixValues()[0], 0.01);
        // a pan, then a pinch over several moves in the same gesture: 3x times 0.4 about the centre
        left = editor.biv.getMatrixValues()[2];
        // Pan by 20, then gaps 60, 40, 24: 24 / 60 = 0.4, so the capped 3x becomes 3 × 0.4 = 1.2,
        // and the translation, moved to left + 20 by the pan, maps about 160 as 0.4 × (t − 160) +
        // 160.
        pinch(editor, x, y, 20, 60, 40, 24);
        assertEquals(scale * 1.2f, editor.biv.getMatrixValues()[0], 0.01);
        assertEquals(0.4f * (left + 20 - 160) + 160, editor.biv.getMatrixValues()[2], 0.5);
    }

    private static void drag(Activity activity, float x, float y, float dx, float dy) {
        // All events share the down time t; the move and the up follow 10 and 20 ms later.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling after each event lets whatever the activity posts in response run before the next
        // event arrives.
        idle();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        idle();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** One finger down and moved by dx, then a second finger apart from it by each distance in turn. */
    private static void pinch(Activity activity, float x, float y, float dx, float... apart) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The first finger moves by dx before the second comes down, so one gesture holds both a
        // pan and a pinch; x keeps the moved value for every later event.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x += dx, y, 0));
        // Pointer index 1 goes into the action's index bits, marking the second finger as the one
        // going down, at the first gap.
        activity.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, apart[0]));
        // Each gap becomes one two-finger move; the first repeats the down gap, so the test
        // expects the scale to change by last gap over first gap overall.
        for (float to : apart) {
            activity.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, x, y, to));
        }
        // Pointer 1 lifts first, so the gesture ends with a one-finger up.
        activity.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, apart[apart.length - 1]));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static MotionEvent fingers(long t, int action, float x, float y, float apart) {
        // Pointer ids 0 and 1, both at x, the second below the first by apart, so only the
        // vertical gap changes between events.
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].x = x;
            at[i].y = y + i * apart;
        }
        // Arguments after the coords: meta state 0, button state 0, x and y precision 1, then
        // device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    @Config(shadows = RealMediaImages.class)
    public void replaceSendsTheCameraOrGalleryIntentAndTheAnswerReplacesTheLayer() throws Exception {
        // Registers MediaScanner under the media authority, so calls the app makes to that
        // authority land on its call method.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        MainActivity editor = startEditor().get();
        // Tapping the foreground control opens a ReplaceDialog; its camera button dismisses it
        // (ChoiceDialog closes before calling the listener) and starts the camera for a result.
        editor.findViewById(R.id.foreground).performClick();
        ReplaceDialog dialog = (ReplaceDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnSltCamera).performClick();
        assertFalse(dialog.isShowing());
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a 90x60 green PNG where the app asked the photo to go, then returns
        // RESULT_OK with no data intent, so the app must read the picture from its own output URI.
        picture(new File(shot.getPath()), Color.GREEN, 90, 60);
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Color.GREEN, editor.fiv.getResult().getPixel(130, 130));
        // Only the foreground changes; the background corner keeps the first product's colour.
        assertNear(0x00796B, background(editor).getPixel(0, 0));

        editor.findViewById(R.id.background).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSltPhoto).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // A 200x100 picture comes back as a file URI; the background is scaled so its shorter
        // side, 100 px, becomes the square's 320 (a factor of 3.2), and the foreground from the
        // camera step is untouched.
        File picked = picture(new File(files(), "picked.png"), Color.BLUE, 200, 100);
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Color.BLUE, background(editor).getPixel(0, 0));
        assertEquals(320, background(editor).getHeight());
        assertEquals(Color.GREEN, editor.fiv.getResult().getPixel(130, 130));

        // the editor is recreated while the camera is open: the photo still goes to the chosen layer
        ActivityController<MainActivity> controller = startEditor();
        controller.get().findViewById(R.id.foreground).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSltCamera).performClick();
        camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED, 90, 60);
        // recreate() replaces the instance after the camera starts; the new one receives the
        // result of the old intent and must still put the photo on the foreground.
        editor = controller.recreate().get();
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Color.RED, editor.fiv.getResult().getPixel(130, 130));
    }

    /** MediaStore's own getBitmap, where Robolectric's gives a blank picture: it decodes what the URI holds. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream closes after decoding; openInputStream throws on a URI it cannot open,
            // and decodeStream returns null for bytes it cannot decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The device's media provider as far as a camera intent needs it: a scanned file keeps its file URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers any method with the given argument turned into a file URI under
            // EXTRA_STREAM.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Bitmap background(MainActivity editor) {
        // Requires the background's drawable to be a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) editor.biv.getDrawable()).getBitmap();
    }

    @Test
    public void saveWritesTheComposedSquareToDcimAndOpensTheSharePage() throws Exception {
        MainActivity editor = startEditor().get();
        editor.findViewById(R.id.save).performClick();
        TextView saving = editor.findViewById(R.id.Saving);
        // The label shows the saving text right after the click; it goes back to INVISIBLE only
        // once idle() runs what the save posts, and the share page opens at that point.
        assertEquals(View.VISIBLE, saving.getVisibility());
        assertEquals(editor.getString(R.string.saving), saving.getText().toString());
        idle();
        assertEquals(View.INVISIBLE, saving.getVisibility());
        Intent share = nextStarted(editor);
        assertEquals(ShareProd.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("FilePath"));
        // The file lands in DCIM/camera and its name is DiySave_, an 8-digit group, an underscore
        // and a 6-digit group, then .jpeg.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camera"),
                saved.getParentFile());
        assertTrue(saved.getName().matches("DiySave_\\d{8}_\\d{6}\\.jpeg"));
        Bitmap square = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, square.getWidth());
        // assertNear allows for JPEG's lossy colours: a background corner and two points within
        // the frame are sampled.
        assertNear(0x00796B, square.getPixel(5, 5));
        assertNear(0x8E24AA, square.getPixel(50, 160));
        assertNear(0x4A148C, square.getPixel(160, 160));
    }

    @Test
    public void aLongPressedDownloadedProductIsDeletedByItsRemoveButton() throws Exception {
        ownProduct("kind/1-Classic/11");
        ownProduct("kind/1-Classic/12");
        write(new File(files(), "list.json"), "{\"list\":[1,2,3,4,5,11,12],\"length\":7}");
        MainActivity editor = startEditor().get();
        IconItem builtIn = icons(editor).get(2);
        builtIn.icon.performLongClick();
        // Icon 2 is a built-in, so a long press leaves its remove button hidden.
        assertEquals(View.INVISIBLE, builtIn.remove.getVisibility());

        IconItem product = icons(editor).get(1);
        // Icon 1 is product 11, since the last listed, 12, stands leftmost; a long press then a
        // click shows its remove button.
        product.icon.performLongClick();
        product.icon.performClick();
        assertEquals(View.VISIBLE, product.remove.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A touch elsewhere in the window, at (5, 5), hides the button again.
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.INVISIBLE, product.remove.getVisibility());

        product.icon.performLongClick();
        product.icon.performClick();
        // Removing drops the icon, the folder Product/prd11 and id 11 from list.json, which is
        // rewritten with length 6 right away, before any exit, and a toast confirms.
        product.remove.performClick();
        assertEquals(6, icons(editor).size());
        assertFalse(icons(editor).contains(product));
        assertFalse(new File(files(), "Product/prd11").exists());
        assertEquals("{\"list\":[1,2,3,4,5,12],\"length\":6}", read(new File(files(), "list.json")));
        assertEquals(editor.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFinishesUntilTheThirdLaunchAsksForARating() throws Exception {
        // Launches one and two finish on back; each is torn down through destroy so its exit work
        // completes before the next start.
        for (int launch = 1; launch <= 2; launch++) {
            ActivityController<MainActivity> editor = startEditor();
            back(editor.get());
            assertTrue(editor.get().isFinishing());
            editor.pause().stop().destroy();
        }
        MainActivity editor = startEditor().get();
        back(editor);
        assertFalse(editor.isFinishing());
        // The store button opens the store page and leaves the editor running.
        ShadowDialog.getLatestDialog().findViewById(R.id.go_to_comment).performClick();
        assertEquals(STORE_PAGE, nextStarted(editor).getDataString());
        // A second back shows the dialog again, and only its leave button finishes the activity.
        back(editor);
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.c_leave).performClick();
        assertTrue(editor.isFinishing());
    }

    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void exitWritesTheListsAndRemovesUnlistedProducts() throws Exception {
        ActivityController<MainActivity> editor = startEditor();
        File stray = new File(files(), "Product/prd77");
        // A product folder that no list names.
        write(new File(stray, "conf.json"), "{}");
        // Destroying runs the exit work: the unlisted folder goes, and list.json and config.json
        // are written from the current state, here the five built-ins.
        editor.pause().stop().destroy();
        assertFalse(stray.exists());
        assertEquals("{\"list\":[1,2,3,4,5],\"length\":5}", read(new File(files(), "list.json")));
        assertEquals("{\"target\":2,\"count\":1}", read(new File(files(), "config.json")));
    }
}
