/*
 * Drives the ShareProd page under Robolectric, opened on a cyan picture named by the "FilePath"
 * extra, and finds its icons by index in layout order: 0 to 7 share, 8 to 12 follow. One test
 * follows the generic share and the follow links to the intents they start. One takes a platform
 * share through the stub authorize page to its failure toast. One calls the share callbacks
 * directly.
 */
package com.galvivo.cn.diypip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.TitleLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics gives bitmaps real pixels, which the getPixel check on the shown picture needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTest {
    private File saved;

    private ShareProd open() throws Exception {
        saved = picture(new File(files(), "DiySave_1.jpeg"), Color.CYAN, 320, 320);
        Intent intent = new Intent().putExtra("FilePath", saved.getPath());
        ShareProd page = Robolectric.buildActivity(ShareProd.class, intent).setup().get();
        idle();
        return page;
    }

    /** The 8 share icons, then the 5 follow icons. */
    private static List<ImageView> icons(View view, List<ImageView> found) {
        // The walk is depth first in child order, so the list follows the layout. Views that are
        // neither images nor groups are skipped. The passed list is filled and returned, so each
        // call needs a fresh one.
        if (view instanceof ImageView) {
            found.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                icons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void showsThePictureWithShareAndFollowIcons() throws Exception {
        ShareProd page = open();
        ImageView finished = page.findViewById(R.id.finishedView);
        assertEquals(Color.CYAN, ((BitmapDrawable) finished.getDrawable()).getBitmap().getPixel(0, 0));
        List<ImageView> icons = icons(page.findViewById(R.id.share_list), new ArrayList<ImageView>());
        // 8 share icons plus 5 follow icons make 13; another image view in share_list would shift
        // this count and every index below.
        assertEquals(13, icons.size());
        assertEquals(R.drawable.share_more, shadowOf(icons.get(7).getDrawable()).getCreatedFromResId());

        icons.get(7).performClick();
        Intent chooser = nextStarted(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());

        // These are in the order of icons 8 to 12: icon 8 + i must open follow[i], so icon 9 opens
        // the follow_facebook link.
        int[] follow = { R.string.follow_galvivo, R.string.follow_facebook, R.string.follow_twitter,
                R.string.follow_pinterest, R.string.follow_tumblr };
        for (int i = 0; i < follow.length; i++) {
            icons.get(8 + i).performClick();
            assertEquals(page.getString(follow[i]), nextStarted(page).getDataString());
        }
        page.findViewById(R.id.S_BackToMain).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPlatformOpensTheAuthorizePageAsShareAdapterStylesItAndItsResultIsToasted() throws Exception {
        ShareProd page = open();
        icons(page.findViewById(R.id.share_list), new ArrayList<ImageView>()).get(1).performClick();
        Intent authorize = nextStarted(page);
        // Robolectric records started activities without running them, so the page is built from
        // the intent's component with that same intent. Its onCreate also takes up the listener
        // the stub kept.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(authorize.getComponent().getClassName()).asSubclass(Activity.class), authorize).setup();
        Activity sdkPage = controller.get();
        assertTrue((sdkPage.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup content = sdkPage.findViewById(android.R.id.content);
        ViewGroup body = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        TitleLayout title = (TitleLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The stub sets just "Twitter" and no style, so the trailing tab, the hidden text, the
        // black bar and the full screen checked above are the app's adapter's doing.
        assertEquals("Twitter\t", title.getTvTitle().getText().toString());
        assertEquals(View.GONE, title.getTvTitle().getVisibility());
        assertEquals(0xff000000, ((ColorDrawable) title.getBackground()).getColor());
        assertTrue(shadowOf(body).getAnimations().get(0) instanceof TranslateAnimation);

        // destroy() reaches the stub's onDestroy, which reports an error with ACTION_SHARE to the
        // page, so once the queued work runs the page must toast share_failed.
        controller.pause().stop().destroy();
        idle();
        assertEquals(page.getString(R.string.ssdk_oks_share_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyShareActionsReportBack() throws Exception {
        ShareProd page = open();
        Platform platform = new Platform("Twitter");
        page.onComplete(platform, Platform.ACTION_SHARE, null);
        idle();
        assertEquals(page.getString(R.string.ssdk_oks_share_completed), ShadowToast.getTextOfLatestToast());
        page.onCancel(platform, Platform.ACTION_SHARE);
        idle();
        assertEquals(page.getString(R.string.ssdk_oks_share_canceled), ShadowToast.getTextOfLatestToast());
        // Action 2 is not ACTION_SHARE, which is 9, so this error shows nothing and the count
        // stays at the two toasts above.
        page.onError(platform, 2, new Throwable());
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
