/*
 * Shows the play queue in a bottom sheet and lets the user replay or remove entries. FileManager
 * holds the stored queue, and the fragment keeps its own copy in songItems, which stays empty
 * until onUpdateUIPlayer reloads it. A tap on the clear icon removes the entry from storage,
 * animates the row out and posts a STOP control event. A tap elsewhere on a row stores that
 * position and posts a MediaEvent built from the local copy. onUpdateUIPlayer moves the isPlaying
 * flag to the given index and redraws every row.
 */
package com.lorsara.ui.play

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorsara.R
import com.lorsara.event.ControlMediaEvent
import com.lorsara.event.MediaEvent
import com.lorsara.model.SongItem
import com.lorsara.utils.FileManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.greenrobot.eventbus.EventBus

class PlayQueueFragment: BottomSheetDialogFragment() {

    private var songItems: MutableList<SongItem> = mutableListOf()
    private val playQueueAdapter = QueueAdapter()
    private lateinit var viewEmpty: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.play_queue_framgment, container, false)
        viewEmpty = inflater.inflate(R.layout.view_empty, container)
        val rvSongs = view.findViewById<RecyclerView>(R.id.rvSongs)
        initAdapter(rvSongs)
        return view
    }

    private fun initAdapter(rvSongs: RecyclerView) {
        // Only the clear icon deletes; any other child view with a listener counts as a request to
        // play that row.
        playQueueAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ivClear) {
                FileManager.deleteQueuePlay(position)
                playQueueAdapter.notifyItemRemoved(position)
                EventBus.getDefault().post(ControlMediaEvent(ControlMediaEvent.ControlType.STOP))
            } else {
                FileManager.updatePlayPosition(position)
                // The event carries the list last loaded by onUpdateUIPlayer, so it is empty if
                // that method has not run yet.
                EventBus.getDefault().post(MediaEvent(songItems, position))
            }
        }
        playQueueAdapter.setDiffCallback(DiffQueueCallback())
        playQueueAdapter.animationEnable = true
        playQueueAdapter.setEmptyView(viewEmpty)
        playQueueAdapter.setDiffNewData(songItems)
        rvSongs.adapter = playQueueAdapter
    }

    fun onUpdateUIPlayer(positionPlaying: Int) {
        Log.d("devlog", "update UI play queue = $positionPlaying")
        // The queue is read again from FileManager so that removals done by the clear icon are
        // included.
        songItems = FileManager.getQueuePlay()
        // reset playing status
        for (songItem in songItems) {
            if (songItem.isPlaying) {
                songItem.isPlaying = false
            }
        }
        // update current playing status
        if (positionPlaying != -1) {
            songItems[positionPlaying].isPlaying = true
        }
        // The adapter is handed the reloaded queue, then fully refreshed, since the previously
        // playing row and the new one both change.
        playQueueAdapter.setNewInstance(songItems)
        playQueueAdapter.notifyDataSetChanged()
    }
}
