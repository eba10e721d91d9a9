package com.lorsara.event

import com.lorsara.model.SongItem

/** Posted by PlayerService when the playing track changes. */
class UpdatePlayerEvent(val songItem: SongItem, val position: Int, val playbackState: Int)
