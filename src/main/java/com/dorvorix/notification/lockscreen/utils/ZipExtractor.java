/*
 * Extracts each entry of a zip archive into the output folder, streaming the bytes through one
 * reused 8 KB buffer. Both paths are stored at construction and are only opened when extract runs.
 */
package com.dorvorix.notification.lockscreen.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder, keeping its folder structure.
 */
public class ZipExtractor {
    private final String zipFile;
    private final String outputDirectory;

    public ZipExtractor(String zipFile, String outputDirectory) {
        this.zipFile = zipFile;
        this.outputDirectory = outputDirectory;
    }

    /**
     * Returns whether every entry was written.
     */
    public boolean extract() {
        // One buffer serves every entry, and each read fills at most 8192 bytes of it.
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            // getNextEntry moves the stream to the start of the next entry's data and returns null
            // after the last one, which ends the loop.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(outputDirectory, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry can come before any directory entry for its folder, so the whole
                // parent chain is created here. mkdirs returns false when the folder already
                // exists, and that result is ignored.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so this loop copies exactly one entry.
                    for (int read; (read = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
