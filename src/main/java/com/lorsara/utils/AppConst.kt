/*
 * Holds app-wide preference keys and mutable settings in a singleton. Every var here is
 * process-wide state that any caller can read and change.
 */
package com.lorsara.utils

import com.lorsara.model.SongItem
import org.schabi.newpipe.extractor.Page

object AppConst {

    const val KEY_VIDEO_URL = "KEY_VIDEO_URL"
    const val KEY_PLAY_OFFLINE = "KEY_PLAY_OFFLINE"
    const val KEY_PLAY_QUEUE = "KEY_PLAY_QUEUE"
    const val KEY_DOWNLOAD = "KEY_DOWNLOAD"

    /**
     * Unlike the const keys, these values are plain vars and can be reassigned at runtime.
     */
    var PAGE_SIZE = 6
    var COUNT_OF_SHOW_AD = 1
    var COUNT_OF_SEARCH_AD = 3

    var PLAY_POSITION = -1
    var BASE_URL = "https://api.jamendo.com/"

    var IS_ENGLISH_LANGUAGE: Boolean = true
    var IS_APP_PAUSE = false
    var IS_DOWNLOADING: Boolean = false
    var APP_ID = "APP_ID"

    //Rate app key
    const val AUTO_SHOW_RATE_FROM = 1
    const val DONT_SHOW_AUTO_RATE_AFTER = 3

    /**
     * Changed in place through FileManager.
     */
    var DOWNLOAD_QUEUE: MutableList<SongItem> = mutableListOf()
    var PLAY_QUEUE: MutableList<SongItem> = mutableListOf()

    const val SERVICE_ID = 0

    var nextPage: Page? = null
}
