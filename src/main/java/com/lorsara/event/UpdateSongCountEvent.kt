/*
 * EventBus message with the counts of downloaded and on-device offline songs.
 */
package com.lorsara.event

class UpdateSongCountEvent(val downloadSongs: Int, val offlineSongs: Int)
