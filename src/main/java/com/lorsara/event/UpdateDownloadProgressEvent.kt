/*
 * EventBus message carrying a download item whose status or percent changed.
 */
package com.lorsara.event

import com.lorsara.model.SongItem

class UpdateDownloadProgressEvent(val item: SongItem)
