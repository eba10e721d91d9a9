/*
 * Lists downloaded songs and videos, and lets the user play, share or delete them.
 * onActivityCreated gets the view model, wires the back button, builds the adapter, loads the list
 * only when both storage permissions are granted, and then observes the list and the delete
 * results. Row taps either share the file, open a video in another app, save the adapter's list as
 * the play queue and post a MediaEvent, or ask to confirm a delete. A confirmed delete goes to
 * SongDownloadViewModel.deleteSong, and its result comes back through isDeleteSuccess.
 */
package com.lorsara.ui.songDownload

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
import com.lorsara.R
import com.lorsara.event.ControlMediaEvent
import com.lorsara.event.MediaEvent
import com.lorsara.model.SongItem
import com.lorsara.ui.base.BaseFragment
import com.lorsara.utils.ConfirmDeleteCallback
import com.lorsara.utils.DialogUtils
import com.lorsara.utils.EventObserver
import com.lorsara.utils.FileManager
import com.lorsara.utils.showToast
import com.gun0912.tedpermission.TedPermission
import org.greenrobot.eventbus.EventBus
import java.io.File

class SongDownloadFragment : BaseFragment() {

    lateinit var viewModel: SongDownloadViewModel
    private var songAdapter: SongDownloadAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.download_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider(this) scopes the model to this fragment, so it keeps songItems when
        // the view is recreated.
        viewModel = ViewModelProvider(this).get(SongDownloadViewModel::class.java)
        view?.findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener {
            findNavController().navigateUp()
        }

        view?.findViewById<ImageView>(R.id.ivDownload)!!.setOnClickListener { view ->
        }
        initAdapter()
        // Without both permissions nothing is loaded here, and the list stays empty until
        // getSongDownload is called again.
        if (TedPermission.isGranted(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            viewModel.getSongDownload()
        }
        viewModel.songItems.observe(viewLifecycleOwner, {
            songAdapter?.replaceData(it)
        })

        // A successful delete reloads the list and stops playback; a failure only shows a toast.
        // Each result is handled once, so a recreated view does not replay it.
        viewModel.isDeleteSuccess.observe(viewLifecycleOwner, EventObserver {
            if (it) {
                viewModel.getSongDownload()
                EventBus.getDefault().post(ControlMediaEvent(ControlMediaEvent.ControlType.STOP))
                showToast(requireContext(), getString(R.string.delete_success))
            } else {
                showToast(requireContext(), getString(R.string.delete_error))
            }
        })
    }

    private fun initAdapter() {
        songAdapter = SongDownloadAdapter(false, true)
        viewEmpty?.let {
            songAdapter?.setEmptyView(it)
        }
        // getItem is null-checked, so a position that no longer maps to an item is ignored.
        songAdapter?.setOnItemChildClickListener { _, view, position ->
            songAdapter?.getItem(position)?.let { songItem ->
                when (view.id) {
                    R.id.ivShare -> FileManager.shareFile(requireContext(), File(songItem.downloadLocalUrl))
                    R.id.viewContainer -> {
                        if (songItem.mediaStatus == SongItem.MediaStatus.VIDEO) {
                            // The authority is the package name plus ".provider", so it must match
                            // a FileProvider declared with that exact authority.
                            val uri = FileProvider.getUriForFile(
                                requireContext(),
                                requireContext().applicationContext.packageName + ".provider",
                                File(songItem.downloadLocalUrl)
                            )
                            val mediaIntent = Intent(Intent.ACTION_VIEW)
                            mediaIntent.setDataAndType(uri, "video/*")
                            // This flag grants the receiving app read access to the content URI
                            // for that one request.
                            mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivity(mediaIntent)
                        } else {
                            // The adapter's list is saved first and then read back through
                            // FileManager, so the event carries the stored queue with the tapped
                            // index as its position.
                            songAdapter?.data?.let {
                                viewModel.saveQueuePlay(it, position)
                            }
                            EventBus.getDefault().post(MediaEvent(FileManager.getQueuePlay(), position))
                        }
                    }
                    else -> DialogUtils.showConfirm(requireContext(), songItem, object : ConfirmDeleteCallback {
                        override fun onClick() {
                            viewModel.deleteSong(songItem)
                        }
                    })
                }
            }
        }
        songAdapter?.animationEnable = true
        // This runs from onActivityCreated, after onCreateView has returned the layout, so the
        // view is already in place.
        view?.findViewById<RecyclerView>(R.id.rvSongs)!!.adapter = songAdapter
    }
}
