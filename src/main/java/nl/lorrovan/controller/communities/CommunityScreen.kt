package nl.lorrovan.controller.communities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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

/**
 * In deze klasse is te zien hoe de API wordt aangeroepen
 */
class CommunityScreen : ApplicationFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return layoutInflater.inflate(R.layout.community_screen, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fetchData()

        // A pull-to-refresh always refetches, even when DataStorage already holds communities, and
        // the spinner is only stopped inside the callback, unless the screen was left before it.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swiper).setOnRefreshListener {
            Api.getAllCommunities(LocalSharedPreferenceHelper.user!!._id) {
                if (this.view == null) return@getAllCommunities
                setupList()
                this.view!!.findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing = false
            }
        }
    }

    /**
     * Haalt de communities op via de API als ze nog niet in de DataStorage staan,
     * anders wordt de lijst direct getoond.
     */
    private fun fetchData() {
        // Requires a logged-in user: user is force-unwrapped, so a null user throws before any
        // request is made.
        if (DataStorage.communities.isEmpty()) {
            DialogHelper.showProgressDialog()

            Api.getAllCommunities(LocalSharedPreferenceHelper.user!!._id) {
                DialogHelper.hideProgressDialog()
                if (this.view == null) return@getAllCommunities
                setupList()
            }
        } else {
            setupList()
        }

    }

    /**
     * Toont de communities in de lijst.
     */

     fun setupList() {
        this.view!!.findViewById<RecyclerView>(R.id.community_list).layoutManager =
            LinearLayoutManager(globalContext, LinearLayoutManager.VERTICAL, false)

        //Placeholder tonen als er geen communities zijn
        if (DataStorage.communities.isEmpty()) {
            this.view!!.findViewById<TextView>(R.id.placeholder).visibility = View.VISIBLE
        } else this.view!!.findViewById<TextView>(R.id.placeholder).visibility = View.GONE
        // A new adapter is built on every call, so a refresh replaces the whole list rather than
        // updating it.
        this.view!!.findViewById<RecyclerView>(R.id.community_list).adapter =
            CommunityAdapter(DataStorage.communities, this@CommunityScreen)
    }
}
