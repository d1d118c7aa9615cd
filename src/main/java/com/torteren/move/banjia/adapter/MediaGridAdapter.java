/*
 * Binds photo, video, audio or apk items to grid cells and keeps the set of checked models across
 * view recycling: each bind restores the box from the set, and the box's listener adds or removes
 * the model. A subclass can pass another layout, and a thumbnail is decoded only when that layout
 * has an iv_thumb view. getSelectedItems prunes models that are no longer listed.
 */
package com.torteren.move.banjia.adapter;

import android.graphics.BitmapFactory;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torteren.move.banjia.R;
import com.torteren.move.banjia.entity.MediaModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Grid of photos or videos, each with a check box that selects it for deletion. */
public class MediaGridAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * Identity-based, because MediaModel does not override equals or hashCode.
     */
    private final Set<MediaModel> selected = new HashSet<>();

    public MediaGridAdapter() {
        this(R.layout.item_media_grid);
    }

    protected MediaGridAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setData(List<MediaModel> list) {
        setList(list);
    }

    /** The checked items still listed, as a copy that the caller may remove items while walking. */
    public List<MediaModel> getSelectedItems() {
        selected.retainAll(getData());
        return new ArrayList<>(selected);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        holder.setText(R.id.tv_name, item.getName());
        CheckBox check = holder.getView(R.id.cb_check);
        // Cleared before setChecked, so restoring a recycled view's state does not fire the
        // previous row's listener and move that model in or out of the set.
        check.setOnCheckedChangeListener(null);
        check.setChecked(selected.contains(item));
        check.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selected.add(item);
            } else {
                selected.remove(item);
            }
        });
        ImageView thumb = holder.getViewOrNull(R.id.iv_thumb);
        if (thumb != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, one sixteenth of the pixels, which
            // keeps grid thumbnails small.
            options.inSampleSize = 4;
            // decodeFile returns null for a file it cannot decode as an image.
            thumb.setImageBitmap(BitmapFactory.decodeFile(item.getPath(), options));
            if (thumb.getDrawable() == null) {
                thumb.setImageResource(R.mipmap.ic_media);
            }
        }
    }
}
