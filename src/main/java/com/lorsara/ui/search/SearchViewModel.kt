/*
 * Runs NewPipe searches, stream lookups and suggestions, each on a new background thread. Results
 * reach the UI through LiveData wrapped in Event, so each one is handled once. Search paging keeps
 * its cursor in the shared AppConst.nextPage: a first page resets it, and each later call reads
 * and then advances it. Failures go to separate error LiveData carrying the exception's text,
 * while a failed suggestion lookup posts nothing.
 */
package com.lorsara.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorsara.model.SongItem
import com.lorsara.utils.AppConst
import com.lorsara.utils.Event
import com.lorsara.utils.TimeUtils
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import kotlin.concurrent.thread

/** Searches, pages, suggests and looks up songs through NewPipe, off the main thread. */
class SearchViewModel : ViewModel() {
    /**
     * Mutable sources stay private; the read-only LiveData below exposes them.
     */
    private val _songItems = MutableLiveData<Event<MutableList<SongItem>>>()
    private val _songError = MutableLiveData<Event<String>>()
    private val _songDetail = MutableLiveData<Event<SongItem>>()
    private val _songDetailError = MutableLiveData<Event<String>>()
    private val _songSuggest = MutableLiveData<Event<List<String>>>()

    val songItems: LiveData<Event<MutableList<SongItem>>> = _songItems
    val songError: LiveData<Event<String>> = _songError
    val songDetail: LiveData<Event<SongItem>> = _songDetail
    val songDetailError: LiveData<Event<String>> = _songDetailError
    val songSuggest: LiveData<Event<List<String>>> = _songSuggest

    /** pageSize 1 starts a new search; any other value continues from AppConst.nextPage. */
    fun fetchSongs(keyword: String, pageSize: Int) {
        // Each call starts its own thread, so results post in the order the threads finish, not
        // the order of the calls.
        thread {
            try {
                val extractor = NewPipe.getService(AppConst.SERVICE_ID).getSearchExtractor(keyword)
                val page = when {
                    pageSize == 1 -> {
                        // fetchPage loads the first results and must run before initialPage is
                        // read.
                        extractor.fetchPage()
                        extractor.initialPage
                    }
                    // Page.isValid rejects a null or empty cursor, so a call after the last page
                    // gets no page and posts an empty list.
                    Page.isValid(AppConst.nextPage) -> extractor.getPage(AppConst.nextPage)
                    else -> null
                }
                AppConst.nextPage = page?.nextPage
                // Channel and playlist results are dropped; only stream items become songs.
                val songs = page?.items.orEmpty().filterIsInstance<StreamInfoItem>().map {
                    // NewPipe gives the duration in seconds: 185 becomes 185000 ms and then
                    // "3:05".
                    SongItem(
                        name = it.name,
                        durations = TimeUtils.formatDuration(it.duration * 1000),
                        imageUrl = it.thumbnailUrl,
                        url = it.url
                    )
                }
                // postValue is used because this runs off the main thread.
                _songItems.postValue(Event(songs.toMutableList()))
            } catch (e: Exception) {
                _songError.postValue(Event(e.toString()))
            }
        }
    }

    /** Fills item with its stream URLs and posts it back. */
    fun getSongDetailNewPipe(item: SongItem) {
        thread {
            try {
                val info = StreamInfo.getInfo(NewPipe.getService(AppConst.SERVICE_ID), item.url)
                // first() throws when there is no audio stream, and the catch turns that into a
                // detail error.
                item.playUrl = info.audioStreams.first().url
                item.downloadAudioUrl = item.playUrl
                // An empty string, not null, when the stream has no video.
                item.downloadVideoUrl = info.videoStreams.firstOrNull()?.url ?: ""
                // The same object is filled in and posted, so the caller's item gains these URLs
                // too.
                _songDetail.postValue(Event(item))
            } catch (e: Exception) {
                _songDetailError.postValue(Event(e.message ?: e.toString()))
            }
        }
    }

    fun getSuggestFromNewPipe(text: String) {
        thread {
            try {
                // A failed lookup is dropped, so the previous suggestions stay in the LiveData.
                _songSuggest.postValue(
                    Event(NewPipe.getService(AppConst.SERVICE_ID).suggestionExtractor.suggestionList(text))
                )
            } catch (e: Exception) {
            }
        }
    }
}
