/*
 * Two UI helpers: one checks whether this process is in the foreground, and the other calls back
 * only when typing has paused.
 */
package com.lorsara.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

object AppUtils {
    /** Whether this process is the one the user sees now. */
    fun appInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // runningAppProcesses may be null, and that counts as not being in the foreground.
        return activityManager.runningAppProcesses?.any {
            it.pid == Process.myPid() &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }

    /** Calls back with the text once it has not changed for debounceMillis. */
    fun afterTextChangedDebounce(editText: EditText, debounceMillis: Long, onText: (String) -> Unit) {
        // A main-looper handler, so onText always runs on the main thread.
        val handler = Handler(Looper.getMainLooper())
        var pending: Runnable? = null
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Each edit cancels the waiting callback and schedules a new one; with 300 ms and
                // keys 100 ms apart, onText fires once, 300 ms after the last key.
                pending?.let { handler.removeCallbacks(it) }
                val text = s?.toString() ?: ""
                pending = Runnable { onText(text) }.also { handler.postDelayed(it, debounceMillis) }
            }
        })
    }
}
