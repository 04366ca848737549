/*
 * Shows a non-cancelable dialog offering to open a deeplinked item. Its view button sets the
 * shared cameFromDeeplink flag, closes the dialog and fires a PendingIntent for the deeplink
 * activity chosen by type.
 */
package nl.lorrovan.helper

import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.widget.TextView
import nl.lorrovan.R
import nl.lorrovan.controller.DeeplinkActivityForActivity
import nl.lorrovan.controller.DeeplinkActivityForNews
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.showSnackbar

object DialogHelper {

    fun showDeeplinkDialog(title: String, type: String) {
        val dialogBuilder = AlertDialog.Builder(globalContext)
        dialogBuilder.setView(R.layout.deeplink_dialog)
        dialogBuilder.setCancelable(false)

        val dialog = dialogBuilder.create()
        dialog.show()

        // The title and buttons are looked up after show(), because the dialog's content views
        // exist only from then on.
        dialog.findViewById<TextView>(R.id.title).text = title

        dialog.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(nl.alverex.wemalibrary.R.id.view).setOnClickListener {

            // type must match "News" or "Activity" exactly. Any other value yields an empty Intent
            // with no target.
            val deeplink_intent = when (type) {
                "News" -> Intent(globalContext, DeeplinkActivityForNews::class.java)
                "Activity" -> Intent(globalContext, DeeplinkActivityForActivity::class.java)
                else -> Intent()
            }

            val pending_intent =
                PendingIntent.getActivity(globalContext, 0, deeplink_intent, PendingIntent.FLAG_UPDATE_CURRENT)

            try {
                // The flag is set before send(), so it stays set even when the send fails and the
                // snackbar shows.
                SharedPreferenceHelper.cameFromDeeplink = true
                dialog.dismiss()
                pending_intent.send()
            } catch (e: PendingIntent.CanceledException) {
                showSnackbar("Er is iets fout gegaan", INFO)
            }
        }
    }
}
