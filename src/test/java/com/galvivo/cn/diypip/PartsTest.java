/*
 * Checks two pieces apart from the editor: ziptest.main unpacking a password-protected archive
 * into its target folder, and FragmentView inflating its layout inside a bare activity.
 */
package com.galvivo.cn.diypip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.galvivo.cn.diypip.basic.ziptest;

import java.io.File;
import java.nio.file.Files;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest extends AppTest {

    @Test
    public void ziptestUnpacksIntoAClearedFolderWithThePasswordAndDeletesTheArchive() throws Exception {
        // Builds a target that already holds a file and a standard-encrypted archive with one
        // conf.json, so the test can see main clear the target, extract with the password and
        // delete the archive.
        File dir = Files.createTempDirectory("zip").toFile();
        File target = new File(dir, "Product/prd11");
        write(new File(target, "old.png"), "old");
        File conf = new File(dir, "conf.json");
        write(conf, "{\"id\":11}");
        File archive = new File(dir, "11.zip");
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("ZIP_PASSWORD_PLACEHOLDER");
        new ZipFile(archive).addFile(conf, parameters);

        // main takes the archive path, the password and the target folder, in that order, and
        // returns whether extraction succeeded.
        String[] args = { archive.getPath(), "ZIP_PASSWORD_PLACEHOLDER", target.getPath() };
        assertTrue(ziptest.main(args));
        assertEquals("{\"id\":11}", read(new File(target, "conf.json")));
        assertFalse(new File(target, "old.png").exists());
        assertFalse(archive.exists());

        // A plain text file at the archive path makes main return false, and the archive is still
        // deleted.
        write(archive, "not found");
        assertFalse(ziptest.main(args));
        assertFalse(archive.exists());
    }

    @Test
    public void fragmentViewInflatesTheProductFragmentLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentView fragment = new FragmentView();
        // commitNow adds the fragment synchronously, so its view exists for the assert without
        // idling.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getView() instanceof FrameLayout);
    }
}
