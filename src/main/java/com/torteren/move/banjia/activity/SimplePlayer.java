/*
 * Opens a screen that takes a video's name and path as intent extras, shows the name in the top
 * bar and plays the file at the path in a VideoView as soon as the view is set up.
 */
package com.torteren.move.banjia.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.torteren.move.banjia.R;
import com.torteren.move.banjia.base.BaseActivity;

/** Plays one video, titled with its name. */
public class SimplePlayer extends BaseActivity {

    public static void start(Context context, String name, String path) {
        // The extra keys "name" and "path" must match the ones initView reads back.
        context.startActivity(new Intent(context, SimplePlayer.class).putExtra("name", name).putExtra("path", path));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_player;
    }

    @Override
    protected void initView() {
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        topbar.setTitle(getIntent().getStringExtra("name"));
        // The back button goes through goBack, the same route the base class gives the system back
        // key.
        topbar.addLeftBackImageButton().setOnClickListener(v -> goBack());
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        // VideoView prepares the file asynchronously and begins playing once it is ready.
        videoView.start();
    }
}
