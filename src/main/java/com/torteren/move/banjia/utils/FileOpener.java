/*
 * Gives one entry per kind of file, each passing a fixed MIME type to a shared helper. The helper
 * wraps the file in a FileProvider content uri, grants read access and starts a VIEW intent; when
 * no installed app handles it, a short toast is shown instead of a crash.
 */
package com.torteren.move.banjia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.torteren.move.banjia.util.FileUtils;

import java.io.File;

/** Opens a file in another app with a VIEW intent of the file's kind of MIME type. */
public class FileOpener {

    public static void openApk(Activity activity, File file) {
        open(activity, file, "application/vnd.android.package-archive");
    }

    public static void openArchive(Activity activity, File file) {
        open(activity, file, "application/x-compressed");
    }

    public static void openData(Activity activity, File file) {
        open(activity, file, "text/plain");
    }

    public static void openHtml(Activity activity, File file) {
        open(activity, file, "text/html");
    }

    public static void openImage(Activity activity, File file) {
        open(activity, file, "image/*");
    }

    public static void openGif(Activity activity, File file) {
        open(activity, file, "image/gif");
    }

    public static void openRtf(Activity activity, File file) {
        open(activity, file, "application/rtf");
    }

    public static void openSqlite(Activity activity, File file) {
        open(activity, file, "application/x-sqlite3");
    }

    public static void openOther(Activity activity, File file) {
        open(activity, file, "*/*");
    }

    private static void open(Activity activity, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Goes through FileUtils.getUri, so the file must lie under a path that the app's
        // FileProvider exposes.
        intent.setDataAndType(FileUtils.getUri(activity, file), mimeType);
        // Without this flag the receiving app could not read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
