/*
 * Shows the village's activities in a vertical list, asking Api.getAllActivities for them only
 * when DataStorage.activities is empty and otherwise reusing what is there. Pull-to-refresh always
 * asks again. The first load and each refresh both end in setupList, which builds a fresh
 * ActivityAdapter over DataStorage.activities. Each reply is ignored if the view is gone by then.
 * A user must already be stored in LocalSharedPreferenceHelper, because its village_id is read
 * with !!.
 */
package nl.lorrovan.controller.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import nl.lorrovan.R
import nl.lorrovan.api.Api
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.LocalSharedPreferenceHelper
import nl.alverex.wemalibrary.ApplicationFragment
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.globalContext

class ActivityScreen : ApplicationFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return layoutInflater.inflate(R.layout.activity_screen, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fetchData()

        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swiper)
            .setOnRefreshListener {
                // A refresh skips the empty-list check and shows no progress dialog, because the
                // swipe spinner already signals loading.
                Api.getAllActivities(LocalSharedPreferenceHelper.user!!.village_id) {
                    // The screen may have been left before the reply came.
                    if (this.view == null) return@getAllActivities
                    setupList()

                    // The spinner stops only after the list is rebuilt; if the view is gone, the
                    // early return leaves no spinner to stop.
                    this.view!!.findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing = false
                }
            }
    }

    private fun fetchData() {
        // An empty list means nothing has been loaded yet; a village with no activities is
        // refetched on every visit.
        if (DataStorage.activities.isEmpty()) {
            DialogHelper.showProgressDialog()
            Api.getAllActivities(LocalSharedPreferenceHelper.user!!.village_id) {
                DialogHelper.hideProgressDialog()
                // The dialog is hidden before the view check, so it never stays up after the
                // screen has been left.
                if (view == null) return@getAllActivities
                setupList()
            }
        } else {
            setupList()
        }
    }

    private fun setupList() {
        // Runs on every load and refresh, replacing the layout manager and adapter rather than
        // updating the existing adapter.
        view!!.findViewById<RecyclerView>(R.id.activity_list).layoutManager = LinearLayoutManager(globalContext, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.activity_list).adapter = ActivityAdapter(DataStorage.activities)
    }

}
