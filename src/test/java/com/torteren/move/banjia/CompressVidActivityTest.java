/*
 * Runs the video compression screen on real clips that ffmpeg makes on the host and checks the
 * outputs with ffprobe, so both tools must be on the path. Each video is handed over as a
 * MediaModel in the "VIDS" parcelable list, with size, duration and dimensions filled in as a
 * media scan would; the first one is previewed at start. Saving needs MANAGE_EXTERNAL_STORAGE,
 * which is granted just before the tap. Results go to the app's save folder, whose files the tests
 * count and probe once the summary dialog appears.
 */
package com.torteren.move.banjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteren.move.banjia.activity.CompressVidActivity;
import com.torteren.move.banjia.entity.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CompressVidActivityTest {

    /**
     * The tests count and probe every file in this folder, so it must hold only the outputs of the
     * current test.
     */
    private final File saved = new File(App.getContext().getSavePath());

    @Before
    public void setUp() {
        Host.registerMediaIndex();
    }

    private static String run(String... command) throws Exception {
        // Merging stderr into stdout keeps one pipe to drain and puts any error text into the
        // assertion message when the exit code is not 0.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** A one second video made by ffmpeg, as the media scan would describe it. */
    private static MediaModel video(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // testsrc produces a one second test pattern at 10 frames per second in the given size; -y
        // overwrites an existing file.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=" + width + "x" + height + ":rate=10",
                "-pix_fmt", "yuv420p", file.getPath());
        // The size string is whole kilobytes from integer division; for example, a 5000-byte file
        // gives "4KB".
        MediaModel model = new MediaModel(name, file.getPath(), file.length() / 1024 + "KB", null);
        model.setDuration("00:01");
        // The duration is kept both as display text ("00:01") and in milliseconds (1000); the
        // preview seek bar's max is expected to equal the millisecond value.
        model.setDurationV(1000);
        model.setWidth(width);
        model.setHeight(height);
        return model;
    }

    /**
     * With no videos the list extra is empty, and the activity treats that as an error.
     */
    private static CompressVidActivity start(MediaModel... videos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompressVidActivity.class)
                .putParcelableArrayListExtra("VIDS", new ArrayList<>(Arrays.asList(videos)));
        return Robolectric.buildActivity(CompressVidActivity.class, intent).setup().get();
    }

    private static String text(CompressVidActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the status text of one row in the video list; the row must be laid out for its view
     * holder to exist.
     */
    private static String progressOf(CompressVidActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_compress_vid);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_progress)).getText().toString();
    }

    /**
     * Every save goes through here, so the storage permission is always granted when save is
     * tapped.
     */
    private void save(CompressVidActivity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.qib_save).performClick();
    }

    @Test
    public void previewsAndCompressesEveryVideoScaled() throws Exception {
        MediaModel first = video("a.mp4", 160, 120);
        MediaModel second = video("b.mp4", 320, 240);
        CompressVidActivity activity = start(first, second);
        VideoView preview = activity.findViewById(R.id.video_view);
        assertEquals(first.getPath(), shadowOf(preview).getVideoPath());
        assertEquals(1000, ((SeekBar) activity.findViewById(R.id.sb_video)).getMax());
        assertEquals("00:01", text(activity, R.id.tv_video_time_end));
        // The info line is width, "x", height, two spaces and then the size string.
        assertEquals("160x120  " + first.getSize(), text(activity, R.id.tv_compress_vid_info));

        ((RecyclerView) activity.findViewById(R.id.recycler_compress_vid)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(second.getPath(), shadowOf(preview).getVideoPath());
        ImageView play = activity.findViewById(R.id.playButton);
        play.performClick();
        assertEquals(R.mipmap.ic_video_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.mipmap.ic_video_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        ((SeekBar) activity.findViewById(R.id.sb_pixel)).setProgress(15);
        assertEquals("25%", text(activity, R.id.tv_pixel));
        ((SeekBar) activity.findViewById(R.id.sb_quality)).setProgress(90);
        assertEquals("100%", text(activity, R.id.tv_quality));
        save(activity);
        // Compression ends with a summary dialog counting 2 successes and 0 failures, which the
        // test waits for.
        Host.waitFor(() -> Host.dialogTexts().contains("压缩结束，2个压缩成功，0压缩失败!"));
        ArrayList<String> widths = new ArrayList<>();
        for (File out : saved.listFiles()) {
            widths.add(run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width", "-of", "csv=p=0", out.getPath()));
        }
        // listFiles returns files in no fixed order, so the widths are sorted before comparing.
        widths.sort(null);
        assertEquals(Arrays.asList("40", "80"), widths);
        // Each row's status then reads "完成".
        assertEquals("完成", progressOf(activity, 0));
        assertEquals("完成", progressOf(activity, 1));
    }

    @Test
    public void unreadableVideoFailsAndTheBatchGoesOn() throws Exception {
        // Text under an .mp4 name cannot be decoded, so its compression fails while the next video
        // still completes; one output is written, and the rows read "失败" and "完成".
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a video".getBytes(StandardCharsets.UTF_8));
        }
        CompressVidActivity activity = start(new MediaModel("broken.mp4", broken.getPath(), "1KB", null), video("a.mp4", 160, 120));
        save(activity);
        Host.waitFor(() -> Host.dialogTexts().contains("压缩结束，1个压缩成功，1压缩失败!"));
        assertEquals(1, saved.listFiles().length);
        assertEquals("失败", progressOf(activity, 0));
        assertEquals("完成", progressOf(activity, 1));
    }

    @Test
    public void backWhileCompressingAsksFirst() throws Exception {
        CompressVidActivity activity = start(video("a.mp4", 160, 120));
        save(activity);
        // Pressing back while compression runs asks first, and confirming finishes the activity.
        activity.onBackPressed();
        assertTrue(Host.dialogTexts().contains("正在压缩视频，确定要退出吗？"));
        Host.clickInDialog("确定");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noVideosIsAnError() {
        // An empty VIDS list shows the toast "视频错误！" and finishes the activity straight away.
        CompressVidActivity activity = start();
        assertEquals("视频错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
