/*
 * Lists photos, videos or audio by querying the MediaStore on a new thread and handing the built
 * list back on the main thread. Deletes an item by removing the file and then its index row by
 * path. Each scanned row becomes a MediaModel with name, path, size text, mime type, duration in
 * ms and as mm:ss, width and height; a column the table lacks reads as null or 0.
 */
package com.torteren.move.banjia.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.torteren.move.banjia.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/** Reads and deletes the device's photos, videos and audio through the media index. */
public class MediaUtils {

    public interface ScanCallback {
        void onScanned(ArrayList<MediaModel> list);
    }

    public static void scanPhotos(Context context, ScanCallback callback) {
        scan(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, callback);
    }

    public static void scanVideos(Context context, ScanCallback callback) {
        scan(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, callback);
    }

    public static void scanAudios(Context context, ScanCallback callback) {
        scan(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, callback);
    }

    /** Queries the index off the UI thread and hands the list to the callback on it. */
    private static void scan(Context context, Uri uri, ScanCallback callback) {
        // Created on the calling thread but bound to the main looper, so the worker's post reaches
        // the UI thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // A null projection, selection and sort order return every column of every row in the
            // provider's default order; try-with-resources closes the cursor even when a row
            // throws.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                // query may return null, in which case the loop ends at once and an empty list is
                // delivered.
                while (cursor != null && cursor.moveToNext()) {
                    String path = text(cursor, MediaStore.MediaColumns.DATA);
                    MediaModel model = new MediaModel(text(cursor, MediaStore.MediaColumns.DISPLAY_NAME), path,
                            FileUtils.getFileSize(new File(path)), null);
                    model.setMimeType(text(cursor, MediaStore.MediaColumns.MIME_TYPE));
                    model.setDurationV(number(cursor, MediaStore.MediaColumns.DURATION));
                    // The cast to int holds durations up to about 24 days.
                    model.setDuration(formatTime((int) model.getDurationV()));
                    model.setWidth((int) number(cursor, MediaStore.MediaColumns.WIDTH));
                    model.setHeight((int) number(cursor, MediaStore.MediaColumns.HEIGHT));
                    list.add(model);
                }
            }
            // Posted after the cursor is closed. If the query throws, the thread ends and the
            // callback never runs.
            main.post(() -> callback.onScanned(list));
        }).start();
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 when the table lacks the column, and null then stands for the
        // missing value.
        return index < 0 ? null : cursor.getString(index);
    }

    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Gives 0 when the column is missing, so the model gets a zero duration, width or height
        // instead of failing.
        return index < 0 ? 0 : cursor.getLong(index);
    }

    public static void deletePhoto(Context context, String path) {
        delete(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static void deleteVideo(Context context, String path) {
        delete(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static void deleteAudio(Context context, String path) {
        delete(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static void deleteFile(Context context, String path) {
        // The external Files table covers every indexed file, not only media.
        delete(context, MediaStore.Files.getContentUri("external"), path);
    }

    /** Removes the file from disk and its row from the index. */
    private static void delete(Context context, Uri uri, String path) {
        // The file is removed first, then the index row matching its DATA path exactly, whether or
        // not the file delete succeeded.
        new File(path).delete();
        // The path goes in as a bound argument, so quotes in a file name do not break the
        // selection.
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    /** Asks the media scanner to index a new file. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Milliseconds as mm:ss. */
    public static String formatTime(int ms) {
        // Counts whole seconds only: 65999 ms gives 65 s, shown as 01:05. Minutes are not capped,
        // so two hours shows as 120:00.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
