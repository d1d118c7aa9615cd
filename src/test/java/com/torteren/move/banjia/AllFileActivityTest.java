/*
 * Drives the file browser against files that the setup writes under Robolectric's external storage
 * root: a folder with two files, an empty folder, a hidden file, an Android folder, an apk, a text
 * file and a one-entry zip. Helpers find a row by file name through the adapter's data, open a
 * row's popup menu, type into the latest dialog's edit field, and read the folder bar. The tests
 * cover browsing in and out of folders, sorting, unzipping, opening, renaming, sharing and
 * deleting files, and zipping or deleting a multi-selection. Each waits on the main looper through
 * Host while background work finishes.
 */
package com.torteren.move.banjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteren.move.banjia.activity.AllFileActivity;
import com.torteren.move.banjia.adapter.HomeFileAdapter;
import com.torteren.move.banjia.entity.HomeFileModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AllFileActivityTest {

    /**
     * Every file the tests make or check is resolved against this root, the same one the activity
     * browses, as the folder bar comparison with root.getPath() shows.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private AllFileActivity activity;

    /**
     * Makes an empty file at a path under the root, creating its parent folders first; opening and
     * closing the stream is what creates the file.
     */
    private File file(String name) throws IOException {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // Docs holds two entries so its row can show "2项". The .x file and Android/data.txt exist
        // but are absent from the expected root listing, so the browser must leave out hidden
        // files and the Android folder.
        file("Docs/a.txt");
        file("Docs/b.jpg");
        new File(root, "Empty").mkdirs();
        file(".x");
        file("Android/data.txt");
        file("app.apk");
        file("note.txt");
        // The zip has one entry of a single byte, so unzipping it must yield pics/one.txt.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pics.zip")))) {
            zip.putNextEntry(new ZipEntry("one.txt"));
            zip.write(1);
        }
        // The activity is built only after the files exist. waitFor with a condition that is
        // already true skips its loop and just runs the main looper 20 ms further, letting queued
        // work reach the list.
        activity = Robolectric.buildActivity(AllFileActivity.class).setup().get();
        Host.waitFor(() -> true);
    }

    private HomeFileAdapter adapter() {
        return (HomeFileAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_home)).getAdapter();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Names come from the adapter's data in its current order, so comparing them with a list
        // checks both content and sort order.
        for (HomeFileModel model : adapter().getData()) {
            names.add(model.getFileName());
        }
        return names;
    }

    private View row(String name) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_home);
        // The name must be listed: indexOf gives -1 otherwise, no view holder exists for that
        // position, and reading itemView throws.
        int position = names().indexOf(name);
        // Scrolling and then running the looper lays the row out, because a view holder exists
        // only for rows bound on screen.
        list.scrollToPosition(position);
        Host.waitFor(() -> true);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View popup(int id) {
        // The item menu and the sort menu are popup windows, so their entries are found in the
        // latest popup the application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    private void menu(String name, int entry) throws InterruptedException {
        row(name).findViewById(R.id.iv_menu).performClick();
        popup(entry).performClick();
    }

    /**
     * Searches depth first for the first EditText under the view and returns null if there is
     * none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void input(String text) {
        // Fills the latest dialog's text field and confirms with its "确定" button; clickInDialog
        // then idles the main looper so the result is applied before the caller checks it.
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(text);
        Host.clickInDialog("确定");
    }

    private String folderBar() {
        return ((TextView) activity.findViewById(R.id.tv_home_folder)).getText().toString();
    }

    @Test
    public void browsesFoldersAndSorts() throws Exception {
        // Files and folders are mixed and sorted by name ignoring case. This is why app.apk comes
        // before Docs, although 'D' precedes 'a' in plain character order.
        assertEquals(Arrays.asList("app.apk", "Docs", "Empty", "note.txt", "pics.zip"), names());
        assertTrue(Host.texts(row("Docs")).contains("2项"));
        row("Docs").performClick();
        // Inside a folder the bar reads "返回上一级", a line break and the folder's path; tapping the
        // bar returns to the root, whose bar shows only the path.
        assertEquals("返回上一级\n" + new File(root, "Docs").getPath(), folderBar());
        assertEquals(Arrays.asList("a.txt", "b.jpg"), names());
        activity.findViewById(R.id.tv_home_folder).performClick();
        assertEquals(root.getPath(), folderBar());
        row("Empty").performClick();
        // isShown also checks every ancestor's visibility, so the empty hint must really be on
        // screen in Empty and hidden again back at the root.
        assertTrue(activity.findViewById(R.id.tv_home_empty).isShown());
        activity.findViewById(R.id.tv_home_folder).performClick();
        assertFalse(activity.findViewById(R.id.tv_home_empty).isShown());

        activity.findViewById(R.id.file_sort_btn).performClick();
        popup(R.id.rb_sort_type).performClick();
        // After choosing the type sort, the folders come first (Docs, Empty), then pics.zip,
        // app.apk and note.txt in that order.
        assertEquals(Arrays.asList("Docs", "Empty", "pics.zip", "app.apk", "note.txt"), names());
    }

    @Test
    public void unzipsZipFiles() throws Exception {
        // Tapping a zip asks before extracting. After "是" the test waits for the success toast,
        // then expects a pics folder in the list with the entry written inside it.
        row("pics.zip").performClick();
        assertTrue(Host.dialogTexts().contains("是否需要解压此文件？"));
        Host.clickInDialog("是");
        Host.waitFor(() -> "解压成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(names().contains("pics"));
        assertTrue(new File(root, "pics/one.txt").exists());

    }

    @Test
    public void opensFilesAndItemMenuRenamesSharesAndDeletes() throws Exception {
        // FileProvider keeps its roots for the life of the process, so one test holds what goes through it
        row("note.txt").performClick();
        // A text file opens through an ACTION_VIEW intent whose data is a content URI typed
        // text/plain, not a plain file path.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());

        // This entry changes the base name and keeps the extension, so entering memo turns
        // note.txt into memo.txt. The rename entry below replaces only the extension, so md turns
        // memo.txt into memo.md.
        menu("note.txt", R.id.popup_item_op_detail);
        input("memo");
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "memo.txt").exists());
        // The list is refreshed in place, and memo.txt takes note.txt's slot in name order.
        assertEquals(Arrays.asList("app.apk", "Docs", "Empty", "memo.txt", "pics.zip"), names());
        menu("memo.txt", R.id.popup_item_op_rename);
        input("md");
        assertTrue(new File(root, "memo.md").exists());

        menu("Docs", R.id.popup_item_op_rename);
        // Changing the extension of a folder is refused with a toast.
        assertEquals("文件夹无后缀可修改！", ShadowToast.getTextOfLatestToast());

        menu("app.apk", R.id.popup_item_op_share);
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, and that inner intent
        // carries the file as EXTRA_STREAM.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));

        menu("Docs", R.id.popup_item_op_del);
        // Deleting a folder needs confirmation and removes it together with its contents; Docs
        // still holds a.txt and b.jpg at this point.
        Host.clickInDialog("确定");
        Host.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(root, "Docs").exists());
        assertFalse(names().contains("Docs"));
    }

    @Test
    public void choiceModeZipsAndDeletes() throws Exception {
        TextView choose = activity.findViewById(R.id.tv_home_check);
        // Tapping tv_home_check enters choice mode, where tapping a row selects it instead of
        // opening it.
        choose.performClick();
        activity.findViewById(R.id.mtv_zip).performClick();
        // With nothing selected, zipping only shows a toast.
        assertEquals("您还未选择文件或文件夹！", ShadowToast.getTextOfLatestToast());

        row("note.txt").performClick();
        row("Docs").performClick();
        activity.findViewById(R.id.mtv_zip).performClick();
        Host.waitFor(() -> "压缩成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A finished zip ends choice mode: the label goes back to "选择" and the operations bar
        // hides.
        assertEquals("选择", choose.getText().toString());
        assertFalse(activity.findViewById(R.id.ll_home_file_op).isShown());
        File made = new File(root, names().get(0)); // named by the date, it sorts first
        try (ZipFile zip = new ZipFile(made)) {
            // Entries from a folder keep their relative path, so a.txt is stored as Docs/a.txt.
            assertTrue(zip.getEntry("note.txt") != null && zip.getEntry("Docs/a.txt") != null);
        }

        choose.performClick();
        row("app.apk").performClick();
        row("Empty").performClick();
        activity.findViewById(R.id.mtv_delete).performClick();
        // Host.click, unlike clickInDialog, does not run the main looper afterwards, so the
        // progress dialog is read before any queued completion can close it.
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(Host.dialogTexts().contains("正在删除...")); // shown while the deletion runs
        Host.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        // dialogTexts is empty once no dialog is showing, so this confirms the progress dialog
        // closed when the deletion ended.
        assertEquals("", Host.dialogTexts());
        assertFalse(new File(root, "app.apk").exists() || new File(root, "Empty").exists());
        assertFalse(names().contains("app.apk"));
    }
}
