/*
 * Checks the photo (type 0) and video (type 1) screens of the clearing activity against three-byte
 * files written to external storage, with the media index provider registered first. Rows come
 * from a grid adapter of MediaModel items. Tapping a photo opens a dialog holding the image, and
 * tapping a video starts SimplePlayer. Checked photos are deleted from disk, from the list and
 * from the media index; indexed counts the index's rows through a content resolver query.
 */
package com.torteren.move.banjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteren.move.banjia.adapter.MediaGridAdapter;
import com.torteren.move.banjia.entity.MediaModel;
import com.torteren.move.banjia.activity.ClearActivity;
import com.torteren.move.banjia.activity.SimplePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ClearActivityTest {

    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        Host.registerMediaIndex();
    }

    /**
     * The content is three arbitrary bytes; what each screen lists follows from the extension, as
     * a.jpg, b.png and c.jpg count as photos while song.mp3 does not.
     */
    private File file(String name) throws IOException {
        File file = new File(storage, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private ClearActivity start(int type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearActivity.class).putExtra("type", type);
        ClearActivity activity = Robolectric.buildActivity(ClearActivity.class, intent).setup().get();
        // waitFor with a condition that is already true only advances the main looper by 20 ms,
        // giving the listing time to be delivered.
        Host.waitFor(() -> true);
        return activity;
    }

    private static View row(ClearActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static MediaModel item(ClearActivity activity, int position) {
        return ((MediaGridAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter()).getItem(position);
    }

    private int indexed(android.net.Uri uri) {
        // Counts the rows that a query for the URI returns; try-with-resources closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void photosAreListedViewedAndDeleted() throws Exception {
        file("DCIM/a.jpg");
        file("DCIM/b.png");
        file("c.jpg");
        file("song.mp3");
        // The three images in DCIM and at the root are listed and the mp3 is not, in a grid of
        // three columns.
        ClearActivity activity = start(0);
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(Host.texts(activity.findViewById(R.id.topbar)).contains("照片管理"));

        row(activity, 1).performClick();
        // The viewer is a dialog whose content view's first child is the ImageView. Its content
        // description holds the file path, which ties the shown image to row 1.
        ImageView image = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(item(activity, 1).getPath(), image.getContentDescription());
        assertNotNull(image.getDrawable());

        File first = new File(item(activity, 0).getPath());
        File second = new File(item(activity, 1).getPath());
        File kept = new File(item(activity, 2).getPath());
        // Only the check box toggles selection; tapping the row itself opens the viewer.
        row(activity, 0).findViewById(R.id.cb_check).performClick();
        row(activity, 1).findViewById(R.id.cb_check).performClick();
        activity.findViewById(R.id.delete).performClick();
        assertFalse(first.exists() || second.exists());
        assertTrue(kept.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // The remaining row moves to position 0 and is the unchecked file.
        assertEquals(kept.getPath(), item(activity, 0).getPath());
        // The deleted images are also gone from the media index, leaving one row under the
        // external images URI.
        assertEquals(1, indexed(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void noPhotosShowsEmptyViewAndDeleteAsksForAChoice() throws Exception {
        file("song.mp3");
        ClearActivity activity = start(0);
        assertTrue(Host.texts(activity.findViewById(R.id.empty_view)).contains("暂无照片"));
        // With no rows, delete opens a dialog asking to choose files.
        activity.findViewById(R.id.delete).performClick();
        assertTrue(Host.dialogTexts().contains("请选择文件"));
    }

    @Test
    public void videoOpensInThePlayer() throws Exception {
        File video = file("Movies/clip.mp4");
        file("DCIM/a.jpg");
        ClearActivity activity = start(1);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
        assertTrue(Host.texts(activity.findViewById(R.id.topbar)).contains("视频管理"));
        row(activity, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the intent is handed
        // to a new SimplePlayer by hand.
        SimplePlayer player = Robolectric.buildActivity(SimplePlayer.class, started).setup().get();
        // The player's top bar shows the file name, and its VideoView is given the file's path.
        assertTrue(Host.texts(player.findViewById(R.id.topbar)).contains("clip.mp4"));
        assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void noVideosShowsEmptyView() throws Exception {
        // A jpg alone gives the video screen no rows, so it shows its empty text.
        file("DCIM/a.jpg");
        assertTrue(Host.texts(start(1).findViewById(R.id.empty_view)).contains("暂无视频文件"));
    }
}
