/*
 * Holds one file manager row: the name, file, folder path, time text, item count text, an int flag
 * and an icon resource. setFlagAndIcon maps the name's extension to a flag from 1 to 10 with a
 * matching icon. It never sets 0, so the caller sets flag 0 for folders itself.
 */
package com.torteren.move.banjia.entity;

import com.torteren.move.banjia.R;

import java.io.File;
import java.util.Locale;

/** A row of the file manager: a folder (flag 0) or a file, whose flag tells how it is opened. */
public class HomeFileModel {

    private String fileName;
    private File file;
    private String folderPath;
    private String time;
    private String count;
    private int flag;
    private int icon;

    /** Sets the flag and icon from the file name's extension. */
    public void setFlagAndIcon() {
        String name = fileName.toLowerCase(Locale.ROOT);
        // lastIndexOf gives -1 when there is no dot, so the whole name is taken as the extension:
        // README gives readme and falls to flag 10, while photo.tar.gz gives gz and flag 3.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "zip": flag = 1; icon = R.mipmap.ic_file_zip; break;
            case "apk": flag = 2; icon = R.mipmap.ic_file_apk; break;
            case "rar": case "7z": case "tar": case "gz": flag = 3; icon = R.mipmap.ic_file_archive; break;
            case "txt": case "log": case "json": case "xml": case "csv": flag = 4; icon = R.mipmap.ic_file_data; break;
            case "html": case "htm": flag = 5; icon = R.mipmap.ic_file_html; break;
            case "jpg": case "jpeg": case "png": case "bmp": case "webp": flag = 6; icon = R.mipmap.ic_file_image; break;
            case "gif": flag = 7; icon = R.mipmap.ic_file_gif; break;
            case "rtf": flag = 8; icon = R.mipmap.ic_file_rtf; break;
            case "sqlite": case "db": flag = 9; icon = R.mipmap.ic_file_sqlite; break;
            // Any extension not listed gets flag 10, including the empty one from a name that ends
            // in a dot.
            default: flag = 10; icon = R.mipmap.ic_file_other;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** For a folder, how many items it holds, such as 3项. */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * 0 for a folder, since the adapter hides the count for any other flag; otherwise 1 to 10 as
     * set by setFlagAndIcon.
     */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
