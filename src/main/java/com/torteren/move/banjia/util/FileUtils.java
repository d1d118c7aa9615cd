/*
 * Collects file helpers used across the app: sizes as readable text, deleting a file or a whole
 * folder tree, renaming without overwriting, unique time-based names, and content uris through the
 * app's FileProvider for sharing files and opening them in other apps.
 */
package com.torteren.move.banjia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUtils {

    /**
     * Shared across calls and threads, so two names created in the same second still differ.
     */
    private static final AtomicInteger NAME_COUNT = new AtomicInteger();

    public static String getFileSize(File file) {
        return formatSize(file.length());
    }

    public static String getFolderSize(File folder) {
        return formatSize(sizeOf(folder));
    }

    /**
     * listFiles returns null for a plain file, which ends the recursion with that file's length; a
     * folder whose listing fails also yields null and is counted by its own length.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static String formatSize(long bytes) {
        // Below 1024 bytes the count is shown whole, for example 512B.
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        // Starts at -1 because bytes is at least 1024 here, so the loop runs at least once and
        // unit ends at 0 or more.
        int unit = -1;
        // Divides by 1024 until the size is below 1024 or the unit reaches TB. For 1536000 bytes
        // this gives 1500.0 and then 1.46, so 1.46MB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // False for a folder or a missing path, without trying to delete anything.
        return file.isFile() && file.delete();
    }

    /** Deletes the folder with all it holds. */
    public static boolean deleteFolder(String path) {
        File folder = new File(path);
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                // Subfolders are emptied first, since File.delete removes only empty folders.
                if (child.isDirectory()) {
                    deleteFolder(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        // Returns false if any child could not be deleted, because the folder is then not empty.
        return folder.delete();
    }

    /** Renames the file; the renamed file, or null when the name is taken or the rename fails. */
    public static File renameFile(String oldPath, String newPath) {
        File newFile = new File(newPath);
        // Checking exists first keeps renameTo from replacing a file already at newPath, which it
        // may do on some systems.
        if (newFile.exists() || !new File(oldPath).renameTo(newFile)) {
            return null;
        }
        return newFile;
    }

    /** A file name made of the time and a counter, new on each call. */
    public static String createFileName() {
        // The counter keeps names apart within one second. It restarts at 1 in each process, and
        // the timestamp separates runs.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + NAME_COUNT.incrementAndGet();
    }

    /** A content uri for the file that other apps may read. */
    public static Uri getUri(Context context, File file) {
        // The authority is the package name plus .fileprovider and must match the provider
        // declared for the app; otherwise getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void shareFile(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, new File(path)));
        // Lets the chosen app read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
