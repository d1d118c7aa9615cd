/*
 * Subscribes to an ffmpeg progress stream and forwards each progress value, the completion and any
 * error to a listener. Each call is posted to the main looper, so it runs on the UI thread. The
 * listener and output path must be set before the stream emits; completion and error both report
 * the output path.
 */
package com.torteren.move.banjia.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import io.reactivex.subscribers.DisposableSubscriber;

/** Follows one ffmpeg compression and reports it to the listener on the UI thread. */
public class CompressTask extends DisposableSubscriber<Integer> {

    public interface CompressListener {
        /**
         * Only logs, unless a listener overrides it.
         */
        default void onProgress(int progress) {
            Log.d("CompressTask", "progress " + progress);
        }

        void onSuccess(String path);

        void onError(String message, String path);
    }

    private final Handler handler;
    private CompressListener listener;
    private String outputPath;

    public CompressTask(Context context) {
        // Takes the main looper from the context, so callbacks land on the UI thread whatever
        // thread the stream emits on.
        handler = new Handler(context.getMainLooper());
    }

    public void setListener(CompressListener listener) {
        this.listener = listener;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void onNext(Integer progress) {
        handler.post(() -> listener.onProgress(progress));
    }

    @Override
    public void onComplete() {
        handler.post(() -> listener.onSuccess(outputPath));
    }

    @Override
    public void onError(Throwable t) {
        // getMessage may be null for a throwable that carries no message.
        handler.post(() -> listener.onError(t.getMessage(), outputPath));
    }
}
