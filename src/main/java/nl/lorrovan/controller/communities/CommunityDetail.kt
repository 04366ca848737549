/*
 * Shows one community's detail screen: a header image, a logo, the name, a general tab listing
 * dynamic content, a news tab listing news items, and a star that marks the community as an
 * interest. onViewCreated first resolves the community, then wires the toolbar, the star state,
 * the restored tab, the images, both lists and the listeners, in that order. The last selected tab
 * is kept in globalContext.currentTab, so the screen reopens on the news tab if that was the last
 * one shown. Tapping the star adds or removes the community id in the stored user's isMarked list,
 * saves the profile locally and then sends it with Api.updateUser.
 */
package nl.lorrovan.controller.communities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.google.android.material.tabs.TabLayout

import nl.lorrovan.R
import nl.lorrovan.api.Api
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.LocalSharedPreferenceHelper
import nl.lorrovan.helper.setToolbarAlphaListener
import nl.lorrovan.model.Community
import nl.alverex.api.Router
import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.ApplicationFragment
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.DynamicContentAdapter
import nl.alverex.wemalibrary.SUCCESS
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.openFullScreen
import nl.alverex.wemalibrary.openFullScreenDrawable
import nl.alverex.wemalibrary.showSnackbar

class CommunityDetail : ApplicationFragment() {

    /**
     * A caller can set this before the view is created, or it is taken from DataStorage in
     * onViewCreated. Every helper below reads it, so it must be set before any of them runs.
     */
    lateinit var community: Community

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The result of the super call is discarded; the returned view is a fresh inflation of
        // community_detail.
        super.onCreateView(inflater, container, savedInstanceState)

        return layoutInflater.inflate(R.layout.community_detail, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isInitialized check keeps a community that a caller set directly. Otherwise the
        // shared DataStorage slot is cast, and the cast throws if that slot holds anything other
        // than a Community.
        if (!::community.isInitialized)
            community = DataStorage.passedIntentData as Community

        // setupToolbar shows the unchecked star, so it runs before the marked check swaps the stars.
        setupToolbar()

        // Show the filled star when the user already marked this community
        if (LocalSharedPreferenceHelper.user!!.isMarked.firstOrNull { it == community._id } != null) {
            requireView().findViewById<View>(R.id.community_toolbar).findViewById<ImageView>(R.id.star_checked).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.community_toolbar).findViewById<ImageView>(R.id.star_unchecked).visibility = View.GONE
        }

        // Any non-zero value restores the news tab, and the tab listener only ever writes 0 or 1.
        // The tab listener is attached later, so select() here does not reach onTabSelected. That
        // is why the layouts are swapped and setupList is called directly.
        if (globalContext.currentTab != 0) {
            val tabbar = requireView().findViewById<TabLayout>(R.id.tabbar)
            val tab = tabbar.getTabAt(1)!!
            tab.select()
            requireView().findViewById<ConstraintLayout>(R.id.news_layout).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.general_layout).visibility = View.GONE
            setupList()
        }

        // Only the first media id is loaded into the header. The click handler passes the whole
        // list to the full-screen viewer, or the app icon when the list is empty.
        if (community.overview_image.stringarray.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.image).loadImage(Router.getMediaUrl(community.overview_image.stringarray[0]))
        }
        requireView().findViewById<ImageView>(R.id.image).setOnClickListener {
            if (community.overview_image.stringarray.isNotEmpty())
                requireView().findViewById<ImageView>(R.id.image).openFullScreen(community.overview_image.stringarray.toMutableList())
            else
                requireView().findViewById<ImageView>(R.id.image).openFullScreenDrawable(R.drawable.app_icon)
        }

        // The logo follows the same rule as the header: it loads the first id, and a click opens
        // all ids or the app icon.
        if (community.logo.stringarray.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.logo).loadImage(Router.getMediaUrl(community.logo.stringarray[0]))
        }

        requireView().findViewById<ImageView>(R.id.logo).setOnClickListener {
            if (community.logo.stringarray.isNotEmpty())
                requireView().findViewById<ImageView>(R.id.logo).openFullScreen(community.logo.stringarray.toMutableList())
            else
                requireView().findViewById<ImageView>(R.id.logo).openFullScreenDrawable(R.drawable.app_icon)
        }

        requireView().findViewById<TextView>(R.id.name).text = community.name.string

        // The general list is filled whichever tab is showing, because the news branch above only
        // fills the news list.
        setDynamicData()

        setupToolbarStarListener()

        tabBarListener()

        // Scrolling the content changes the alpha of the toolbar background view through
        // setToolbarAlphaListener.
        val scrollView = requireView().findViewById<ObservableScrollView>(R.id.scroll)
        val toolbarView = requireView().findViewById<View>(R.id.toolbar_background)
        scrollView.setToolbarAlphaListener(toolbarView)
    }

    /**
     * This also runs on each selection of tab 0, and each run builds a new adapter over the
     * dynamic content.
     */
    private fun setDynamicData() {
        setupDynamicContentList(community.dynamic_content.content)
    }

    private fun tabBarListener() {
        requireView().findViewById<TabLayout>(R.id.tabbar).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Each selection records its position in globalContext.currentTab, swaps the two
            // layouts and rebuilds that tab's list. Reselecting a tab does nothing.
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        globalContext.currentTab = 0
                        requireView().findViewById<ConstraintLayout>(R.id.general_layout).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.news_layout).visibility = View.GONE
                        setDynamicData()
                    }
                    1 -> {
                        globalContext.currentTab = 1
                        requireView().findViewById<ConstraintLayout>(R.id.news_layout).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.general_layout).visibility = View.GONE
                        setupList()
                    }
                }
            }

        })
    }

    /**
     * This builds a vertical list over a copy of community.news. The placeholder is made visible
     * when that copy is empty, and the adapter is assigned in both cases.
     */
    private fun setupList() {
        requireView().findViewById<RecyclerView>(R.id.community_detail_news_list).apply {
                layoutManager = LinearLayoutManager(globalContext,
                        LinearLayoutManager.VERTICAL, false)
            if (community.news.toMutableList().isEmpty())
                requireView().findViewById<TextView>(R.id.news_placeholder).visibility = View.VISIBLE
                adapter = CommunityDetailAdapter(community.news.toMutableList())
        }
    }

    /**
     * The empty check reads community.dynamic_content.content, which is the same list that
     * setDynamicData passes in as content.
     */
    private fun setupDynamicContentList(content: List<DefaultData>) {
        requireView().findViewById<RecyclerView>(R.id.general_list).apply {
            layoutManager = LinearLayoutManager(globalContext,
                    LinearLayoutManager.VERTICAL, false)
            if (community.dynamic_content.content.isEmpty()){
                requireView().findViewById<TextView>(R.id.general_placeholder).visibility = View.VISIBLE
            }
            adapter = DynamicContentAdapter(content)
        }
    }

    /**
     * The one-argument setupToolbar inside apply does not recurse into this method; it receives
     * the fragment's toolbar view. The non-null assertion on supportActionBar requires the host to
     * be an ApplicationActivity with an action bar, and the code throws otherwise.
     */
    private fun setupToolbar() {
        globalContext.apply {
            setupToolbar(requireView().findViewById(R.id.community_toolbar))
           requireView().findViewById<View>(R.id.community_toolbar).findViewById<ImageView>(R.id.star_unchecked).visibility = View.VISIBLE
            showBackButton()
            (activity as ApplicationActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * In both handlers, the star swap and the local save happen before the network call. The
     * progress dialog is hidden, and the snackbar shown, only inside the updateUser callback.
     */
    private fun setupToolbarStarListener() {
        requireView().findViewById<View>(R.id.community_toolbar).findViewById<ImageView>(R.id.star_unchecked).setOnClickListener {
            requireView().findViewById<View>(R.id.community_toolbar).findViewById<ImageView>(R.id.star_unchecked).visibility = View.GONE
            requireView().findViewById<View>(R.id.community_toolbar).findViewById<ImageView>(R.id.star_checked).visibility = View.VISIBLE
            val user = LocalSharedPreferenceHelper.user!!
            // isMarked is a list and remove below takes out only one occurrence, so the id is added
            // only once.
            if (!user.isMarked.contains(community._id)) user.isMarked.add(community._id)
            LocalSharedPreferenceHelper.saveProfile(user)

            DialogHelper.showProgressDialog()
            Api.updateUser {
                DialogHelper.hideProgressDialog()
                showSnackbar(community.name.string + " succesvol toegevoegd aan lijst van interesses!", SUCCESS)
            }
        }
        requireView().findViewById<View>(R.id.community_toolbar).findViewById<ImageView>(R.id.star_checked).setOnClickListener {
            requireView().findViewById<View>(R.id.community_toolbar).findViewById<ImageView>(R.id.star_checked).visibility = View.GONE
            requireView().findViewById<View>(R.id.community_toolbar).findViewById<ImageView>(R.id.star_unchecked).visibility = View.VISIBLE
            val user = LocalSharedPreferenceHelper.user!!
            // If the id is not in the list, remove leaves the list unchanged, but the profile is
            // still saved and sent.
            user.isMarked.remove(community._id)
            LocalSharedPreferenceHelper.saveProfile(user)

            DialogHelper.showProgressDialog()
            Api.updateUser {
                DialogHelper.hideProgressDialog()
                showSnackbar(community.name.string + " succesvol verwijderd van lijst van interesses!", SUCCESS)
            }
        }
    }

}
