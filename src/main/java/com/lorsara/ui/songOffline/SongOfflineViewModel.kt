/*
 * Loads the offline song list from FileManager into LiveData and deletes songs, reporting each
 * outcome as a one-time Event. The application context is held weakly; if it is cleared, loading
 * does nothing, and so does deletion of songs whose downloadId is -1.
 */
package com.lorsara.ui.songOffline

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lorsara.model.SongItem
import com.lorsara.utils.DeleteCallback
import com.lorsara.utils.Event
import com.lorsara.utils.FileManager
import java.io.File
import java.lang.ref.WeakReference

class SongOfflineViewModel(application: Application) : AndroidViewModel(application) {

    private val context = WeakReference<Context>(application)
    val songItems = MutableLiveData<List<SongItem>>()
    val isDeleteSuccess = MutableLiveData<Event<Boolean>>()

    fun getSongOffline() {
        context.get()?.let {
            // LiveData.setValue must run on the main thread, so callers call this from the UI
            // thread.
            songItems.value = FileManager.getPlayOffline(it)
        }
    }

    fun deleteSong(songItem: SongItem) {
        // A downloadId other than -1 takes the direct path: the file is deleted and its record
        // removed only if File.delete returned true. Songs with -1 go to
        // FileManager.deleteOfflineSong.
        if (songItem.downloadId != -1) {
            val isDeleteSuccess = File(songItem.downloadLocalUrl).delete()
            if (isDeleteSuccess) {
                FileManager.deletePlayDownload(songItem)
            }
            this.isDeleteSuccess.value = Event(isDeleteSuccess)
            return
        }
        context.get()?.let {
            FileManager.deleteOfflineSong(it, songItem, object : DeleteCallback {

                override fun deleteSuccess() {
                    isDeleteSuccess.value = Event(true)
                }

                override fun deleteFalse() {
                    isDeleteSuccess.value = Event(false)
                }
            })
        }
    }

    fun saveQueuePlay(it: MutableList<SongItem>, position: Int) {
        FileManager.saveQueuePlay(it, position)
    }
}
