/*
 * Lists either audio files (type 2, the default) or APK files (type 3), and deletes whichever rows
 * the user selects. initView reads the type, and initTopBar builds the adapter and starts loading
 * before the list is set up. Audio comes from a MediaUtils scan callback. APKs come from a
 * recursive walk of external storage on a background thread, with results posted back to the UI
 * thread. In audio mode a tap toggles playback through a single MediaPlayer and the playing flag,
 * and onDestroy releases any player still held.
 */
package com.torteren.move.banjia.activity;

import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torteren.move.banjia.R;
import com.torteren.move.banjia.adapter.AudioOrAppAdapter;
import com.torteren.move.banjia.base.BaseActivity;
import com.torteren.move.banjia.decoration.GridSpacingDecoration;
import com.torteren.move.banjia.entity.MediaModel;
import com.torteren.move.banjia.util.FileUtils;
import com.torteren.move.banjia.util.MediaUtils;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioOrAppClearActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.delete)
    ImageView delete;
    @BindView(R.id.empty_view)
    QMUIEmptyView empty_view;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;

    /**
     * 2 selects audio and 3 selects APKs. Any other value sets no title and loads nothing, though
     * the list and delete button are still set up.
     */
    private int type;
    private AudioOrAppAdapter adapter;
    private MediaPlayer mediaPlayer = null;  //音乐播放
    /**
     * This is one flag for the whole screen, not per row. When it is true, a tap on any row stops
     * playback rather than switching tracks.
     */
    private boolean playing = false;
    private String fileSize;
    /**
     * fileSize and folderSize hold the most recent values computed during the scan. So each APK
     * record carries the size of whichever directory was entered most recently at that point in
     * the walk.
     */
    private String folderSize;


    /**
     * Filled only in APK mode, by scanFiles on the worker thread. It is handed to the adapter once
     * the whole walk finishes.
     */
    private final List<MediaModel> mediaList = new ArrayList<>();   //apk集合


    /**
     * 递归扫描指定后缀名的文件
     */
    private void scanFiles(File file, String fileType) {
        // listFiles gives null for a path it cannot list. Both null and an empty array end this
        // branch without recursing.
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File dfile : files) {
                if (dfile.isDirectory()) {
                    folderSize = FileUtils.getFolderSize(dfile);
                    Log.d("TAG", "mFileSize---> " + fileSize);
                    scanFiles(dfile, fileType);
                } else {
                    // The suffix test is case-sensitive. With fileType "apk", "game.apk" matches
                    // but "game.APK" does not.
                    if (dfile.getName().endsWith("." + fileType)) {
                        Log.d("TAG", "name:---> " + dfile.getName());
                        fileSize = FileUtils.getFileSize(dfile);
                        mediaList.add(new MediaModel(dfile.getName(), dfile.getPath(), fileSize, folderSize));
                    }
                }
            }

        }

    }

    /**
     * The adapter must exist before the load starts, because the audio callback and the APK
     * UI-thread runnable both call setData on it. initView attaches it to the list afterwards.
     */
    private void initTopBar() {
        adapter = new AudioOrAppAdapter();
        if (type == 2) {
            topbar.setTitle("音乐管理");
            loadAudios();
        } else if (type == 3) {
            topbar.setTitle("APP包管理");
            loadApps();
        }

        topbar.addLeftBackImageButton().setOnClickListener(this::onBackClick);

    }

    private void onBackClick(View v) {
        this.finish();
    }

    /**
     * When stopped, any leftover player is released before the new path is tried. If playback
     * fails, a toast is shown and playing stays false, so the next tap tries again.
     */
    private void onAudioItemClick(BaseQuickAdapter quickAdapter, View v, int pos) {
        MediaModel item = adapter.getItem(pos);
        Log.d("TAG", "loadAudio: " + item.getMimeType());
        if (!playing) {
            String mUri = item.getPath();
            stopAudio();
            if (mUri != null && !playAudio(item.getPath())) {
                Toast.makeText(context, "音乐播放失败", Toast.LENGTH_SHORT).show();
                return;
            }
            playing = true;
            Toast.makeText(context, "音乐正在播放", Toast.LENGTH_SHORT).show();
        } else {
            stopAudio();
            playing = false;
            Toast.makeText(context, "音乐已停止", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_photos;
    }


    /**
     * 加载Apk文件
     */
    private void loadApps() {
        // The walk starts at the top of external storage, so its length grows with the number of
        // folders there.
        final File scanRoot = Environment.getExternalStorageDirectory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanFiles(scanRoot, "apk");  // 获取所有后缀名为 apk的文件;
                // The empty view and adapter are updated here, on the UI thread, not on the
                // scanning thread.
                AudioOrAppClearActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        if (mediaList.size() > 0) {
                            empty_view.hide();
                            adapter.setData(mediaList);
                        } else {
                            empty_view.show(false, "暂无App包可清理", null, null, null);
                        }

                    }
                });
            }
        }).start();
    }


    /**
     * 加载音频列表
     */
    private void loadAudios() {
        // Only audio mode registers an item click listener, so tapping an APK row does nothing.
        MediaUtils.scanAudios(context, new MediaUtils.ScanCallback() {
            @Override
            public void onScanned(ArrayList<MediaModel> list) {
                if (list.size() > 0) {
                    empty_view.hide();
                    adapter.setData(list);
                } else {
                    empty_view.show(false, "暂无音频文件", null, null, null);
                }

            }
        });
        adapter.setOnItemClickListener(this::onAudioItemClick);
    }


    private boolean playAudio(String audioPath) {
        // A fresh player is made on every play; stopAudio must run first so the previous one is
        // released. A file that cannot be played releases its player and returns false.
        mediaPlayer=new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return false;
        }
    }

    /**
     * The field is set to null after release. That lets playAudio's callers and onDestroy tell
     * whether a player is still held.
     */
    private void stopAudio() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void initView() {

        // The default of 2 opens audio mode when the intent carries no type.
        type = getIntent().getIntExtra("type", 2);
        initTopBar();
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        list.setLayoutManager(layoutManager);
        // A single-column grid with 10dp spacing on both axes makes each file one full-width row.
        list.addItemDecoration(new GridSpacingDecoration(1, QMUIDisplayHelper.dp2px(context, 10), QMUIDisplayHelper.dp2px(context, 10)));
        list.setAdapter(adapter);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio entries are removed through MediaUtils with the context, and APKs by
                // deleting the file at their path. Each entry leaves the adapter after its delete
                // call. An empty selection only shows a tip.
                if (adapter.getSelectedItems().size() > 0) {
                    for (MediaModel item : adapter.getSelectedItems()) {
                        if (type == 2) {
                            MediaUtils.deleteAudio(context, item.getPath());
                        } else if (type == 3) {
                            FileUtils.deleteFile(item.getPath());
                        }
                        adapter.remove(item);
                    }
                } else {
                    showTip(topbar, "请选择文件");
                }
            }
        });

        // setupAd runs before loadBanner places the banner in bannerView.
        setupAd();
        loadBanner(bannerView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mediaPlayer) {
            stopAudio();

        }
    }


}
