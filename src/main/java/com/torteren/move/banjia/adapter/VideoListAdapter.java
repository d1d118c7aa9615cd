/*
 * Shows each video to compress with a progress bar and label. One progress value per position is
 * kept in an array sized to the list at construction, and updateProgress stores a value and
 * redraws that row.
 */
package com.torteren.move.banjia.adapter;

import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torteren.move.banjia.R;
import com.torteren.move.banjia.entity.MediaModel;

import java.util.List;

/** The videos to compress, each with its compression progress. */
public class VideoListAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * Indexed by list position. It does not grow, so the list must not gain items after
     * construction.
     */
    private final int[] progress;

    public VideoListAdapter(List<MediaModel> list) {
        super(R.layout.item_video_list, list);
        progress = new int[list.size()];
    }

    /** Progress 0-100 of the item at index; 100 is done, -100 failed. */
    public void updateProgress(int index, int value) {
        progress[index] = value;
        notifyItemChanged(index);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        // getItemPosition finds the item's index in the data to pick its value.
        int value = progress[getItemPosition(item)];
        holder.setText(R.id.tv_name, item.getName());
        ProgressBar bar = holder.getView(R.id.pb_progress);
        // A failed item's -100 is clamped to 0, so its bar shows empty.
        bar.setProgress(Math.max(value, 0));
        // For example 100 shows 完成, -100 shows 失败 and 42 shows 42%.
        holder.setText(R.id.tv_progress, value == 100 ? "完成" : value == -100 ? "失败" : value + "%");
    }
}
