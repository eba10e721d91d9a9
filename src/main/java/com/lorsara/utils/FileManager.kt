/*
 * Manages song data: the public Downloads subfolder named after the package, generated save names,
 * the in-memory download and play queues in AppConst, the stored offline-play list, a MediaStore
 * scan of music on the device, and deleting or sharing files. The queue helpers change AppConst
 * lists directly, so every caller sees the same shared lists, and each position passed in must be
 * valid for the current list. getPlayDownload reads the offline-play list, drops entries whose
 * file is gone, and writes the result back. addPlayDownload and deletePlayDownload both start from
 * that pruned read.
 */
package com.lorsara.utils

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import com.lorsara.R
import com.lorsara.model.SongItem
import io.paperdb.Paper
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * The download and play queues are in-memory lists in AppConst. Only the offline-play list is
 * persisted, through Paper under AppConst.KEY_PLAY_OFFLINE.
 */
object FileManager {
    /**
     * The folder is created only when nothing exists at that path. mkdir makes just the last
     * level, so it fails if the Downloads directory itself is missing, and only a success is
     * logged.
     */
    fun createFolder(context: Context) {
        val pFolder =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + context.packageName
        val folder = File(pFolder)
        if (!folder.isFile() && !folder.isDirectory()) {
            val success = folder.mkdir()
            if (success) {
                Log.d("mp3download", "create success = $success")
            }
        }
    }

    /**
     * This is the same folder as createFolder but with a trailing slash, so callers can append a
     * file name directly; the folder is not created here.
     */
    fun getPath(context: Context): String {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + context.packageName + "/"
    }

    /**
     * The pattern mmss keeps only minutes and seconds, e.g. 14:07:42 becomes 0742, so names made
     * in the same second, or a whole number of hours apart, get the same suffix.
     */
    fun getQueueDownloadId(): String {
        val dfq = SimpleDateFormat("mmss", Locale.getDefault())
        return dfq.format(Date())
    }

    /**
     * Strips accents, replaces each character that is not an ASCII letter, digit or space with an
     * underscore, then appends the time suffix; e.g. "Hello, World!" at 14:07:42 gives "Hello_
     * World__0742".
     */
    fun getSongName(name: String): String {
        var songName = StringUtils.unaccent(name)
        val songNameFilter = removeAllSpecialChar(songName)
        if (songNameFilter != null) {
            songName = songNameFilter
        }
        Log.d("dev123", "songName convert = $songName")
        return songName + "_" + getQueueDownloadId()
    }

    private fun removeAllSpecialChar(input: String): String? {
        // The spaces inside the class are literal members, so spaces survive; the class is
        // ASCII-only, so any character left outside a-z, A-Z or 0-9 after unaccent also becomes an
        // underscore.
        val pattern = Pattern.compile("[^a-z A-Z 0-9]")
        val matcher = pattern.matcher(input)
        return matcher.replaceAll("_")
    }

    /**
     * Empties the in-memory DOWNLOAD_QUEUE and removes its Paper key.
     */
    fun deleteAllDownloadQueue() {
        getQueueDownload().clear()
        Paper.book().delete(AppConst.KEY_DOWNLOAD)
    }

    fun addQueueDownload(item: SongItem) {
        getQueueDownload().add(item)
    }

    fun removeQueueDownload(position: Int) {
        // removeAt throws IndexOutOfBoundsException when position is outside the current queue.
        getQueueDownload().removeAt(position)
    }

    fun updateQueueDownload(item: SongItem) {
        // If no queued item matches, position is -1 and the assignment throws.
        val position = getQueueDownloadPosition(item.saveName)
        AppConst.DOWNLOAD_QUEUE[position] = item
    }

    fun getQueueDownload(): MutableList<SongItem> {
        return AppConst.DOWNLOAD_QUEUE
    }

    /**
     * The scan never breaks early, so with duplicate saveName values it returns the index of the
     * last match; it returns -1 when none match.
     */
    fun getQueueDownloadPosition(saveName: String): Int {
        var position = -1
        for ((i, item) in getQueueDownload().withIndex()) {
            if (item.saveName == saveName) {
                position = i
            }
        }
        return position
    }

    /*--------Handle with data offline play--------*/
    fun addPlayDownload(item: SongItem) {
        // Reads the pruned list, appends the item, and writes the whole list back, so entries
        // whose files have vanished are dropped as a side effect; duplicate saveName values are
        // not checked.
        val listPlayDownload = getPlayDownload()
        listPlayDownload.add(item)
        savePlayDownload(listPlayDownload)
    }

    /**
     * Writes back every entry whose saveName differs from currentSongItem's, so all matches are
     * removed at once; an empty stored list returns without writing.
     */
    fun deletePlayDownload(currentSongItem: SongItem) {
        val listPlayDownload = getPlayDownload()
        val newPlayDownload: MutableList<SongItem> = ArrayList()
        if (listPlayDownload.size == 0) return
        val iterator = listPlayDownload.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (currentSongItem.saveName == item.saveName) {
                iterator.remove()
            } else {
                newPlayDownload.add(item)
            }
        }
        savePlayDownload(newPlayDownload)
    }

    private fun savePlayDownload(listPlayDownload: List<SongItem>) {
        Paper.book().write(AppConst.KEY_PLAY_OFFLINE, listPlayDownload)
    }

    /**
     * A failed or null read yields an empty list. Each stored entry is kept only if a file exists
     * at its downloadLocalUrl, and the filtered list is written back, so a plain read can rewrite
     * storage.
     */
    fun getPlayDownload(): MutableList<SongItem> {
        var listPlayDownload: MutableList<SongItem>? = null
        try {
            listPlayDownload = Paper.book().read(AppConst.KEY_PLAY_OFFLINE)
            if (listPlayDownload == null) {
                listPlayDownload = ArrayList()
            }
        } catch (e: Exception) {
            listPlayDownload = ArrayList()
        }
        val newList: MutableList<SongItem> = ArrayList()
        // With nothing stored there is nothing to prune, so this path skips the write.
        if (listPlayDownload.size == 0) return newList
        val iterator = listPlayDownload.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            val file = File(item.downloadLocalUrl)
            if (!file.exists()) {
                iterator.remove()
                Log.d("dev123", "remove not exist item")
            } else {
                newList.add(item)
            }
        }
        savePlayDownload(newList)
        return newList
    }
    /*--------END Handle with data offline play--------*/

    fun getPlayOffline(context: Context): MutableList<SongItem> {
        val listSong: MutableList<SongItem> = ArrayList()
        listSong.addAll(getSongMediaStore(context))
        return listSong
    }

    /*--------Handle with data streaming play--------*/
    fun deleteQueuePlay(position: Int) {
        // Positions are indices into AppConst.PLAY_QUEUE; an index out of range throws.
        getQueuePlay().removeAt(position)
    }

    /**
     * Marks the chosen item as playing but leaves isPlaying on the other items as they came in,
     * then replaces the contents of the shared play queue with songItems; positionPlay must be a
     * valid index.
     */
    fun saveQueuePlay(songItems: MutableList<SongItem>, positionPlay: Int) {
        val item = songItems[positionPlay]
        item.isPlaying = true
        songItems[positionPlay] = item
        getQueuePlay().clear()
        getQueuePlay().addAll(songItems)
    }

    /**
     * Clears isPlaying on every queued item, then sets it on position, so one item is marked
     * afterwards; an invalid position throws after the flags have already been cleared.
     */
    fun updatePlayPosition(position: Int) {
        val items = getQueuePlay()
        for (item in items) {
            item.isPlaying = false
        }
        items[position].isPlaying = true
    }

    fun getQueuePlay(): MutableList<SongItem> {
        return AppConst.PLAY_QUEUE
    }

    /*--------END Handle with data streaming play--------*/
    private fun getSongMediaStore(context: Context): MutableList<SongItem> {
        val lstMp3: MutableList<SongItem> = ArrayList()
        val uriSong = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        // IS_MUSIC passed as the selection is a bare column expression, so the provider returns
        // rows where it is nonzero; rows come back sorted by TITLE_KEY.
        val selection = MediaStore.Audio.AudioColumns.IS_MUSIC
        val sortOrder = MediaStore.Audio.Media.TITLE_KEY

        // A null cursor yields an empty list.
        val curSong = context.contentResolver.query(
            uriSong, null,
            selection, null, sortOrder
        ) ?: return ArrayList()
        val totalSong = curSong.count
        // The cursor starts before the first row and each pass calls moveToNext once; with a count
        // of 3, i goes 1, 2, 3 while visiting rows 0, 1 and 2, and the loop ends when i reaches
        // the count.
        var i = 0
        if (totalSong > 0) {
            // One row per iteration; only music files that still exist on disk are kept
            do {
                i++
                curSong.moveToNext()
                // getColumnIndex returns -1 for a missing column instead of throwing, unlike the
                // OrThrow lookups below.
                val isMusic = curSong.getInt(curSong.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC))
                if (isMusic != 0) {
                    val link = curSong.getString(curSong.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                    if (File(link).exists()) {
                        val songID = curSong.getLong(curSong.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
                        val duration = curSong.getLong(curSong.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                        val title = curSong.getString(curSong.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))
                        val artist = curSong.getString(curSong.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))
                        // name is built as "title - artist" and durations holds
                        // TimeUtils.formatDuration of the millisecond length; other SongItem
                        // fields keep their defaults.
                        lstMp3.add(
                            SongItem(
                                name = "$title - $artist",
                                durations = TimeUtils.formatDuration(duration),
                                downloadLocalUrl = link,
                                songId = songID
                            )
                        )
                    }
                }
            } while (i < totalSong)
        }
        curSong.close()
        return lstMp3
    }

    /**
     * Only ids above zero are tried, so for zero or negative ids neither callback fires. The
     * MediaStore row is deleted by _id; exactly one deleted row reports deleteSuccess, and any
     * other count reports deleteFalse.
     */
    fun deleteOfflineSong(context: Context, songItem: SongItem, callback: DeleteCallback) {
        val songID = songItem.songId
        if (songID > 0) {
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val selArgs = "_id = $songID"
            val resultInt = context.contentResolver.delete(uri, selArgs, null)
            if (resultInt == 1) {
                callback.deleteSuccess()
            } else {
                callback.deleteFalse()
            }
        }
    }

    fun shareFile(context: Context, file: File) {
        // The authority is the application package name plus .provider and must match a
        // FileProvider declared for the app; getUriForFile throws IllegalArgumentException when
        // the file lies outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(
            context, context.applicationContext.packageName + ".provider",
            file
        )

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "audio/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.str_share_content))
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.str_share_content))
        context.startActivity(
            Intent.createChooser(
                shareIntent,
                context.getString(R.string.str_share_content)
            )
        )
    }

    fun addMediaFileToSharedStorage(context: Context) {
    }
}
