/*
 * Shows a full-screen dialog listing each Avg with a collapsible description and a switch, and
 * lets the user go on only once every switch is on. The switch listeners keep a shared list of
 * accepted ids. The send button compares that list's size with the avgs count. If they match, it
 * stores each id through SharedPreferenceHelper.checkConditions, runs the callback and dismisses
 * the dialog.
 */
package nl.alverex.controller

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import nl.alverex.model.Avg
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext

object AvgHelper {
    fun showAvgDialog(avgs: List<Avg>, function: Runnable) {
        val dialog = Dialog(globalContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // Only touches outside the dialog are blocked from cancelling it; other ways of cancelling
        // are not turned off here.
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        val content = View.inflate(globalContext, R.layout.avg_dialog, null)
        val condition_list = content.findViewById<LinearLayout>(R.id.condition_list)
        // Shared by every switch listener and the send button; it holds ids, so each toggle adds
        // or removes one entry.
        val checked_avg_ids = mutableListOf<String>()
        for (avg in avgs) {
            val avg_view = View.inflate(globalContext, R.layout.avg_list_item, null)
            val item = avg_view.findViewById<TextView>(R.id.condition_title)
            item.text = avg.titleText
            val item2 = avg_view.findViewById<TextView>(R.id.condition_description)
            item2.text = Html.fromHtml(avg.condition)
            avg_view.findViewById<View>(R.id.collapse_view).visibility = View.VISIBLE
            // Toggles the description between VISIBLE and GONE, so its first state comes from the
            // avg_list_item layout.
            avg_view.findViewById<View>(R.id.collapse_view).setOnClickListener {
                if (avg_view.findViewById<TextView>(R.id.condition_description).visibility == View.VISIBLE) {
                    avg_view.findViewById<TextView>(R.id.condition_description).visibility = View.GONE
                } else {
                    avg_view.findViewById<TextView>(R.id.condition_description).visibility = View.VISIBLE
                }
            }
            val condition_switch = avg_view.findViewById<Switch>(R.id.condition_switch)
            condition_switch.setOnCheckedChangeListener { compoundButton, checked ->
                if (checked) {
                    checked_avg_ids.add(avg.id)
                } else {
                    // Unchecking removes one occurrence; a switch alternates between checked and
                    // unchecked, so an id is normally listed at most once.
                    if (checked_avg_ids.contains(avg.id)) {
                        checked_avg_ids.remove(avg.id)
                    }
                }
            }
            condition_list.addView(avg_view)
        }
        val button = content.findViewById<View>(R.id.send_condition_btn)
        button.setOnClickListener {
            // Every condition has to be accepted before the app can be used
            if (checked_avg_ids.size == avgs.size) {
                for (id in checked_avg_ids) {
                    SharedPreferenceHelper.checkConditions(id)
                }
                // Conditions are stored before the callback runs, so code it starts can already
                // read them.
                function.run()
                dialog.dismiss()
            } else {
                Toast.makeText(
                    globalContext,
                    "U kunt geen gebruik maken van deze app als u de akkoordverklaring niet heeft ingevuld.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        dialog.setContentView(content)
        dialog.show()
    }
}
