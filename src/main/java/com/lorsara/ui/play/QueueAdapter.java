/*
 * Renders the play queue into item_song_play rows showing each SongItem's name, its duration text
 * and a cover loaded by Glide. The playing item is tinted with the accent color and has no clear
 * icon, so only items that are not playing can be removed through a row. Clear and container taps
 * reach the owning screen as child clicks.
 */
package com.lorsara.ui.play;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorsara.R;
import com.lorsara.model.SongItem;

public class QueueAdapter extends BaseQuickAdapter<SongItem, BaseViewHolder> implements LoadMoreModule {

    public QueueAdapter() {
        super(R.layout.item_song_play);
        addChildClickViewIds(R.id.ivClear, R.id.viewContainer);
    }

    @Override
    protected void convert(BaseViewHolder holder, SongItem songItem) {
        if (songItem != null) {
            holder.setText(R.id.tvName, songItem.getName());
            // The tvAuthor slot shows the duration string, not an author.
            holder.setText(R.id.tvAuthor, songItem.getDurations());
            AppCompatImageView ivCover = holder.getView(R.id.ivCover);
            Glide.with(getContext())
                    .load(songItem.getImageUrl())
                    .placeholder(R.color.colorGray80)
                    .centerCrop()
                    .into(ivCover);

            // Both branches set the colors and the clear icon, since recycled rows keep the
            // previous item's look.
            if (songItem.isPlaying()) {
                holder.setTextColorRes(R.id.tvName, R.color.colorAccent);
                holder.setTextColorRes(R.id.tvAuthor, R.color.colorAccent);
                holder.setVisible(R.id.ivClear, false);
            } else {
                holder.setTextColorRes(R.id.tvName, R.color.colorGray);
                holder.setTextColorRes(R.id.tvAuthor, R.color.colorGray);
                holder.setVisible(R.id.ivClear, true);
            }
        }
    }
}
