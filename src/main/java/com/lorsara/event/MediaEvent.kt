package com.lorsara.event

import com.lorsara.model.SongItem

/** Asks PlayerService to play the saved queue from position (null: from the start). */
class MediaEvent(val songItems: List<SongItem>, val position: Int?)
