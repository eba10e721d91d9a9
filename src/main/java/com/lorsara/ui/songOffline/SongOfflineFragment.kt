/*
 * Shows the songs stored on the device as a list and lets the user play or delete them.
 * onActivityCreated creates the view model, wires back navigation and the adapter, and loads the
 * list only when both storage permissions are granted. It then observes the song list and the
 * delete result. A tap on an item's container opens a video in another app or queues audio for
 * playback. A tap on any other child view asks for confirmation and then calls
 * viewModel.deleteSong. The outcome of that call returns through isDeleteSuccess, and a successful
 * delete reloads the list.
 */
package com.lorsara.ui.songOffline

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lorsara.R
import com.lorsara.event.ControlMediaEvent
import com.lorsara.event.MediaEvent
import com.lorsara.model.SongItem
import com.lorsara.ui.base.BaseFragment
import com.lorsara.ui.songDownload.SongDownloadAdapter
import com.lorsara.utils.ConfirmDeleteCallback
import com.lorsara.utils.DialogUtils
import com.lorsara.utils.EventObserver
import com.lorsara.utils.FileManager
import com.lorsara.utils.showToast
import com.gun0912.tedpermission.TedPermission
import java.io.File
import org.greenrobot.eventbus.EventBus

class SongOfflineFragment : BaseFragment() {

    private var songAdapter: SongDownloadAdapter? = null
    lateinit var viewModel: SongOfflineViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.offline_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This must run before initAdapter and the observers below, because they use viewModel and
        // reading a lateinit property before assignment throws.
        viewModel = ViewModelProvider(this)[SongOfflineViewModel::class.java]

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            findNavController().navigateUp()
        }

        initAdapter()
        // Without both permissions getSongOffline is not called here, so songItems never emits and
        // the adapter keeps its empty data.
        if (TedPermission.isGranted(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            viewModel.getSongOffline()
        }

        // Both observers are bound to viewLifecycleOwner, so they detach when the view is
        // destroyed. Each emission replaces the whole adapter list; each delete result is handled
        // once, so a recreated view does not replay it.
        viewModel.songItems.observe(viewLifecycleOwner, {
            songAdapter?.replaceData(it)
        })

        viewModel.isDeleteSuccess.observe(viewLifecycleOwner, EventObserver {
            // On success a STOP control event is posted before the list is reloaded, so the reload
            // runs after the deleted song's file or record is gone.
            if (it) {
                EventBus.getDefault()
                    .post(ControlMediaEvent(ControlMediaEvent.ControlType.STOP))
                viewModel.getSongOffline()
                showToast(requireContext(), getString(R.string.delete_success))
            } else {
                showToast(requireContext(), getString(R.string.delete_error))
            }
        })
    }

    private fun initAdapter() {
        songAdapter = SongDownloadAdapter(false,
            false)

        // viewEmpty comes from BaseFragment; when it is null the adapter gets no empty view.
        viewEmpty?.let {
            songAdapter?.setEmptyView(it)
        }

        // This one listener handles every child click; only viewContainer is checked explicitly,
        // and any other child id falls through to the delete confirmation.
        songAdapter?.setOnItemChildClickListener(OnItemChildClickListener { _, view, position ->
            val songItem = songAdapter?.getItem(position)
            songItem?.let { song ->
                if(view.id == R.id.viewContainer) {
                    // Videos open in an external player, audio goes to the play queue
                    if(song.mediaStatus == SongItem.MediaStatus.VIDEO) {
                        // The authority is the package name plus ".provider", which must match a
                        // FileProvider declared for the app; getUriForFile throws if the file lies
                        // outside that provider's configured paths.
                        val uri = FileProvider.getUriForFile(requireContext(), requireContext().applicationContext.packageName + ".provider", File(song.downloadLocalUrl))
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(uri, "video/*")
                        // Lets the receiving app read the content URI even though the file stays
                        // private to this app.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivity(intent)
                    } else {
                        songAdapter?.data?.let {
                            // The whole current list is saved together with the tapped index. The
                            // next line reads the queue back from FileManager with the same
                            // position, so tapping the third row posts position 2 into a queue
                            // whose third entry is that song.
                            viewModel.saveQueuePlay(it, position)
                        }
                        EventBus.getDefault().post(MediaEvent(FileManager.getQueuePlay(), position))
                    }
                    return@OnItemChildClickListener
                }
                // Nothing is deleted unless the user confirms; the result arrives later through
                // isDeleteSuccess.
                DialogUtils.showConfirm(requireContext(), song, object : ConfirmDeleteCallback {

                    override fun onClick() {
                        viewModel.deleteSong(song)
                    }
                })
            }
        })

        songAdapter?.apply {
            animationEnable = true
        }
        // requireView does not throw here because onActivityCreated runs after onCreateView has
        // returned the inflated view.
        requireView().findViewById<RecyclerView>(R.id.rvSongs).adapter = songAdapter
    }
}
