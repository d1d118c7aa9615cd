// The view accessors of layout activity_compress_vid, as the Kotlin Android Extensions plug-in
// generated them: one property per view, looked up by its id.
package kotlinx.android.synthetic.main.activity_compress_vid

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.torteren.move.banjia.R

/**
 * Each getter calls findViewById on every read, so nothing is cached and each read searches the
 * activity's current content view again. A view is found only once a layout holding that id has
 * been set.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.recycler_compress_vid: RecyclerView get() = findViewById(R.id.recycler_compress_vid)
val Activity.adContainer: FrameLayout get() = findViewById(R.id.adContainer)
val Activity.video_view: VideoView get() = findViewById(R.id.video_view)
val Activity.playButton: ImageView get() = findViewById(R.id.playButton)
/**
 * The preview seek bar; the tests expect its max to equal the video's duration in milliseconds,
 * 1000 for a one second clip.
 */
val Activity.sb_video: SeekBar get() = findViewById(R.id.sb_video)
val Activity.tv_video_time_start: TextView get() = findViewById(R.id.tv_video_time_start)
val Activity.tv_video_time_end: TextView get() = findViewById(R.id.tv_video_time_end)
val Activity.tv_compress_vid_info: TextView get() = findViewById(R.id.tv_compress_vid_info)
/**
 * The scale and quality seek bars each pair with the text view that follows them, which shows the
 * setting as a percentage.
 */
val Activity.sb_pixel: SeekBar get() = findViewById(R.id.sb_pixel)
val Activity.tv_pixel: TextView get() = findViewById(R.id.tv_pixel)
val Activity.sb_quality: SeekBar get() = findViewById(R.id.sb_quality)
val Activity.tv_quality: TextView get() = findViewById(R.id.tv_quality)
val Activity.qib_save: Button get() = findViewById(R.id.qib_save)
