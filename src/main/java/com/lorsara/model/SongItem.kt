package com.lorsara.model

/**
 * One song: a search result, a queued or finished download, or a song on the device.
 * url is the search service's address of the result, from which its stream URLs are looked up.
 * downloadId is -1 for a song that is not a download.
 */
class SongItem(
    var name: String = "",
    var durations: String = "",
    var imageUrl: String = "",
    var url: String = "",
    var playUrl: String = "",
    var downloadAudioUrl: String = "",
    var downloadVideoUrl: String = "",
    var downloadLocalUrl: String = "",
    var saveName: String = "",
    var songId: Long = 0,
    var downloadId: Int = -1,
    var downloadPercent: Int = 0,
    var downloadStatus: DownloadStatus? = null,
    var mediaStatus: MediaStatus = MediaStatus.AUDIO,
    var isPlaying: Boolean = false
) {
    enum class DownloadStatus { QUEUE, DOWNLOADING, STOP, COMPLETE }

    enum class MediaStatus { AUDIO, VIDEO }
}
