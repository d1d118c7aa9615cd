/*
 * Keeps the running Application in a static field once onCreate has run, so code without a Context
 * can reach it, and gives the public Movies subfolder that compressed videos are written to.
 */
package com.torteren.move.banjia;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        instance = this;
    }

    public static App getContext() {
        return instance;
    }

    /** The folder that compressed videos are saved in, made if missing. */
    public String getSavePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VideoCompress");
        // mkdirs returns false when the folder already exists; the result is ignored, and the path
        // is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
