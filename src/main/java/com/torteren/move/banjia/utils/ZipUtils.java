/*
 * Packs a list of files and folders into one zip, and unpacks a zip into a folder; both stream
 * through a shared 8 KB copy loop. Folders are walked recursively: each gets its own entry ending
 * in a slash, and its contents are named under it, so unzip rebuilds the tree. Both return false
 * on an I/O error after printing the trace, and a failed zip removes its partial archive.
 */
package com.torteren.move.banjia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** Packs the files and folders, with what they hold, into one zip file. */
    public static boolean zip(List<File> files, File zipFile) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                // Each top-level item is named by its own name only, so the zip holds no part of
                // its parent path.
                add(out, file, file.getName());
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // try-with-resources has already closed the stream by the time this runs, so the
            // partial archive can be deleted.
            zipFile.delete();
            return false;
        }
    }

    private static void add(ZipOutputStream out, File file, String entryName) throws IOException {
        // listFiles is non-null only for folders, which is how folders are told apart from files
        // here.
        File[] children = file.listFiles();
        if (children != null) {
            // A trailing slash marks a directory entry, so empty folders are kept and unzip's
            // isDirectory recognises them.
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            for (File child : children) {
                add(out, child, entryName + "/" + child.getName());
            }
            // A folder has no data of its own, so nothing is copied for it.
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /** Unpacks the zip file into the folder, made if missing. */
    public static boolean unzip(File zipFile, String folder) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            // getNextEntry positions the stream at that entry's data, so copy reads only that
            // entry until read reports -1.
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are made here too, since an archive need not list folder entries before
                // their files.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // Only the file's output stream is closed after each entry; the zip stream
                    // stays open for the next one.
                    copy(in, out);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end of the stream, and for a zip stream at the end of the current
        // entry.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
