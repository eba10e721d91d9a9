/*
 * Tells DiffUtil how play queue rows differ: the same object means the same row, and a changed
 * name or playing flag means a redraw.
 */
package com.lorsara.ui.play

import androidx.recyclerview.widget.DiffUtil
import com.lorsara.model.SongItem

class DiffQueueCallback : DiffUtil.ItemCallback<SongItem>() {
    override fun areItemsTheSame(oldItem: SongItem, newItem: SongItem): Boolean = oldItem === newItem

    override fun areContentsTheSame(oldItem: SongItem, newItem: SongItem): Boolean =
        oldItem.name == newItem.name && oldItem.isPlaying == newItem.isPlaying
}
