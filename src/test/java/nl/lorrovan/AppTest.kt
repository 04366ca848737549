package nl.lorrovan

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.navController
import nl.lorrovan.model.Activity
import nl.lorrovan.model.News
import nl.lorrovan.model.User
import nl.lorrovan.stubs.AppHost
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Runs the app as a user does: started by AppHost from its manifest against the backend
 * replacement. Each test starts from a fresh install.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val backend get() = AppHost.backend
    val host = AppHost

    @Before
    fun freshInstall() {
        backend.reset()
        DataStorage.news = ArrayList()
        DataStorage.activities = ArrayList()
        DataStorage.communities = ArrayList()
        DataStorage.passedIntentData = null
        DataStorage.newsItem = News()
        DataStorage.activityItem = Activity()
        navController = null
    }

    @After
    fun closeApp() {
        host.close()
        // Restores the default in case a test turned off the starting of other activities.
        host.startActivities = true
    }

    val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("nl.lorrovan.preferences", Context.MODE_PRIVATE)

    /**
     * Stores a logged-in user in preferences before launch; the defaults give a returning user in
     * VILLAGE.
     */
    fun storeUser(id: String = SEED_USER, seen: Boolean = true, village: String = VILLAGE, marked: List<String> = emptyList(), organisation: String = "") {
        val user = User().apply { _id = id; village_id = village; hasSeenSettingsScreen = seen; isMarked = marked.toMutableList(); organisation_id = organisation }
        // commit writes synchronously, so the launched app already finds the user.
        prefs.edit().putString("logged_user", Gson().toJson(user)).commit()
    }

    /** A returning user who accepted the consent conditions and saw the push settings: the Dashboard with no dialogs. */
    fun openDashboard(): android.app.Activity {
        storeUser()
        // Marks both consent ids as accepted, in the " , "-separated form the key holds, with a
        // trailing separator.
        prefs.edit().putString("AVG", "$AVG_1 , $AVG_2 , ").commit()
        return host.launch()
    }

    fun click(view: View) {
        view.performClick()
        host.settle()
    }

    /**
     * Fails with the resource name, so a missing view is easy to trace.
     */
    fun <T : View> find(id: Int, root: View = host.top.window.decorView): T = root.findViewById<T>(id) ?: error("no view ${root.resources.getResourceEntryName(id)}")

    fun texts(view: View = host.top.window.decorView) = host.texts(view)

    fun row(list: RecyclerView, position: Int): View {
        // Scrolling first makes the list create the row's holder, which is null while the row is
        // off screen.
        list.scrollToPosition(position)
        host.settle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A pull on the list: the refresh listener runs as the swipe would start it; then, before the reply, what the user does next. */
    fun pull(swiper: SwipeRefreshLayout, beforeReply: () -> Unit = {}) {
        swiper.isRefreshing = true
        // Setting isRefreshing does not call the listener, so the test reads it by reflection and
        // calls it directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swiper) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        beforeReply()
        host.settle()
    }

    /** Binds the row at from, once its image has shown, again for the row at to, as a recycled row is: whether its image changes. */
    fun recycledRowChangesImage(list: RecyclerView, from: Int, to: Int, imageId: Int): Boolean {
        val image = find<ImageView>(imageId, row(list, from))
        host.waitFor("the row's image") { image.drawable != null }
        val shown = image.drawable
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(list.findViewHolderForAdapterPosition(from)!!, to)
        // A timeout after 5000 ms counts as no change instead of failing the test.
        return runCatching { host.waitFor("another image", 5000) { image.drawable != null && image.drawable !== shown } }.isSuccess
    }

    /**
     * Fails when no snackbar is showing.
     */
    fun snackbar(): String = (host.top.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) ?: error("no snackbar")).text.toString()

    fun visible(view: View) = view.visibility == View.VISIBLE

    fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }

    companion object {
        const val VILLAGE = "5fc8ea87bd3f0a18e12b7d08"
        const val OTHER_VILLAGE = "5fabe61c51c30933bf1683da"
        const val SEED_USER = "6500000000000000000000e1"
        const val AVG_1 = "6400000000000000000000d1"
        const val AVG_2 = "6400000000000000000000d2"
        const val NEWS_1 = "6100000000000000000000a1"
        const val NEWS_2 = "6100000000000000000000a2"
        const val NEWS_3 = "6100000000000000000000a3"
        const val ACTIVITY_1 = "6200000000000000000000b1"
        const val ACTIVITY_2 = "6200000000000000000000b2"
        const val ACTIVITY_3 = "6200000000000000000000b3"
        const val FOOTBALL = "6300000000000000000000c1"
        const val CHOIR = "6300000000000000000000c2"
    }
}
