/*
 * Progress comes from parsing ffmpeg's combined output: the first Duration line sets the total
 * seconds, and each later time= line becomes a percentage capped at 100. If ffmpeg reports no
 * duration, no progress is emitted at all. getMediaInfo returns the exception's text instead of
 * throwing when ffprobe cannot start or the wait is interrupted.
 */
package io.microshow.rxffmpeg;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for RxFFmpeg's runner (not served by any registry): hands the work on to the
 * machine's ffmpeg and ffprobe programs.
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):([\\d.]+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):([\\d.]+)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /**
     * Runs ffmpeg with the command on an io thread: emits the progress in percent as ffmpeg
     * reports it, completes when ffmpeg succeeds and fails with its exit code otherwise.
     */
    public Flowable<Integer> runCommandRxJava(String[] command) {
        return Flowable.<Integer>create(emitter -> {
            List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y"));
            args.addAll(Arrays.asList(command));
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            emitter.setCancellable(process::destroy);
            double total = 0;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher duration = DURATION.matcher(line);
                    Matcher time = TIME.matcher(line);
                    if (total == 0 && duration.find()) {
                        total = seconds(duration);
                    } else if (total > 0 && time.find()) {
                        emitter.onNext((int) Math.min(100, 100 * seconds(time) / total));
                    }
                }
            }
            int code = process.waitFor();
            if (code == 0) {
                emitter.onComplete();
            } else {
                emitter.tryOnError(new IOException("ffmpeg exited with code " + code));
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }

    private static double seconds(Matcher matcher) {
        return Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
    }

    /** The file's format as ffprobe reads it, one key=value a line (duration, bit_rate, ...). */
    public String getMediaInfo(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_format", "-of", "default=nw=1", path)
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                StringBuilder info = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    info.append(line).append('\n');
                }
                process.waitFor();
                return info.toString();
            }
        } catch (IOException | InterruptedException e) {
            return e.toString();
        }
    }
}
