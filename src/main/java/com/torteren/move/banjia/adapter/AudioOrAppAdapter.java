package com.torteren.move.banjia.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torteren.move.banjia.R;
import com.torteren.move.banjia.entity.MediaModel;

/** List of audio or apk files with their sizes, each with a check box that selects it for deletion. */
public class AudioOrAppAdapter extends MediaGridAdapter {

    public AudioOrAppAdapter() {
        super(R.layout.item_audio_or_app);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        super.convert(holder, item);
        holder.setText(R.id.tv_size, item.getSize());
        // A null folder size, which MediaUtils.scan always passes, leaves the line blank instead
        // of printing null.
        holder.setText(R.id.tv_folder_size, item.getFolderSize() == null ? "" : "所在文件夹 " + item.getFolderSize());
    }
}
