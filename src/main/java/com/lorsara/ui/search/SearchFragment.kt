/*
 * Drives a song search screen: a debounced query asks the view model for suggestions, and a search
 * from the icon, the keyboard's search action or a picked suggestion clears the list and fetches
 * results for the keyword. Results, errors, song details and suggestions arrive as observed events
 * from SearchViewModel and are applied to the adapters. Row taps play or download a song; when its
 * URL is missing, statusClick records the intent, a blocking dialog shows, and the songDetail
 * observer later routes the fetched song to playSong or downloadSong. Playback and downloads are
 * handed off as EventBus posts, and counters in AppConst pace interstitial ads.
 */
package com.lorsara.ui.search

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.lorsara.R
import com.lorsara.event.DownloadEvent
import com.lorsara.event.MediaEvent
import com.lorsara.model.SongItem
import com.lorsara.ui.base.BaseFragment
import com.lorsara.utils.Ads
import com.lorsara.utils.AppConst
import com.lorsara.utils.AppUtils
import com.lorsara.utils.DialogUtils
import com.lorsara.utils.FileManager
import com.lorsara.utils.focusAndShowKeyboard
import com.lorsara.utils.hideKeyboard
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.greenrobot.eventbus.EventBus

class SearchFragment : BaseFragment() {

    /**
     * Loaded once in onActivityCreated and may be null, so every show call goes through a safe
     * call.
     */
    private var interInstance: Ads? = null
    private lateinit var viewModel: SearchViewModel
    private lateinit var songAdapter: SongSearchAdapter
    private var suggestAdapter: ArrayAdapter<String>? = null
    /**
     * Captured when a search starts, not read live from the field, so load-more requests keep
     * using the original query even if the text is edited afterwards.
     */
    private var keywordSearch: String = ""
    /**
     * Created on first show; it cannot be cancelled, so the user waits until the songDetail or
     * songDetailError observer dismisses it.
     */
    private val loadingDialog: ProgressDialog by lazy {
        ProgressDialog(requireContext()).apply {
            setMessage(getString(R.string.brvah_loading))
            setCancelable(false)
        }
    }
    /**
     * Row index of the last tap, used by playSong as the start position of the saved queue,
     * including when playback starts later from the songDetail observer.
     */
    private var clickPosition = -1
    /**
     * Written before a detail fetch and read when the detail arrives, choosing between playSong
     * and downloadSong.
     */
    private var statusClick = StatusClick.PLAY

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.search_fragment, container, false)
    }

    /**
     * initAdapter must run before the observers are registered, because they use the lateinit
     * songAdapter and the suggestion adapter it creates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        interInstance = Ads.getInstance(requireActivity())?.loadInterstitialAds("YOUR_INTERSTITIAL_AD_UNIT_ID")
        initAdapter()
        initClick()
        focusAndShowKeyboard(requireActivity(), requireView().findViewById(R.id.etSearch))
        // Each batch is handled only when contentIfNotHandled yields it.
        viewModel.songItems.observe(viewLifecycleOwner, Observer { songs ->
            songs.contentIfNotHandled?.let {
                Log.d("dev123", "size = ${it.size}")
                // An empty batch means nothing more to load, so the load-more footer is switched
                // to its end state.
                if (it.isEmpty()) {
                    songAdapter.loadMoreModule?.loadMoreEnd()
                } else {
                    // The first batch after a search replaces the adapter data; later batches are
                    // appended below it.
                    if (songAdapter.itemCount == 0) {
                        songAdapter.setNewData(it)
                    } else {
                        songAdapter.addData(it)
                    }
                    songAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        })
        viewModel.songError.observe(viewLifecycleOwner, Observer {
            songAdapter.loadMoreModule.loadMoreEnd()
            if (songAdapter.itemCount > 0) {
                viewEmpty?.let { viewEmpty ->
                    songAdapter.setEmptyView(viewEmpty)
                }
            }
        })
        viewModel.songDetailError.observe(
            viewLifecycleOwner, Observer {
                it.contentIfNotHandled?.let { error ->
                    loadingDialog.dismiss()
                    DialogUtils.showError(requireContext(), error)
                }
            })
        // The dialog is dismissed before the content check, so it closes even when the event
        // yields nothing.
        viewModel.songDetail.observe(viewLifecycleOwner, Observer {
            loadingDialog.dismiss()
            it.contentIfNotHandled?.let { song ->
                when (statusClick) {
                    StatusClick.PLAY -> playSong(song)
                    else -> downloadSong(song)
                }
            }
        })

        // The whole suggestion list is replaced on each update.
        viewModel.songSuggest.observe(viewLifecycleOwner, Observer {
            it.contentIfNotHandled?.let { suggests ->
                suggestAdapter?.clear()
                suggestAdapter?.addAll(suggests)
            }
        })
    }


    private fun initAdapter() {
        suggestAdapter = ArrayAdapter<String>(
            requireContext(),
            android.R.layout.simple_list_item_1,
            ArrayList<String>()
        )
        requireView().findViewById<AutoCompleteTextView>(R.id.etSearch).apply {
            // Picking a suggestion fills the field and then clicks the search icon, so it takes
            // exactly the same path as a manual search.
            setOnItemClickListener { _, _, _, _ ->
                requireView().findViewById<ImageView>(R.id.ivSearch).performClick()
            }
            setAdapter(suggestAdapter)
        }
        // The video download button is shown only when AppConst.IS_ENGLISH_LANGUAGE is false.
        val isShowDownloadVideo = !AppConst.IS_ENGLISH_LANGUAGE
        Log.d("dev123", "isShowDownloadVideo = $isShowDownloadVideo")
        songAdapter = SongSearchAdapter(isShowDownloadVideo)
        viewEmpty?.let {
            songAdapter.setEmptyView(it)
        }
        // With auto load-more on, the listener below fires as the list is scrolled to its end.
        songAdapter.loadMoreModule.isAutoLoadMore = true
        songAdapter.loadMoreModule.setOnLoadMoreListener {
            // The argument is the total item count wanted, not a page number: with 6 items loaded
            // and a PAGE_SIZE of 6, this asks for 12. Only a fresh search passes 1.
            callApi(songAdapter.itemCount + AppConst.PAGE_SIZE)
        }
        // Audio and video taps set mediaStatus before anything else, so the later downloadSong
        // call knows which stream the user chose; if that stream's URL is blank, the detail is
        // fetched first and downloadSong runs from the songDetail observer.
        songAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = songAdapter.getItem(position)
            clickPosition = position
            if (item != null) {
                when (view.id) {
                    R.id.ivDownloadAudio -> {
                        showAdWhenClickDownload()
                        statusClick = StatusClick.DOWNLOAD
                        item.mediaStatus = SongItem.MediaStatus.AUDIO
                        if (item.downloadAudioUrl.isBlank()) {
                            Log.d("dev123", "... download but downloadUrl is empty")
                            loadingDialog.show()
                            viewModel.getSongDetailNewPipe(item)
                            return@setOnItemChildClickListener
                        }
                        Log.d("dev123", "click download")
                        downloadSong(item)
                    }
                    R.id.ivDownloadVideo -> {
                        showAdWhenClickDownload()
                        statusClick = StatusClick.DOWNLOAD
                        item.mediaStatus = SongItem.MediaStatus.VIDEO
                        if (item.downloadVideoUrl.isBlank()) {
                            Log.d("dev123", "... download but downloadUrl is empty")
                            loadingDialog.show()
                            viewModel.getSongDetailNewPipe(item)
                            return@setOnItemChildClickListener
                        }
                        Log.d("dev123", "click download")
                        downloadSong(item)
                    }
                    // Tapping the row body plays the song, fetching its detail first when playUrl
                    // is empty.
                    R.id.viewContainer -> {
                        if (item.playUrl.isEmpty()) {
                            statusClick = StatusClick.PLAY
                            loadingDialog.show()
                            viewModel.getSongDetailNewPipe(item)
                            return@setOnItemChildClickListener
                        }
                        playSong(item)
                    }
                }
            }
        }
        songAdapter.animationEnable = true
        requireView().findViewById<RecyclerView>(R.id.rvSongs).apply {
            adapter = songAdapter
        }
    }

    // Shows an interstitial on every fifth download click
    private fun showAdWhenClickDownload() {
        // The counter starts at 1 and is checked before it is incremented, so clicks 5, 10, 15
        // show the ad. It lives in AppConst, so the count continues across fragment instances.
        if (AppConst.COUNT_OF_SHOW_AD % 5 == 0) {
            interInstance?.showInterstitial()
        }
        AppConst.COUNT_OF_SHOW_AD++
    }

    /**
     * Mutates the item held by the adapter, marking it queued with a file name derived from its
     * title, then hands it to EventBus subscribers.
     */
    private fun downloadSong(item: SongItem) {
        item.saveName = FileManager.getSongName(item.name)
        item.downloadStatus = SongItem.DownloadStatus.QUEUE
        EventBus.getDefault().post(DownloadEvent(item))
    }

    /**
     * The whole result list is saved as the play queue, starting at clickPosition, while the
     * posted event carries only the tapped song.
     */
    private fun playSong(item: SongItem) {
        val songs = songAdapter.data
        FileManager.saveQueuePlay(songs, clickPosition)
        EventBus.getDefault().post(MediaEvent(mutableListOf(item), clickPosition))
    }

    private fun initClick() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            findNavController().navigateUp()
        }
        requireView().findViewById<ImageView>(R.id.ivClear).setOnClickListener {
            requireView().findViewById<AutoCompleteTextView>(R.id.etSearch).text.clear()
        }
        // Posts a DownloadEvent with no song, unlike downloadSong, so subscribers must accept a
        // null item.
        requireView().findViewById<FloatingActionButton>(R.id.viewDownload).setOnClickListener {
            EventBus.getDefault().post(DownloadEvent(null))
        }
        // Runs 300 ms after typing stops; an empty field hides the clear button and requests no
        // suggestions.
        AppUtils.afterTextChangedDebounce(
            requireView().findViewById<AutoCompleteTextView>(R.id.etSearch),
            300L
        ) {
            if (it.isEmpty()) {
                requireView().findViewById<ImageView>(R.id.ivClear).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.ivClear).visibility = View.VISIBLE
                viewModel.getSuggestFromNewPipe(it)
            }
        }
        requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener {
            onSearchWithShowAd()
        }
        // Returning true consumes the search action; any other action is left to default handling.
        requireView().findViewById<AutoCompleteTextView>(R.id.etSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchWithShowAd()
                true
            } else {
                false
            }
        }
    }

    private fun onSearchWithShowAd() {
        // An empty field does nothing, leaving the current list and keyword in place.
        if (requireView().findViewById<AutoCompleteTextView>(R.id.etSearch).text.isNotEmpty()) {
            // Clearing first makes itemCount zero, so the first batch goes through setNewData and
            // the load-more count restarts from the new results.
            songAdapter.replaceData(arrayListOf())
            keywordSearch =
                requireView().findViewById<AutoCompleteTextView>(R.id.etSearch).text.toString()
            anuncioBusqueda()
            // 1 marks a fresh search, which also shows the loading view.
            callApi(1)
        }
    }

    // Shows an interstitial on every third search
    private fun anuncioBusqueda() {
        // Uses the same check-then-increment pattern as the download counter, but on its own
        // counter in AppConst.
        if (AppConst.COUNT_OF_SEARCH_AD % 3 == 0) {
            interInstance?.showInterstitial()
        }
        AppConst.COUNT_OF_SEARCH_AD++
    }

    /**
     * Hides the keyboard on every request, load-more included, and swaps in the loading view only
     * for a fresh search.
     */
    private fun callApi(pageSize: Int) {
        hideKeyboard(requireActivity())
        if (pageSize == 1) {
            viewLoading?.let {
                songAdapter.setEmptyView(it)
            }
        }
        viewModel.fetchSongs(keywordSearch, pageSize)
    }

    /**
     * Clears the paging value kept in AppConst, which outlives this fragment, when the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        AppConst.nextPage = null
        super.onDestroy()
    }

    /**
     * Decides what a pending detail fetch turns into once the song detail arrives.
     */
    enum class StatusClick {
        PLAY, DOWNLOAD
    }
}
