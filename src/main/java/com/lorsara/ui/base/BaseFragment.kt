/*
 * Base fragment that inflates shared empty and loading views once in onCreate, and keeps itself
 * registered on the default EventBus only while started. Subclasses add their own @Subscribe
 * handlers.
 */
package com.lorsara.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.Fragment

import com.lorsara.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseFragment : Fragment() {
    var viewEmpty: View? = null
    var viewLoading: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both views are inflated without a parent, so a subclass can attach them later.
        viewEmpty = LayoutInflater.from(requireContext()).inflate(R.layout.view_empty, null)
        viewLoading = LayoutInflater.from(requireContext()).inflate(R.layout.view_loading,null)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Registration needs at least one subscriber method, and taking Any makes this one match every
     * posted event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onControlMediaEvent(event: Any) {

    }
}
