/*
 * Turns a zipped download into a database file beside it. The whole stream is first saved to disk,
 * then the first zip entry is copied out, and the temporary zip is removed on every path.
 */
package com.jalralor.showcase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class Download {

    /**
     * Saves the zip from source as parentFolder/zipName, extracts its first entry to
     * parentFolder/dbName and deletes the zip. Returns dbName's absolute path, or "" on failure.
     */
    public static String downloadFile(BufferedSource source, File parentFolder, String zipName, String dbName) {
        File zip = new File(parentFolder, zipName);
        File db = new File(parentFolder, dbName);
        try {
            try (BufferedSink sink = Okio.buffer(Okio.sink(zip))) {
                // Reads source to its end; closing it stays with the caller.
                sink.writeAll(source);
            }
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                // Bytes that are not a zip give no entry, so the method returns "" and an existing
                // database file is left as it was.
                if (in.getNextEntry() == null) return "";
                // Only the first entry is used, whatever its name; an existing file at dbName is
                // overwritten.
                Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return db.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on success, failure and early return alike.
            zip.delete();
        }
    }
}
