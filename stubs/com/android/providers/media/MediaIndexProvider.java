/*
 * This stub's query ignores the projection, the selection, its arguments and the sort order, and
 * returns the same five columns for every matching file, with ids counted up from 1. Android's
 * media provider applies all of these. Here getType gives null, and insert and update throw
 * UnsupportedOperationException.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the device's media index (the MediaStore provider, authority "media"), which the
 * Robolectric host lacks; runs and tests register it. A query lists the files of the external
 * storage whose type fits the uri (images, video, audio, or file for all); a delete by
 * "_data=?" removes the file, as the real index does.
 */
public class MediaIndexProvider extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        addFiles(cursor, Environment.getExternalStorageDirectory(), kind(uri));
        return cursor;
    }

    private void addFiles(MatrixCursor cursor, File folder, String kind) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String mime = mimeType(file.getName());
            if (file.isDirectory()) {
                addFiles(cursor, file, kind);
            } else if (mime != null && (kind.equals("file") || mime.startsWith(kind))) {
                cursor.addRow(new Object[]{cursor.getCount() + 1, file.getPath(), file.getName(), file.length(), mime});
            }
        }
    }

    /** images, video, audio or file, from content://media/external/KIND/... */
    private static String kind(Uri uri) {
        String kind = uri.getPathSegments().get(1);
        return kind.equals("images") ? "image" : kind;
    }

    private static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": case "gif": case "webp": case "bmp": return "image/" + ext;
            case "mp4": case "3gp": case "webm": return "video/" + ext;
            case "mkv": return "video/x-matroska";
            case "mp3": return "audio/mpeg";
            case "wav": case "ogg": case "aac": case "flac": return "audio/" + ext;
            case "m4a": return "audio/mp4";
            default: return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!(MediaStore.MediaColumns.DATA + "=?").equals(selection)) {
            throw new UnsupportedOperationException("only deletes by " + MediaStore.MediaColumns.DATA + "=?");
        }
        File file = new File(selectionArgs[0]);
        return file.exists() && file.delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
