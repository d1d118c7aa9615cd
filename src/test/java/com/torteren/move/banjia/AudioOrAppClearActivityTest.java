/*
 * Checks the audio (type 2) and apk (type 3) listings of one screen, which the intent's "type"
 * extra selects; a media index provider is registered before each test. Files are written under
 * external storage and registered with ShadowMediaPlayer as one second long, so the player can be
 * given them. The start helper waits until the list has rows or the empty view shows "暂无". Rows
 * are checked through their check boxes and removed with the delete button, after which the files
 * must be gone and the row count lower.
 */
package com.torteren.move.banjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torteren.move.banjia.activity.AudioOrAppClearActivity;
import com.torteren.move.banjia.adapter.AudioOrAppAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AudioOrAppClearActivityTest {

    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        // Sets up the media index provider under the "media" authority, so the activity's queries
        // on that authority reach it.
        Host.registerMediaIndex();
    }

    /**
     * Writes size zero bytes, so the listed size follows from it: 2048 bytes show as 2.00KB.
     */
    private File file(String name, int size) throws IOException {
        File file = new File(storage, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // MediaInfo(1000, 0) gives the shadow player a 1000 ms duration and no preparation delay;
        // ShadowMediaPlayer needs info for a data source before it can use that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    private AudioOrAppClearActivity start(int type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioOrAppClearActivity.class).putExtra("type", type);
        AudioOrAppClearActivity activity = Robolectric.buildActivity(AudioOrAppClearActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        View empty = activity.findViewById(R.id.empty_view);
        // The list is awaited until it has a row or its empty view shows a "暂无" text, whichever
        // case the test sets up.
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0 || Host.texts(empty).contains("暂无"));
        return activity;
    }

    private static View row(AudioOrAppClearActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Checks the rows, taps delete and returns the files they stood for. */
    private static File[] deleteRows(AudioOrAppClearActivity activity, int... positions) {
        AudioOrAppAdapter adapter = (AudioOrAppAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
        File[] files = new File[positions.length];
        for (int i = 0; i < positions.length; i++) {
            // Each file is read from the adapter before delete is tapped, while the positions
            // still refer to the rows as they were.
            files[i] = new File(adapter.getItem(positions[i]).getPath());
            row(activity, positions[i]).findViewById(R.id.cb_check).performClick();
        }
        // Delete acts at once, with no confirmation, since the callers check the files right after
        // this returns.
        activity.findViewById(R.id.delete).performClick();
        return files;
    }

    @Test
    public void audioIsListedPlayedStoppedAndDeleted() throws Exception {
        // Audio is found both in Music and at the root, and the jpg is left out, giving three
        // rows.
        file("Music/a.mp3", 10);
        file("Music/b.wav", 10);
        file("c.ogg", 10);
        file("DCIM/p.jpg", 10);
        AudioOrAppClearActivity activity = start(2);
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(Host.texts(activity.findViewById(R.id.topbar)).contains("音乐管理"));

        AudioOrAppAdapter adapter = (AudioOrAppAdapter) list.getAdapter();
        // Making setDataSource throw an IOException for the second row's file produces the failure
        // toast. The first row's first tap plays and its second tap stops.
        ShadowMediaPlayer.addException(DataSource.toDataSource(adapter.getItem(1).getPath()), new IOException("unreadable"));
        row(activity, 1).performClick();
        assertEquals("音乐播放失败", ShadowToast.getTextOfLatestToast());
        row(activity, 0).performClick();
        assertEquals("音乐正在播放", ShadowToast.getTextOfLatestToast());
        row(activity, 0).performClick();
        assertEquals("音乐已停止", ShadowToast.getTextOfLatestToast());

        // Deleting rows 0 and 2 of the three leaves one row.
        File[] deleted = deleteRows(activity, 0, 2);
        assertFalse(deleted[0].exists() || deleted[1].exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void apkFilesAreFoundInNestedFoldersAndDeleted() throws Exception {
        file("Download/a.apk", 2048);
        // b.apk lies three folders deep and is still found, while notes.txt in the same folder is
        // left out.
        file("Download/old/deep/b.apk", 100);
        file("c.apk", 100);
        file("Download/notes.txt", 100);
        AudioOrAppClearActivity activity = start(3);
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        String shown = Host.texts(list);
        // A row shows the name, the size in KB with two decimals, then a "所在文件夹" folder line; the
        // message argument prints all shown text if the check fails.
        assertTrue(shown, shown.contains("a.apk\n2.00KB\n所在文件夹 "));
        assertTrue(Host.texts(activity.findViewById(R.id.topbar)).contains("APP包管理"));

        File[] deleted = deleteRows(activity, 0, 1);
        assertFalse(deleted[0].exists() || deleted[1].exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyListsAndDeleteWithNothingChecked() throws Exception {
        // A jpg alone yields neither audio nor apk rows, so both screens show their empty texts.
        // Delete with nothing checked opens a dialog asking to choose files.
        file("DCIM/p.jpg", 10);
        assertTrue(Host.texts(start(2).findViewById(R.id.empty_view)).contains("暂无音频文件"));
        AudioOrAppClearActivity apps = start(3);
        assertTrue(Host.texts(apps.findViewById(R.id.empty_view)).contains("暂无App包可清理"));
        apps.findViewById(R.id.delete).performClick();
        assertTrue(Host.dialogTexts().contains("请选择文件"));
    }
}
