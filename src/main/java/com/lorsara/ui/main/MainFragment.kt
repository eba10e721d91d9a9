/*
 * Home screen that shows how many songs are downloaded and offline, with cards that open search,
 * offline and download screens. If both storage permissions are already granted, the counts are
 * read from FileManager at once. Otherwise permission is requested, and on success the folder is
 * created before counting. Later counts come from UpdateSongCountEvent, which arrives through
 * BaseFragment's EventBus registration while the fragment is started.
 */
package com.lorsara.ui.main

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.lorsara.R
import com.lorsara.event.UpdateSongCountEvent
import com.lorsara.ui.base.BaseFragment
import com.lorsara.utils.FileManager
import com.lorsara.utils.PermissionUtils
import com.lorsara.utils.hideKeyboard
import com.google.android.material.card.MaterialCardView
import com.gun0912.tedpermission.TedPermission

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BaseFragment() {
    /**
     * These stay null until the first count, then hold the numbers last shown.
     */
    private var offlineCount: Int? = null
    private var downloadCount: Int? = null


    private lateinit var viewModel: MainViewModel


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hideKeyboard(requireActivity())
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)


        // The counts are read directly only when both write and read storage permissions are
        // granted.
        if(TedPermission.isGranted(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)){
            // Any exception from file access, or from a missing view, is swallowed and leaves the
            // text unchanged.
            try {
                downloadCount = FileManager.getPlayDownload().size
                offlineCount = FileManager.getPlayOffline(requireContext()).size

                // The same format string serves both labels, and each count is its only argument:
                // a downloadCount of 3 is placed into home_fragment_download_count.
                view?.findViewById<TextView>(R.id.tvDownload)!!.text = String.format(getString(R.string.home_fragment_download_count), downloadCount)
                view?.findViewById<TextView>(R.id.tvOffline)!!.text = String.format(getString(R.string.home_fragment_download_count), offlineCount)
            } catch (e: Exception) {
            }
        }else {
            // Denial reaches onError, which does nothing, so the labels keep their layout text.
            PermissionUtils.requestPermissionStorage(requireContext(), object : PermissionUtils.PermissionCallback {
                override fun onSuccess() {
                    try {
                        // The folder is created here, on first grant, before the lists are read.
                        FileManager.createFolder(requireContext())
                        downloadCount = FileManager.getPlayDownload().size
                        offlineCount = FileManager.getPlayOffline(requireContext()).size

                        view?.findViewById<TextView>(R.id.tvDownload)!!.text = String.format(getString(R.string.home_fragment_download_count), downloadCount)
                        view?.findViewById<TextView>(R.id.tvOffline)!!.text = String.format(getString(R.string.home_fragment_download_count), offlineCount)
                    } catch (e: Exception) {
                    }
                }

                override fun onError() {
                }
            })
        }

        view?.findViewById<MaterialCardView>(R.id.viewSearch)?.setOnClickListener {
            // Navigation happens only while the current destination is mainFragment. A second
            // quick tap after navigation has started is ignored, where it would otherwise throw
            // because the action is missing.
            if (findNavController().currentDestination?.id == R.id.mainFragment) {
                findNavController().navigate(R.id.action_mainFragment_to_searchFragment)
            }
        }

        view?.findViewById<MaterialCardView>(R.id.viewOffline)?.setOnClickListener {
            if (findNavController().currentDestination?.id == R.id.mainFragment) {
                findNavController().navigate(R.id.action_mainFragment_to_songOfflineFragment)
            }
        }

        view?.findViewById<MaterialCardView>(R.id.viewDownload)?.setOnClickListener {
            if (findNavController().currentDestination?.id == R.id.mainFragment) {
                findNavController().navigate(R.id.action_mainFragment_to_songDownloadFragment)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateSongCountEvent(event: UpdateSongCountEvent) {
        downloadCount = event.downloadSongs
        offlineCount = event.offlineSongs

        view?.findViewById<TextView>(R.id.tvDownload)!!.text = String.format(getString(R.string.home_fragment_download_count), downloadCount)
        view?.findViewById<TextView>(R.id.tvOffline)!!.text = String.format(getString(R.string.home_fragment_download_count), offlineCount)
    }
}
