/*
 * Shows a list of news items in a fragment. When the view is created, it checks the shared
 * deeplink flags and may launch one of two deeplink activities through a PendingIntent. It then
 * fills a RecyclerView from DataStorage.news, calling the Api only when that cache is empty. The
 * adapter calls back into setData for each row, which binds the image, date and title and wires
 * taps to the detail screen and the settings dialog. DataStorage.news is shared state and is read
 * again by position on every click.
 */
package nl.lorrovan.controller.news

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.news_screen.*
import kotlinx.android.synthetic.main.news_screen_header.view.*
import nl.lorrovan.R
import nl.lorrovan.api.Api
import nl.lorrovan.controller.DeeplinkActivityForActivity
import nl.lorrovan.controller.DeeplinkActivityForNews
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.LocalSharedPreferenceHelper
import nl.lorrovan.helper.navController
import nl.lorrovan.helper.showSettingsDialog
import nl.lorrovan.model.PushState
import nl.alverex.api.Router
import nl.alverex.wemalibrary.ApplicationFragment
import nl.alverex.wemalibrary.DeviceProfileHelper
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.delayAnimation
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.showSnackbar

class NewsScreen : ApplicationFragment() {

    val push_state = PushState()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return layoutInflater.inflate(R.layout.news_screen, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Forward a pending deeplink to the matching detail screen
        if (SharedPreferenceHelper.cameFromDeeplink && SharedPreferenceHelper.isNewsArticle) {
            val deeplink_intent = Intent(globalContext, DeeplinkActivityForNews::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
            // replaces its extras with this intent's. send() then starts the activity from the
            // global context.
            val pending_intent = PendingIntent.getActivity(globalContext, 0, deeplink_intent, PendingIntent.FLAG_UPDATE_CURRENT)

            try {
                pending_intent.send()
            } catch (e: PendingIntent.CanceledException) {
                // A cancelled PendingIntent only shows a snackbar, and the list below is still
                // loaded.
                showSnackbar("Er is iets fout gegaan", INFO)
            }
        }

        // This is the complement of the first check, so when cameFromDeeplink is set exactly one
        // of the two branches fires.
        if (SharedPreferenceHelper.cameFromDeeplink && !SharedPreferenceHelper.isNewsArticle) {
            val deeplink_intent = Intent(globalContext, DeeplinkActivityForActivity::class.java)
            val pending_intent = PendingIntent.getActivity(globalContext, 0, deeplink_intent, PendingIntent.FLAG_UPDATE_CURRENT)

            try {
                pending_intent.send()
            } catch (e: PendingIntent.CanceledException) {
                showSnackbar("Er is iets fout gegaan", INFO)
            }
        }

        // Runs whether or not a deeplink was sent, so the list is built even while a detail
        // activity is being launched.
        fetchData()
    }

    private fun fetchData() {
        // An empty cache, including a feed with no items, triggers a new request each time the
        // view is created.
        if (DataStorage.news.isEmpty()) {
            DialogHelper.showProgressDialog()
            // user!! throws if no user is stored, and village_id scopes the request.
            Api.getAllNews(LocalSharedPreferenceHelper.user!!.village_id) {
                DialogHelper.hideProgressDialog()
                // The callback can arrive after the view is destroyed. Without this check, the
                // news_list lookup in setupList would find no view.
                if (view == null) return@getAllNews
                setupList()
            }
        } else {
            setupList()
        }
    }

    private fun setupList() {
        news_list.layoutManager =
            LinearLayoutManager(globalContext, RecyclerView.VERTICAL, false)
        // The adapter receives the list held at this moment and this fragment, which it uses to
        // call setData per row.
        news_list.adapter = NewsAdapter(DataStorage.news, this)
    }

    /**
     * Reads DataStorage.news by position, not the adapter's own list, so both must refer to the
     * same items. For example, position 2 uses the first overview image of news[2], or the launch
     * drawable if it has none.
     */
    fun setData(position: Int, parent_view: ConstraintLayout) {
        if (DataStorage.news[position].overview_image.stringarray.isNotEmpty()) {
            val image_url =
                Router.getMediaUrl(DataStorage.news[position].overview_image.stringarray[0])
            parent_view.news_header_image.loadImage(image_url)
        } else {
            parent_view.news_header_image.loadImage(R.drawable.launch)
        }

        parent_view.publish_date.text = DataStorage.news[position].publication_date.display_value.toString()
        parent_view.title.text = DataStorage.news[position].title.string

        parent_view.news_header_image.setOnClickListener {
            // The click rereads news[position] at tap time and hands the item to the detail screen
            // through passedIntentData. If navController is null, nothing navigates.
            DataStorage.passedIntentData = DataStorage.news[position]
            navController?.navigate(R.id.newsDetail)
        }

        parent_view.settings.setOnClickListener {
            spinWheel(parent_view, parent_view.settings)

            // The 300 ms delay lets the wheel animation play before the dialog opens. Handler()
            // binds to the looper of the calling thread.
            Handler().postDelayed({
                showDialogAndAppendNewId(parent_view, parent_view.settings)
            }, 300)
        }
    }


    private fun showDialogAndAppendNewId(parent_view: ConstraintLayout, settings: View) {
        showSettingsDialog {
            // Once the settings dialog callback runs, the stored user's id is appended to the
            // device profile and the result is ignored. user!! throws if no user is stored.
            DeviceProfileHelper.appendUserId(LocalSharedPreferenceHelper.user!!._id) {
            }
        }
    }

    private fun spinWheel(parent_view: ConstraintLayout, settings: View) {
        parent_view.delayAnimation()
        settings.startAnimation(
            AnimationUtils.loadAnimation(
                globalContext,
                R.anim.wheel_turn
            )
        )
    }

}
