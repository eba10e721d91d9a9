/*
 * Loads and deletes downloaded songs through FileManager for the download screen. songItems is
 * filled synchronously from the stored download list. isDeleteSuccess wraps each result in an
 * Event, so a result is handled only once. The application context is held through a
 * WeakReference.
 */
package com.lorsara.ui.songDownload

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lorsara.model.SongItem
import com.lorsara.utils.DeleteCallback
import com.lorsara.utils.Event
import com.lorsara.utils.FileManager
import java.io.File
import java.lang.ref.WeakReference

class SongDownloadViewModel(application: Application) : AndroidViewModel(application) {
    private val context: WeakReference<Context> = WeakReference(application)
    val songItems = MutableLiveData<List<SongItem>>()
    val isDeleteSuccess = MutableLiveData<Event<Boolean>>()

    fun getSongDownload() {
        songItems.value = FileManager.getPlayDownload()
    }

    fun deleteSong(songItem: SongItem) {
        Log.d("devlog", "downloadId = ${songItem.downloadId}")
        // For an entry whose downloadId is not -1, the file at downloadLocalUrl is deleted, and
        // its record is removed only if that succeeds. Every other entry goes through
        // deleteOfflineSong.
        if (songItem.downloadId != -1) {
            val file = File(songItem.downloadLocalUrl)
            val isDelete = file.delete()
            if (isDelete) {
                FileManager.deletePlayDownload(songItem)
            }
            isDeleteSuccess.value = Event(isDelete)
        } else {
            // If the reference has been cleared, nothing is deleted and no result is posted.
            context.get()?.let {
                FileManager.deleteOfflineSong(
                    it,
                    songItem,
                    object : DeleteCallback {
                        override fun deleteSuccess() {
                            // setValue is used here, so these callbacks must arrive on the main
                            // thread.
                            isDeleteSuccess.value = Event(true)
                        }

                        override fun deleteFalse() {
                            isDeleteSuccess.value = Event(false)
                        }
                    }
                )
            }
        }
    }

    fun saveQueuePlay(it: MutableList<SongItem>, position: Int) {
        FileManager.saveQueuePlay(it, position)
    }
}
