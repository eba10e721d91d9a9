package com.lorsara.event

import com.lorsara.model.SongItem

/** Starts the download of item; with no item, opens the download queue. */
class DownloadEvent(val item: SongItem?)
