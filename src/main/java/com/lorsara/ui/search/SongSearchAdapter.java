/*
 * Renders search-result SongItems into item_song rows with a name, duration text and a cover that
 * Glide loads over a gray placeholder. The constructor flag decides, for every row of this
 * adapter, whether the video-download icon shows. Audio-download, video-download and container
 * taps reach the owning screen as child clicks.
 */
package com.lorsara.ui.search;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorsara.R;
import com.lorsara.model.SongItem;

public class SongSearchAdapter extends BaseQuickAdapter<SongItem, BaseViewHolder> implements LoadMoreModule {

    private boolean isShowDownloadVideo;
    public SongSearchAdapter(boolean isShowDownloadVideo) {
        super(R.layout.item_song);
        this.isShowDownloadVideo = isShowDownloadVideo;
        addChildClickViewIds(R.id.ivDownloadAudio, R.id.viewContainer,
                R.id.ivDownloadVideo);
    }

    @Override
    protected void convert(BaseViewHolder holder, SongItem songItem) {
        if (songItem != null) {
            // setGone with false shows the icon and with true removes it from the layout. It is
            // set on every bind because recycled rows keep their last state.
            if(isShowDownloadVideo)
                holder.setGone(R.id.ivDownloadVideo, false);
            else
                holder.setGone(R.id.ivDownloadVideo,true);
            holder.setText(R.id.tvName, songItem.getName());
            holder.setText(R.id.tvAuthor, songItem.getDurations());
            AppCompatImageView ivCover = holder.getView(R.id.ivCover);
            Glide.with(getContext()).load(songItem.getImageUrl())
                    .placeholder(R.color.colorGray80)
                    .centerCrop()
                    .into(ivCover);
        }
    }
}
