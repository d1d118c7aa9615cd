package com.torteren.move.banjia.entity;

import android.util.Log;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A video's information as ffmpeg reads it. */
public class RxFFmpegMediaInfo {

    private final String info;
    private final long bitRate;

    public RxFFmpegMediaInfo(String path) {
        info = RxFFmpegInvoke.getInstance().getMediaInfo(path);
        Matcher matcher = Pattern.compile("bit_rate=(\\d+)").matcher(info);
        // ffmpeg reports bit_rate in b/s; 1500000 becomes 1500 kb/s. Only the first match is used.
        bitRate = matcher.find() ? Long.parseLong(matcher.group(1)) / 1000 : 0;
    }

    /** The bitrate in kb/s; 0 when it can't be read. */
    public long getBitRate() {
        return bitRate;
    }

    public void print() {
        Log.d("RxFFmpegMediaInfo", info);
    }
}
