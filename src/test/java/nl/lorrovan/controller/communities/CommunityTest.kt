/*
 * Robolectric tests of the community tab. They cover marking and unmarking interest with the star,
 * the empty state with pull to refresh, and the detail screen with its tabs, logo, star and news.
 * openCommunities stores a user with a chosen marked list and both consent entries, launches, and
 * moves to the tab. star finds the checked or unchecked star under a row or, by default, under the
 * detail toolbar. Interest is read back from LocalSharedPreferenceHelper.user.isMarked and from
 * backend calls, and each change is confirmed by a snackbar text.
 */
package nl.lorrovan.controller.communities

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import nl.alverex.controller.FullImageScreen
import nl.lorrovan.AppTest
import nl.lorrovan.R
import nl.lorrovan.helper.LocalSharedPreferenceHelper
import nl.lorrovan.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CommunityTest : AppTest() {

    /**
     * marked presets the user's interests, so the detail test starts with the star already
     * checked.
     */
    private fun openCommunities(user: String = SEED_USER, marked: List<String> = emptyList()): RecyclerView {
        storeUser(user, marked = marked)
        prefs.edit().putString("AVG", "$AVG_1 , $AVG_2 , ").commit()
        host.launch()
        find<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.communityScreen2
        host.settle()
        return find(R.id.community_list)
    }

    /**
     * The two star states are separate views that are shown or hidden; the default root is the
     * detail toolbar, so list rows must pass their own view.
     */
    private fun star(checked: Boolean, root: View = find(R.id.community_toolbar)) =
        find<View>(if (checked) R.id.star_checked else R.id.star_unchecked, root)

    @Test
    fun starMarksAndUnmarksInterestInTheProfile() {
        val row = row(openCommunities(), 0)
        assertEquals(listOf("Voetbalclub"), texts(row))
        // Clicking the unchecked star adds the community's id to isMarked and swaps which star
        // view shows.
        click(star(false, row))
        assertEquals(listOf(FOOTBALL), LocalSharedPreferenceHelper.user!!.isMarked)
        assertTrue(visible(star(true, row)) && !visible(star(false, row)))
        assertEquals("Voetbalclub succesvol toegevoegd aan lijst van interesses!", snackbar())
        // The second click removes the id again, leaving isMarked empty.
        click(star(true, row))
        assertTrue(LocalSharedPreferenceHelper.user!!.isMarked.isEmpty())
        assertEquals("Voetbalclub succesvol verwijderd van lijst van interesses!", snackbar())
    }

    @Test
    fun villageWithoutCommunitiesShowsThePlaceholder() {
        // For this user the community list comes back empty, so the placeholder shows.
        val list = openCommunities(user = "6500000000000000000000e2")
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(visible(find(R.id.placeholder)))
        val calls = backend.calls.size
        pull(find(R.id.swiper))
        assertEquals("/api Organisation getAllForApp", backend.calls[calls])
        assertFalse(find<SwipeRefreshLayout>(R.id.swiper).isRefreshing)
        // As in ActivityTest, a one-second backend delay covers leaving the tab while the refresh
        // is still pending.
        backend.delayMillis = 1000
        pull(find(R.id.swiper)) { find<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.newsScreen2 }
        assertEquals(R.id.newsScreen2, navController!!.currentDestination!!.id)
    }

    @Test
    fun detailShowsTabsStarAndTheCommunitysNews() {
        // With FOOTBALL marked beforehand, the detail opens with the checked star showing.
        click(row(openCommunities(marked = listOf(FOOTBALL)), 0))
        assertEquals(R.id.communityDetail, navController!!.currentDestination!!.id)
        assertEquals("Voetbalclub", find<TextView>(R.id.name).text)
        assertTrue(visible(star(true)) && !visible(star(false)))
        assertEquals(2, find<RecyclerView>(R.id.general_list).adapter!!.itemCount)
        // Tapping the logo opens a FullImageScreen dialog, which is dismissed before the test goes
        // on.
        click(find(R.id.logo))
        assertTrue(host.dialogs().single() is FullImageScreen)
        host.dialogs().single().dismiss()

        // Unchecking on the detail screen also sends a User update to the backend.
        click(star(true))
        assertTrue(visible(star(false)))
        assertTrue(backend.calls.contains("/api User update"))
        assertEquals("Voetbalclub succesvol verwijderd van lijst van interesses!", snackbar())

        // Tab 1 shows the news layout and hides the general one, and host.settle() runs before the
        // visibility is read.
        find<TabLayout>(R.id.tabbar).getTabAt(1)!!.select()
        host.settle()
        assertTrue(visible(find(R.id.news_layout)) && !visible(find(R.id.general_layout)))
        click(row(find(R.id.community_detail_news_list), 0))
        assertEquals("Voetbalclub zoekt trainers", find<TextView>(R.id.news_detail_title).text)
        // Back from the article returns to the community detail with the news tab still chosen.
        host.top.onBackPressed()
        host.settle()
        assertEquals(R.id.communityDetail, navController!!.currentDestination!!.id)
        assertTrue(visible(find(R.id.news_layout)))
        assertTrue(recycledRowChangesImage(find(R.id.community_detail_news_list), 1, 0, R.id.news_image))
    }

    @Test
    fun communityWithoutContentOrNewsShowsPlaceholders() {
        // Row 1, Dorpskoor, has neither general content nor news, so each tab shows its own
        // placeholder.
        click(row(openCommunities(), 1))
        assertEquals("Dorpskoor", find<TextView>(R.id.name).text)
        assertTrue(visible(find(R.id.general_placeholder)))
        find<TabLayout>(R.id.tabbar).getTabAt(1)!!.select()
        host.settle()
        assertTrue(visible(find(R.id.news_placeholder)))
        find<TabLayout>(R.id.tabbar).getTabAt(0)!!.select()
        host.settle()
        assertFalse(visible(find(R.id.news_layout)))
    }
}
