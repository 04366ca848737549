/*
 * Holds UI helpers: a scroll listener that fades a toolbar background in and out, and a settings
 * dialog whose three switches write notification choices straight to LocalSharedPreferenceHelper.
 * When the dialog is dismissed it sends those choices to Api. A stored user with a non-empty id is
 * updated; otherwise a new user is registered and the returned id is saved to the profile. Either
 * way, the caller's handler runs once that request has finished.
 */
package nl.lorrovan.helper

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.navigation.NavController
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import nl.lorrovan.R
import nl.lorrovan.api.Api
import nl.alverex.wemalibrary.globalContext

/**
 * Shared and nullable; it stays null until some caller assigns it.
 */
var navController: NavController? = null

/**
 * A drag or first scroll makes the background fully opaque. On lift, a DOWN state fades it out and
 * an UP state fades it back in.
 */
fun ObservableScrollView.setToolbarAlphaListener(toolbar_background: View) {
    this.setScrollViewCallbacks(object : ObservableScrollViewCallbacks {
        override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
            if (dragging || firstScroll) {
                toolbar_background.animate().alpha(1f)
            }
        }

        override fun onDownMotionEvent() {
        }

        // A null state or any state other than DOWN or UP leaves the alpha where it is.
        override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) {
            if (scrollState == ScrollState.DOWN) {
                toolbar_background.animate().alpha(0f)
            } else if (scrollState == ScrollState.UP) {
                toolbar_background.animate().alpha(1f)
            }
        }
    })
}

fun showSettingsDialog(completionHandler: () -> Unit) {
    // completionHandler is not called when the dialog shows; it runs only after the dismiss-time
    // Api call returns.
    val dialog = Dialog(globalContext)
    dialog.setCancelable(true)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.push_dialog)
    val info: TextView = dialog.findViewById(R.id.app_information)
    info.text = "Versie 1.0 (12)"
    val close_button = dialog.findViewById<ImageView>(R.id.close_button)
    close_button.setOnClickListener({
        dialog.dismiss()
    })
    val news_switch: Switch = dialog.findViewById(R.id.news_switch)
    // Each toggle is written to preferences at once, so the values sent on dismiss are whatever
    // the switches last held.
    news_switch.setOnCheckedChangeListener { compoundButton, b ->
        LocalSharedPreferenceHelper.saveNewsSwitchState(news_switch.isChecked)
    }
    val activity_switch: Switch = dialog.findViewById(R.id.activity_switch)
    activity_switch.setOnCheckedChangeListener { compoundButton, b ->
        LocalSharedPreferenceHelper.saveActivitySwitchState(activity_switch.isChecked)
    }
    val community_switch: Switch = dialog.findViewById(R.id.community_switch)
    community_switch.setOnCheckedChangeListener { compoundButton, b ->
        LocalSharedPreferenceHelper.saveCommunitySwitchState(community_switch.isChecked)
    }
    // Listeners are attached first, so restoring a checked state fires them and rewrites the same
    // value.
    news_switch.isChecked = LocalSharedPreferenceHelper.news_state
    activity_switch.isChecked = LocalSharedPreferenceHelper.activity_state
    community_switch.isChecked = LocalSharedPreferenceHelper.community_state
    dialog.setOnDismissListener {
        // The existing-user path needs a non-empty _id; the other path fills _id from the
        // registration response.
        if (LocalSharedPreferenceHelper.user != null && LocalSharedPreferenceHelper.user!!._id != "") {
            Api.updateUser(completionHandler)
        } else {
            Api.registerUser(
                LocalSharedPreferenceHelper.user!!.village_id,
                LocalSharedPreferenceHelper.news_state,
                LocalSharedPreferenceHelper.activity_state,
                LocalSharedPreferenceHelper.community_state
            ) { user_id ->
                val user = LocalSharedPreferenceHelper.user!!
                user._id = user_id
                user.hasSeenSettingsScreen = true
                LocalSharedPreferenceHelper.saveProfile(user)
                completionHandler()
            }
        }
    }
    // These override the earlier setCancelable(true), so back presses and outside taps do nothing
    // and only the close button dismisses.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}
