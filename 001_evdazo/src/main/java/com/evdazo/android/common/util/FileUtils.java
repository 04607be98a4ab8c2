package com.evdazo.android.common.util;

import com.evdazo.android.MclAndroidApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class FileUtils {

    public static String stringFromFile(File file, String charsetName) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), Charset.forName(charsetName));
    }

    /**
     * Copies an asset of the application to a file, replacing it.
     *
     * @throws UncheckedIOException when the asset cannot be read or the file written
     */
    public static void copyAsset(String assetPath, File target) {
        try (InputStream in = MclAndroidApplication.getAppContext().getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(target)) {
            in.transferTo(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @param overwrite when false, an existing target is left as it is
     */
    public static void copyFileToFile(File source, File target, boolean overwrite) throws IOException {
        if (target.exists() && target.length() > 0 && !overwrite) {
            return;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            in.transferTo(out);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFolderOrFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderOrFile(child);
            }
        }
        return file.delete();
    }
}
