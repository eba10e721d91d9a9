/*
 * Shows the download queue in a bottom sheet, with row positions treated as indices into
 * FileManager's queue. Row taps call PRDownloader with the item's downloadId, and cancelling also
 * removes that row. Progress events arrive only between onStart and onStop, and each one finds its
 * row by saveName and redraws it. Tapping a completed row closes the sheet and navigates to the
 * downloaded songs screen.
 */
package com.lorsara.ui.download

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.lorsara.R
import com.lorsara.event.UpdateDownloadProgressEvent
import com.lorsara.model.SongItem
import com.lorsara.utils.FileManager
import com.downloader.PRDownloader
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bottom sheet listing FileManager.getQueueDownload(), with per-row resume, pause and cancel actions.
 */
class DownloadQueueFragment : BottomSheetDialogFragment() {
    private lateinit var downloadAdapter: DownloadAdapter
    private lateinit var viewEmpty:View

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.download_queue_framgment, container, false)
        viewEmpty = inflater.inflate(R.layout.view_empty, container)
        val rvSongs = view.findViewById<RecyclerView>(R.id.rvSongs)

        initAdapter(rvSongs)
        // Logs each queued item's saveName and status before the list is bound.
        for(item in FileManager.getQueueDownload()) {
            Log.d("vinh_111", "${item.saveName} - ${item.downloadStatus}")
        }

        downloadAdapter.setNewData(FileManager.getQueueDownload())
        return view
    }

    private fun initAdapter(rvSongs: RecyclerView) {
        downloadAdapter = DownloadAdapter()
        // Automatic load-more is off because the whole queue is loaded in one call.
        downloadAdapter.loadMoreModule.isAutoLoadMore = false
        // Here i is the adapter position, used both to fetch the item and as the queue index when
        // removing.
        downloadAdapter.setOnItemChildClickListener { adapter, view, i ->
            val item = adapter.getItem(i) as SongItem
            when (view.id) {
                R.id.ivDownload -> {
                    Log.d("vinh123", "re download")
                    PRDownloader.resume(item.downloadId)
                }

                R.id.ivStop -> {
                    Log.d("vinh123", "click Stop downloadId = ${item.downloadId}")
                    PRDownloader.pause(item.downloadId)
                }

                R.id.ivClear -> {
                    Log.d("vinh123", "delete download = ${item.name}")
                    // The transfer is cancelled before its entry is removed, while downloadId is
                    // still read from the item.
                    PRDownloader.cancel(item.downloadId)
                    removeDownloadItem(i)
                }

                R.id.viewContainer -> {
                    // Rows that are not yet complete ignore taps. dismiss() comes first so the
                    // sheet closes before navigation.
                    if (item.downloadStatus == SongItem.DownloadStatus.COMPLETE) {
                        dismiss()
                        findNavController().navigate(R.id.action_searchFragment_to_songDownloadFragment)
                    }
                }
            }
        }

        downloadAdapter.animationEnable = true
        downloadAdapter.setNewData(FileManager.getQueueDownload())
        downloadAdapter.setEmptyView(viewEmpty)

        rvSongs.adapter = downloadAdapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateDownloadProgressEvent(event: UpdateDownloadProgressEvent) {
        // Finds the row by saveName rather than by a stored position, so it stays correct after
        // earlier rows are removed.
        val indexDownload = FileManager.getQueueDownloadPosition(event.item.saveName)
        downloadAdapter.notifyItemChanged(indexDownload)
    }

    /**
     * Removes the entry from the queue and then notifies the adapter at the same index. For
     * example, clearing row 2 drops queue entry 2 and animates row 2 out.
     */
    private fun removeDownloadItem(position: Int) {
        FileManager.removeQueueDownload(position)
        downloadAdapter.notifyItemRemoved(position)
    }
}
