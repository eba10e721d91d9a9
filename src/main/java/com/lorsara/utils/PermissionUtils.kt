/*
 * Wraps TedPermission to request external storage read and write access and reports the outcome
 * through a two-method callback.
 */
package com.lorsara.utils

import android.Manifest
import android.content.Context
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

object PermissionUtils {
    interface PermissionCallback {
        fun onSuccess()
        fun onError()
    }

    /** onSuccess once both storage permissions are granted, onError otherwise. */
    fun requestPermissionStorage(context: Context, callback: PermissionCallback) {
        TedPermission.with(context)
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() = callback.onSuccess()

                // Denial of either permission calls onError, and the list of denied permissions is
                // dropped.
                override fun onPermissionDenied(deniedPermissions: List<String>) = callback.onError()
            })
            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .check()
    }
}
