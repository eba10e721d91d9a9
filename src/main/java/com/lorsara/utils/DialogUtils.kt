/*
 * Builds and shows the app's modal dialogs: a download error notice, a delete confirmation, a
 * rating prompt and two store-install prompts. The error, rating and help dialogs are shown only
 * when AppUtils.appInForeground reports true and AppConst.IS_APP_PAUSE is false; otherwise the
 * call does nothing. The three custom dialogs share one setup: inflate a layout, size the dialog
 * window to the screen dimensions from TimeUtils, then wire the buttons. Results reach callers
 * only through ConfirmDeleteCallback, a SharedPreferences write, or intents that open a store
 * listing.
 */
package com.lorsara.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.lorsara.R
import com.lorsara.model.SongItem

object DialogUtils {
    /**
     * The title is always the download error string, and the message is the caller's error text
     * shown as given.
     */
    fun showError(context: Context, error: String) {
        Log.d("dev123", "test error")
        Log.d("dev123", "test error AppUtils.appInForeground(context) = ${AppUtils.appInForeground(context)}")
        Log.d("dev123", "test error !AppConst.IS_APP_PAUSE = ${!AppConst.IS_APP_PAUSE}")
        // Both conditions must hold; when the app is in the background or paused, the error is
        // dropped rather than deferred, and the caller is not told.
        if (AppUtils.appInForeground(context) && !AppConst.IS_APP_PAUSE) {
            val builder = AlertDialog.Builder(context)
            // The dialog is not cancelable, so back presses and outside taps are ignored and only
            // the OK button closes it.
            builder.setMessage(error)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.dialog_ok)) { dialog, _ ->
                    dialog.dismiss()
                }
            val alert: AlertDialog = builder.create()
            alert.setTitle(context.getString(R.string.download_error))
            alert.show()
        }
    }

    fun showConfirm(context: Context, songItem: SongItem, callback: ConfirmDeleteCallback) {
        val builder = AlertDialog.Builder(context)
        // Only the positive button calls callback.onClick(), and it does so before the dialog is
        // dismissed; Cancel calls nothing on the callback, so the caller gets no event when a
        // delete is declined.
        builder.setMessage(context.getString(R.string.dialog_delete_content))
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.dialog_ok)) { dialog, _ ->
                callback.onClick()
                dialog.dismiss()
            }
            .setNegativeButton(context.getString(R.string.dialog_cancel)) { dialog, _ ->
                dialog.cancel()
            }
        val alert: AlertDialog = builder.create()
        alert.setTitle(context.getString(R.string.delete))
        alert.show()
    }

    fun onShowDialogRate(context: Context, pref: SharedPreferences) {
        if (AppUtils.appInForeground(context) && !AppConst.IS_APP_PAUSE) {
            val screenWidth: Int = TimeUtils.getScreenWidth(context)
            val screenHeight: Int = TimeUtils.getScreenHeight(context)
            val dlRate = Dialog(context, R.style.Theme_AppCompat_Dialog)
            val v = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null)
            val window = dlRate.window
            // The dialog window's attributes are set to the full screen width and height and then
            // reused as the inflated view's layout params, so the layout fills the screen instead
            // of wrapping its content.
            val lp = window!!.attributes
            lp.width = screenWidth
            lp.height = screenHeight
            v.layoutParams = lp
            dlRate.setContentView(v)
            // Back dismisses the prompt but an outside tap does not; neither path writes to pref.
            dlRate.setCanceledOnTouchOutside(false)
            dlRate.setCancelable(true)
            val yes = dlRate.findViewById<Button>(R.id.bt_yes)
            val cancelDialog = dlRate.findViewById<Button>(R.id.bt_no)
            val buttonLater = dlRate.findViewById<Button>(R.id.bt_later)
            yes.setOnClickListener {
                dlRate.dismiss()
                val storeUrl =
                    String.format("https://play.google.com/store/apps/details?id=%s", "com.example.app")
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)))
                // Only the yes path writes to pref, storing 4 under Count_run_app; the no and
                // later buttons leave that key unchanged.
                pref.edit().putInt("Count_run_app", 4).apply()
            }
            cancelDialog.setOnClickListener {
                dlRate.dismiss()
                // Declining only shows a toast after dismissing; nothing is persisted.
                context.showToast(context.getString(R.string.str_content_no))
            }
            buttonLater.setOnClickListener {
                dlRate.dismiss()
            }
            dlRate.show()
        }
    }

    fun onShowDialogHelp(context: Activity, appId: String, isDismiss: Boolean) {
        if (AppUtils.appInForeground(context) && !AppConst.IS_APP_PAUSE) {
            Log.d("dev123", "appid = $appId")
            val screenWidth: Int = TimeUtils.getScreenWidth(context)
            val screenHeight: Int = TimeUtils.getScreenHeight(context)
            val dialog = Dialog(context, R.style.Theme_AppCompat_Dialog)
            val v = LayoutInflater.from(context).inflate(R.layout.dialog_help, null)
            val window = dialog.window
            val lp = window!!.attributes
            lp.width = screenWidth
            lp.height = screenHeight
            v.layoutParams = lp
            dialog.setContentView(v)
            // isDismiss controls both back and outside-touch dismissal, so with false the install
            // button is the only way to close the dialog.
            dialog.setCanceledOnTouchOutside(isDismiss)
            dialog.setCancelable(isDismiss)
            val btInstall = dialog.findViewById<Button>(R.id.btInstall)
            btInstall.setOnClickListener {
                dialog.dismiss()
                // appId is appended as given to the store details URL, which is opened with
                // ACTION_VIEW.
                val storeUrl = "https://play.google.com/store/apps/details?id=$appId"
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)))
            }
            dialog.show()
        }
    }

    fun onShowDialogNewAppStore(context: Activity, appId: String) {
        // Unlike the other prompts, this one has no foreground check and cannot be dismissed;
        // every way out finishes the activity and opens the store page for appId.
        Log.d("dev123", "appid = $appId")
        val screenWidth: Int = TimeUtils.getScreenWidth(context)
        val screenHeight: Int = TimeUtils.getScreenHeight(context)
        val dialog = Dialog(context, R.style.Theme_AppCompat_Dialog)
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_help, null)
        val window = dialog.window
        val lp = window!!.attributes
        lp.width = screenWidth
        lp.height = screenHeight
        v.layoutParams = lp
        dialog.setContentView(v)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val btInstall = dialog.findViewById<Button>(R.id.btInstall)
        btInstall.setOnClickListener {
            context.finish()
            val storeUrl = "https://play.google.com/store/apps/details?id=$appId"
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)))
        }
        // The listener returns true for every key, so all key events are consumed; back runs the
        // same finish-and-open-store path as the install button, and every other key is swallowed.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                context.finish()
                val storeUrl = "https://play.google.com/store/apps/details?id=$appId"
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)))
            }
            true
        }
        dialog.show()
    }
}
