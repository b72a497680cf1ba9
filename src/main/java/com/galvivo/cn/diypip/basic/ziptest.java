/*
 * Extracts a zip archive into a directory and reports success through a static flag that main
 * resets, sets by running the constructor, and returns. args[0] is the archive path, args[1] is a
 * password used only for encrypted archives, and args[2] is the target directory.
 */
package com.galvivo.cn.diypip.basic;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ziptest {
    private static boolean code = true;
    String tag="zip";
    public ziptest(String[] args) {
        try {
            LogControl.e("zip", 1);
            ZipFile zipFile = new ZipFile(args[0]);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(args[1]);
            }
            LogControl.e("zip", 2);
            File f = new File(args[2]);
            // Only direct children are deleted, and a non-empty subdirectory is left in place
            // because File.delete fails on it.
            if (f.exists()) {
                File[] alist = f.listFiles();
                for (int i = 0; i < alist.length; i++) {
                    alist[i].delete();
                }
            }
            LogControl.e("zip", 3);
            f.mkdirs();
            zipFile.extractAll(args[2]);
            LogControl.e("zip", 4);
        } catch (ZipException e) {
            code = false;
            e.printStackTrace();
        }finally {
            // This runs after a ZipException too, so the archive is removed whether or not
            // extraction succeeded.
            File f = new File(args[0]);
            f.delete();
        }
    }

    public static boolean main(String[] args) {
        // each extraction reports its own result
        code = true;
        new ziptest(args);
        return code;
    }
}
