/*
 * Finds the launcher activity through the package manager and builds it with AsyncTasks run
 * inline, so its start work is done before anything is read. It then draws the whole decor view at
 * the configured screen size into a PNG. Last it prints the first TitleText's text and the icons
 * of cast_list that show the checked drawable.
 */
package com.galvivo.cn.diypip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvivo.cn.diypip.basic.IconItem;
import com.galvivo.cn.diypip.basic.TitleText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as Android does, through the launcher intent, lets its start tasks finish, writes
 * target/start.png of the whole window and prints what the screen holds.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Every AsyncTask now runs on the calling thread as soon as it is executed, so tasks
        // started while the activity starts are done when setup() returns. The override is cleared
        // only after the main looper has run what they posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);

        View window = activity.getWindow().getDecorView();
        // The qualifiers give 360 by 640 dp at xxhdpi, 3 pixels per dp, so 1080 by 1920 pixels is
        // exactly the configured screen.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ViewGroup icons = activity.findViewById(R.id.cast_list);
        StringBuilder checked = new StringBuilder();
        for (int i = 0; i < icons.getChildCount(); i++) {
            IconItem item = (IconItem) icons.getChildAt(i);
            // An icon counts as checked when its drawable was made from R.drawable.checked.
            // Positions print from 1, so checked first and third children give " 1 3". A child of
            // cast_list that is not an IconItem makes the cast above throw.
            if (shadowOf(item.icon.getDrawable()).getCreatedFromResId() == R.drawable.checked) {
                checked.append(" ").append(i + 1);
            }
        }
        System.out.println("title: " + title(window));
        System.out.println("product icons: " + icons.getChildCount() + ", checked (from the left):" + checked);
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static CharSequence title(View view) {
        // This is tested before ViewGroup, so a TitleText is returned rather than searched, and it
        // must be a TextView for the cast. The first match in depth-first order wins; null,
        // printed as "null", means none was found.
        if (view instanceof TitleText) {
            return ((TextView) view).getText();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence found = title(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
