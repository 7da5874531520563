package com.dorvorix.notification.lockscreen.testing;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The downloadable background pack on external storage: "iOS Lock Screen/background" with 39
 * images and 39 thumbnails (c/d 1-12, a/b 1-27).
 */
public final class BackgroundPack {
    public static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "iOS Lock Screen/background");
    }

    public static String[] names(int pairs) {
        String[] names = new String[pairs * 2];
        for (int i = 0; i < pairs; i++) {
            boolean first = i < 12;
            int number = first ? i + 1 : i - 11;
            names[2 * i] = (first ? "c" : "a") + number + ".jpg";
            names[2 * i + 1] = (first ? "d" : "b") + number + ".jpg";
        }
        return names;
    }

    /** Unpacked with the given number of image pairs, plus the .nomedia marker. */
    public static void unpacked(int pairs) throws IOException {
        folder().mkdirs();
        new File(folder(), ".nomedia").createNewFile();
        for (String name : names(pairs)) {
            new File(folder(), name).createNewFile();
        }
    }

    /** The pack as the download leaves it: a zip holding the background folder. */
    public static void downloadedZip() throws IOException {
        File zip = new File(folder().getParentFile(), "background.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names(39)) {
                out.putNextEntry(new ZipEntry("background/" + name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
    }
}
