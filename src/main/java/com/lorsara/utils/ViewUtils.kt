/*
 * Top-level helpers that focus a view and show or hide the soft keyboard, and show a short toast.
 */
package com.lorsara.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

fun focusAndShowKeyboard(activity: Activity, view: View) {
    view.requestFocus()
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun hideKeyboard(activity: Activity) {
    // With nothing focused, a new detached View stands in, and its windowToken is null.
    val view = activity.currentFocus ?: View(activity)
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * The extension compiles to the same JVM signature as showToast(Context, String), so it needs its
 * own JVM name.
 */
@JvmName("showToastOn")
fun Context.showToast(message: String) = showToast(this, message)
