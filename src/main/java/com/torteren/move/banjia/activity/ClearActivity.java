/*
 * Shows photos (type 0, the default) or videos (type 1) in a three-column grid and deletes the
 * selected items. initView first wires the back button and the delete handler. It then calls
 * initData, which reads the type, builds the adapter, starts the matching MediaUtils scan and
 * attaches the adapter. Photo taps pass the item path to d.a.a.a, and video taps pass the name and
 * path to SimplePlayer.start.
 */
package com.torteren.move.banjia.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torteren.move.banjia.R;
import com.torteren.move.banjia.adapter.MediaGridAdapter;
import com.torteren.move.banjia.base.BaseActivity;
import com.torteren.move.banjia.entity.MediaModel;
import com.torteren.move.banjia.util.FileUtils;
import com.torteren.move.banjia.util.MediaUtils;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;

public class ClearActivity extends BaseActivity {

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


    private MediaGridAdapter adapter;
    /**
     * 0 means photos and 1 means videos. The delete handler also accepts 2 and 3, which use the
     * audio and plain-file delete paths.
     */
    private int type;

    /**
     * The adapter is created before loadByType because the scan callbacks and click-listener
     * registration both use it.
     */
    private void initData() {
        type = getIntent().getIntExtra("type", 0); // 默认是照片

        adapter = new MediaGridAdapter();
        loadByType();
        list.setLayoutManager(new GridLayoutManager(context, 3));
        list.setAdapter(adapter);
    }


    private void onBackClick(View v) {
        this.finish();
    }

    private void onPhotoItemClick(BaseQuickAdapter adapter, View v, int position) {
        MediaModel item = this.adapter.getItem(position);
        // The calls run in this order: context, then item path, then two false flags, with J last.
        d.a.a.a viewer = d.a.a.a.l();

        viewer.F(this.context);
        viewer.G(item.getPath());
        viewer.H(false);
        viewer.I(false);
        viewer.J();

    }

    private void onVideoItemClick(BaseQuickAdapter adapter, View v, int position) {
        MediaModel item = this.adapter.getItem(position);
        SimplePlayer.start(this.context, item.getName(), item.getPath());
    }

    /**
     * A type other than 0 or 1 leaves the title unset, starts no scan and registers no item click
     * listener.
     */
    private void loadByType() {
        if (type == 0) {
            topbar.setTitle("照片管理");
            loadPhotos();
        } else if (type == 1) {
            topbar.setTitle("视频管理");
            loadVideos();
        }

    }

    private void loadPhotos() {
        MediaUtils.scanPhotos(this.context, new MediaUtils.ScanCallback() {
            public void onScanned(ArrayList<MediaModel> list) {
                if (list.size() > 0) {
                    empty_view.hide();
                    adapter.setData(list);
                } else {
                    empty_view.show(false, "暂无照片", null, null, null);
                }

            }
        });
        // Each loader registers its own click handler, so taps follow the type chosen at launch.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> onPhotoItemClick(quickAdapter, view, position));
    }

    private void loadVideos() {
        MediaUtils.scanVideos(this.context, new MediaUtils.ScanCallback() {
            public void onScanned(ArrayList<MediaModel> list) {
                if (list.size() > 0) {
                    empty_view.hide();
                    adapter.setData(list);
                } else {
                    empty_view.show(false, "暂无视频文件", null, null, null);
                }

            }
        });
        adapter.setOnItemClickListener((quickAdapter, view, position) -> onVideoItemClick(quickAdapter, view, position));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photos;
    }

    @Override
    protected void initView() {

        // The back button closes the screen with finish.
        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackClick(v));



        // This handler is registered before initData creates the adapter. It only reads the
        // adapter when clicked, by which time the adapter exists.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected item is deleted through the call matching the type, then removed
                // from the adapter. An empty selection only shows a tip.
                if (adapter.getSelectedItems().size() > 0) {
                    for (MediaModel item : adapter.getSelectedItems()) {

                        if (type == 0) {
                            MediaUtils.deletePhoto(context, item.getPath());
                        } else if (type == 1) {
                            MediaUtils.deleteVideo(context, item.getPath());
                        } else if (type == 2) {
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
        // initData runs after the click handlers are wired and before the ad setup.
        initData();

        setupAd();
        loadBanner(bannerView);
    }
}
