/*
 * Carries one media file's name, path, size text and containing-folder size text, fixed at
 * construction, plus a mime type, a duration, a width and a height filled in by setters. It is
 * Parcelable, so it can travel in intents and bundles. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package com.torteren.move.banjia.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A photo, video, audio or apk file as the clean-up and compression screens list it. */
public class MediaModel implements Parcelable {

    private final String name;
    private final String path;
    private final String size;
    /**
     * Null when the model was built from the media index; the audio and app list then shows an
     * empty label.
     */
    private final String folderSize;
    private String mimeType;
    private String duration;
    /**
     * Milliseconds, for example 65000 for a clip shown as 01:05.
     */
    private long durationV;
    private int width;
    private int height;

    public MediaModel(String name, String path, String size, String folderSize) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.folderSize = folderSize;
    }

    protected MediaModel(Parcel in) {
        // Delegates to the main constructor so the final fields get set. Its four reads must match
        // the first four writes in order: name, path, size, folder size.
        this(in.readString(), in.readString(), in.readString(), in.readString());
        mimeType = in.readString();
        duration = in.readString();
        durationV = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Any field added here needs a read at the same position in the parcel constructor, or every
     * later field is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(size);
        dest.writeString(folderSize);
        dest.writeString(mimeType);
        dest.writeString(duration);
        dest.writeLong(durationV);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this, so that Android can rebuild instances and arrays from a parcel.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public String getFolderSize() {
        return folderSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The duration as text, such as 01:05. */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /** The duration in milliseconds. */
    public long getDurationV() {
        return durationV;
    }

    public void setDurationV(long durationV) {
        this.durationV = durationV;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
