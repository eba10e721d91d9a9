/*
 * Renders SongItems into item_song_download rows with a name, duration text, a cover loaded by
 * Glide, and a marker for any media that is not audio. The playing item is drawn in the accent
 * color, including a tint on the download icon, and every other item is drawn in gray. The
 * constructor's isShare flag shows or removes the share icon on all rows. Download, share and
 * container taps go to the owning screen as child clicks.
 */
package com.lorsara.ui.songDownload;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorsara.R;
import com.lorsara.model.SongItem;

public class SongDownloadAdapter extends BaseQuickAdapter<SongItem, BaseViewHolder> implements LoadMoreModule {

    /**
     * Both flags start true but are replaced by the constructor's arguments before any bind.
     */
    private Boolean isShowDownload = true;
    private Boolean isShare=true;

    public SongDownloadAdapter(boolean isShow,boolean isShare) {
        super(R.layout.item_song_download);
        isShowDownload = isShow;
        this.isShare = isShare;
        addChildClickViewIds(R.id.ivDownload,
                R.id.viewContainer, R.id.ivShare);
    }

    @Override
    protected void convert(BaseViewHolder holder, SongItem songItem) {
        if (songItem != null) {
            if (isShare) {
                holder.setGone(R.id.ivShare, false);
            } else {
                holder.setGone(R.id.ivShare, true);
            }
            // Colors and tint are set in both branches because a recycled row would keep the
            // previous item's highlight. setColorFilter with only a color uses SRC_ATOP, so the
            // icon takes on the flat color.
            if (songItem.isPlaying()) {
                    Log.d("SongDownload", "is playing = true " + songItem.getName());
                    holder.setTextColorRes(R.id.tvName, R.color.colorAccent);
                    holder.setTextColorRes(R.id.tvAuthor, R.color.colorAccent);
                    ImageView ivDownload = holder.getView(R.id.ivDownload);
                    ivDownload.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
            } else {
                holder.setTextColorRes(R.id.tvName, R.color.colorGray);
                holder.setTextColorRes(R.id.tvAuthor, R.color.colorGray);
                ImageView ivDownload = holder.getView(R.id.ivDownload);
                ivDownload.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorGray));
            }
            holder.setText(R.id.tvName, songItem.getName());
            holder.setText(R.id.tvAuthor, songItem.getDurations());
            AppCompatImageView ivCover = holder.getView(R.id.ivCover);
            Glide.with(getContext())
                    .load(songItem.getImageUrl())
                    .placeholder(R.color.colorGray80)
                    .centerCrop()
                    .into(ivCover);
            // INVISIBLE rather than GONE keeps the marker's space, so audio rows and other rows
            // line up the same way.
            AppCompatImageView ivVideo = holder.getView(R.id.ivVideo);
            if (songItem.getMediaStatus() == SongItem.MediaStatus.AUDIO) {
                ivVideo.setVisibility(View.INVISIBLE);
            } else {
                ivVideo.setVisibility(View.VISIBLE);
            }
        }
    }
}
