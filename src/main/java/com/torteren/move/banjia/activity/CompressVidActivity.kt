/*
 * Previews a batch of videos passed in the intent under "VIDS" and compresses them one after
 * another with RxFFmpeg, using a pixel scale and a bitrate scale chosen on two sliders. Playback
 * uses a VideoView whose seek bar is kept in step by ProgressHandler, which ticks every 50 ms
 * while the video plays. Pressing save asks for a permission and then starts compressVideo at
 * compressIndex. The CompressListener callbacks update that row, move compressIndex on and start
 * the next video. When successCount plus failCount reaches the list size, a result dialog is
 * shown.
 */
package com.torteren.move.banjia.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.SeekBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.torteren.move.banjia.App
import com.torteren.move.banjia.R
import com.torteren.move.banjia.adapter.VideoListAdapter
import com.torteren.move.banjia.base.BaseActivity
import com.torteren.move.banjia.entity.MediaModel
import com.torteren.move.banjia.entity.RxFFmpegMediaInfo
import com.torteren.move.banjia.util.CompressTask
import com.torteren.move.banjia.util.FileUtils
import com.torteren.move.banjia.util.MediaUtils
import com.torteren.move.banjia.util.PermissionUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import kotlinx.android.synthetic.main.activity_compress_vid.*

class CompressVidActivity : BaseActivity(), CompressTask.CompressListener {

    // Assigned in initView only when the extra is non-empty, so every other method can index it
    // safely after that.
    private lateinit var videos: ArrayList<MediaModel>
    private lateinit var adapter: VideoListAdapter
    // Replaced for each video, so it holds only the latest task, which onDestroy disposes.
    private var compressTask: CompressTask? = null

    // Their sum is compared with videos.size to tell when every video has reported a result.
    private var successCount = 0
    private var failCount = 0

    // True while the user drags sb_video, so the ticking handler does not move the thumb under
    // their finger.
    private var seeking = false
    // Index into videos of the video being compressed, also used as the adapter row for progress
    // marks.
    private var compressIndex = 0
    // Set when compression starts and cleared in showResultDialog; goBack asks for confirmation
    // while it is true.
    private var compressing = false

    override fun getLayoutId(): Int = R.layout.activity_compress_vid

    override fun initView() {
        topBar.setTitle("视频压缩")
        topBar.addLeftBackImageButton().setOnClickListener { goBack() }

        // A null or empty list shows a toast and finishes; the return keeps the lateinit fields
        // from being read.
        val videos: ArrayList<MediaModel>? = intent.getParcelableArrayListExtra("VIDS")
        if (videos.isNullOrEmpty()) {
            Toast.makeText(this, "视频错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        this.videos = videos
        adapter = VideoListAdapter(videos)
        // Tapping a row only changes the preview; it does not affect which video is compressed.
        adapter.setOnItemClickListener { adapter, view, position -> loadVideo(position) }
        recycler_compress_vid.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_compress_vid.adapter = adapter
        (recycler_compress_vid.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        bindListeners()
        loadVideo(0)

        setupAd()
        loadBanner(adContainer)
    }

    override fun onProgress(progress: Int) {
        super.onProgress(progress)
        // Progress of zero or below is ignored; the value goes to the row of the current video.
        if (progress > 0) adapter.updateProgress(compressIndex, progress)
    }

    override fun onSuccess(path: String?) {
        MediaUtils.scanFile(this, path)
        // 100 marks a finished row, while onError uses -100 to mark a failed one.
        adapter.updateProgress(compressIndex, 100)
        successCount++
        if (successCount + failCount == videos.size) {
            showResultDialog()
        } else {
            compressIndex++
            if (compressIndex < videos.size) {
                compressVideo(videos[compressIndex].path)
            }
        }
    }

    override fun onError(message: String?, path: String?) {
        // Removes the output file at the given path, so a failed video leaves no partial file.
        MediaUtils.deleteFile(this, path)
        adapter.updateProgress(compressIndex, -100)
        failCount++
        if (successCount + failCount == videos.size) {
            showResultDialog()
        } else {
            compressIndex++
            if (compressIndex < videos.size) {
                compressVideo(videos[compressIndex].path)
            }
        }
    }

    override fun onDestroy() {
        // Disposes the running compression before the activity goes away, including after the user
        // confirms leaving mid-batch.
        compressTask?.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        if (video_view.isPlaying) {
            // Saves the playback position in the seek bar so onResume can seek back to it.
            sb_video.progress = video_view.currentPosition
            video_view.pause()
            playButton.setImageResource(R.mipmap.ic_video_play)
        }
        super.onPause()
    }

    override fun onResume() {
        // A position of 0 seeks to 100 ms instead, as loadVideo and the completion listener do.
        if (sb_video.progress == 0) {
            video_view.seekTo(100)
        } else {
            video_view.seekTo(sb_video.progress)
        }
        super.onResume()
    }

    override fun goBack() {
        if (compressing) {
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setMessage("正在压缩视频，确定要退出吗？")
            builder.addAction("取消", CancelDialogListener)
                .addAction("确定",
                    object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, which: Int) {
                            dialog.dismiss()
                            finish()
                        }
                    }
                )
                .show()
        } else {
            super.goBack()
        }
    }

    private fun showResultDialog() {
        // Clears the flag so back no longer asks for confirmation; the dialog cannot be cancelled,
        // so the user must press the button.
        compressing = false
        val builder = QMUIDialog.MessageDialogBuilder(this)
        builder.setMessage("压缩结束，" + successCount + "个压缩成功，" + failCount + "压缩失败!")
        builder.addAction("确定", DismissDialogListener)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }

    /**
     * 刷新视频信息
     */
    @SuppressLint("SetTextI18n")
    private fun loadVideo(index: Int) {
        if (video_view.isPlaying) video_view.pause()
        val video = videos[index]
        video_view.setVideoPath(video.path)
        video_view.seekTo(100)
        sb_video.progress = 0
        // The max must be in the same unit as video_view.currentPosition (milliseconds), because
        // the handler copies that value into progress.
        sb_video.max = video.durationV.toInt()
        tv_video_time_end.text = video.duration
        tv_compress_vid_info.text = video.width.toString() + "x" + video.height + "  " + video.size
    }

    /**
     * 压缩视频
     */
    private fun compressVideo(path: String) {
        // Reads the input's bitRate, which sets the target bitrate below.
        val mediaInfo = RxFFmpegMediaInfo(path)
        mediaInfo.print()
        // The output goes into the app's save directory under a generated name with a .mp4
        // extension.
        val savePath = App.getContext().getSavePath() + "/" + FileUtils.createFileName() + ".mp4"
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(path)
        commandList.append("-vf")
        // 按比例缩放宽高，并保证结果为偶数
        commandList.append("scale=trunc(iw*$pixelScale/2)*2:trunc(ih*$pixelScale/2)*2")
        commandList.append("-b:v")
        // The target bitrate is the input bitRate times qualityScale, so 2000 at 0.5 gives 1000.
        commandList.append("${mediaInfo.bitRate * qualityScale} k")
        commandList.append(savePath)
        try {
            // Each video gets a new task, wired to this listener and its output path before it
            // subscribes to the command's observable.
            compressTask = CompressTask(this)
            compressTask!!.setListener(this)
            compressTask!!.setOutputPath(savePath)
            RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commandList.build())
                .subscribe(compressTask)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure while building or starting the task goes through onError, so the batch
            // still moves on and the output file is deleted.
            onError(e.message, savePath)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindListeners() {
        // When playback ends, the button shows play again and the position and seek bar are reset.
        video_view.setOnCompletionListener {
            playButton.setImageResource(R.mipmap.ic_video_play)
            video_view.seekTo(100)
            sb_video.progress = 0
        }
        playButton.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
                playButton.setImageResource(R.mipmap.ic_video_play)
            } else {
                video_view.start()
                playButton.setImageResource(R.mipmap.ic_video_pause)
                // Starts the tick loop, which ends by itself once the video is no longer playing.
                progressHandler.postTick()
            }
        }
        sb_video.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The start-time label follows both user drags and handler ticks.
                tv_video_time_start.text = MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // The seek happens only when the drag ends, not on every change.
                video_view.seekTo(sb_video.progress)
            }
        })
        sb_pixel.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The offset makes the lowest setting 10%. Example: progress 40 gives 50, so
                // pixelScale becomes 0.5.
                val value = progress + 10
                pixelScale = value / 100F
                tv_pixel.text = "" + value + "%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        sb_quality.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val value = progress + 10
                qualityScale = value / 100F
                tv_quality.text = "" + value + "%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        qib_save.setOnClickListener {
            PermissionUtil.requestPermission(this, object : PermissionUtil.PermissionCallback {
                override fun onGranted() {
                    // The sliders and the save button are locked so the settings stay fixed and
                    // the batch cannot start twice.
                    sb_pixel.isEnabled = false
                    sb_pixel.alpha = 0.5f
                    sb_quality.isEnabled = false
                    sb_quality.alpha = 0.5f
                    qib_save.isEnabled = false
                    Toast.makeText(this@CompressVidActivity, "开始压缩", Toast.LENGTH_SHORT).show()
                    compressing = true
                    compressVideo(videos[compressIndex].path)
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }
    }

    // These defaults apply until a slider is moved.
    private var pixelScale: Float = 0.5F
    private var qualityScale: Float = 0.5F

    private val progressHandler: ProgressHandler = ProgressHandler()

    /**
     * 视频播放时每 50ms 刷新一次进度条
     */
    inner class ProgressHandler : Handler(Looper.getMainLooper()) {

        // While playing, each tick copies the position unless the user is dragging, then posts the
        // next tick after 50 ms. Once playback stops, no tick is posted and the play icon is
        // restored.
        override fun handleMessage(msg: Message) {
            if (video_view.isPlaying) {
                if (!seeking) {
                    sb_video.progress = video_view.currentPosition
                }
                postDelayed(tickRunnable, 50)
            } else {
                playButton.setImageResource(R.mipmap.ic_video_play)
            }
        }

        // The same Runnable is reused for every delayed tick, and each run sends one message.
        private val tickRunnable: Runnable = Runnable { this.postTick() }

        fun postTick() {
            sendEmptyMessage(0)
        }
    }

    // A shared listener that only dismisses the dialog, used by the Cancel action of the exit
    // prompt.
    object CancelDialogListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, which: Int) {
            dialog.dismiss()
        }
    }

    // Dismisses the result dialog without closing the activity.
    object DismissDialogListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, which: Int) {
            dialog.dismiss()
        }
    }
}
