/*
 * Robolectric tests of the start screen's branches. A newer store version stops at the update
 * button, while an equal or zero version goes on. A first launch stores the default village, a
 * known returning user reports usage, an unknown one is reset, a user without an id sees the push
 * settings, and intent extras lead to the deeplink screens. The backend setting play_store_version
 * is compared with the installed version shown as "Versie 1.0 (12)", and backend.calls and
 * backend.appUsage show how far the start went.
 */
package nl.lorrovan.controller

import android.content.Intent
import android.view.View
import android.widget.Switch
import com.google.firebase.messaging.FirebaseMessaging
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.lorrovan.AppTest
import nl.lorrovan.R
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.LocalSharedPreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SplashscreenTest : AppTest() {

    @Test
    fun newerStoreVersionShowsTheUpdateButtonAndGoesNoFurther() {
        // 13 is above the installed 12, so the splash stays and offers the update.
        backend.setting("play_store_version", 13)
        val splash = host.launch()
        assertTrue(splash is Splashscreen)
        assertEquals(View.VISIBLE, find<View>(R.id.update_layout).visibility)
        click(find(R.id.update_btn))
        // The button opens the store entry through the market scheme, and no /api call was made,
        // so loading never began.
        assertEquals("market://details?id=nl.alverex.wemalibrary", host.otherApps.single().dataString)
        assertTrue(backend.calls.none { it.startsWith("/api") })
    }

    @Test
    fun storeVersionZeroOrNotNewerGoesOn() {
        // Neither 0 nor 12 is above the installed 12, so both rounds reach the Dashboard.
        for (version in listOf(0, 12)) {
            // Clearing prefs before each round makes every launch a fresh first launch, so the
            // second round does not inherit the first's user.
            prefs.edit().clear().commit()
            backend.setting("play_store_version", version)
            assertTrue(host.launch() is Dashboard)
        }
    }

    @Test
    fun firstLaunchStoresTheDefaultVillageAndOpensTheDashboardWithItsNews() {
        val dashboard = host.launch()
        assertTrue(dashboard is Dashboard)
        // The stored user takes the default village, and the dashboard lists the news loaded for
        // it.
        assertEquals(VILLAGE, LocalSharedPreferenceHelper.user!!.village_id)
        assertEquals(listOf(NEWS_1, NEWS_2, NEWS_3), DataStorage.news.map { it._id })
        assertTrue(texts().containsAll(listOf("Weekmarkt weer open", "Nieuw schoolplein")))
    }

    @Test
    fun returningKnownUserReportsUsage() {
        storeUser(SEED_USER)
        assertTrue(host.launch() is Dashboard)
        // A known stored user is reported to app usage exactly once.
        assertEquals(listOf(SEED_USER), backend.appUsage)
    }

    @Test
    fun returningUnknownUserIsReset() {
        // Subscribing first lets the reset show up as an unsubscription.
        FirebaseMessaging.getInstance().subscribeToTopic("all")
        storeUser("6500000000000000000000ff", organisation = FOOTBALL)
        // With activity starts off, the splash can be seen finishing and the reset state read
        // before the Dashboard takes over; turning starts back on and settling then brings it up.
        host.startActivities = false
        assertTrue(host.launch().isFinishing)
        val user = LocalSharedPreferenceHelper.user!!
        assertEquals("", user._id)
        assertEquals("", user.organisation_id)
        assertFalse(user.hasSeenSettingsScreen)
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("all"))
        // A reset user is not reported as usage.
        assertTrue(backend.appUsage.isEmpty())
        host.startActivities = true
        host.settle()
        assertTrue(host.top is Dashboard)
    }

    @Test
    fun userWithoutIdChoosesPushSettingsAndIsRegistered() {
        // An empty id with the settings screen unseen makes the splash show the push settings
        // dialog instead of moving on.
        storeUser("", seen = false)
        val splash = host.launch()
        assertTrue(splash is Splashscreen)
        val dialog = host.dialogs().single()
        // The dialog's last text is the version line, the same installed 12 that the store checks
        // compare with.
        assertEquals("Versie 1.0 (12)", texts(dialog.window!!.decorView).last())
        // News and community are switched on and activity is left off, which gives news push true
        // and activity push false on the registered user.
        click(dialog.findViewById<Switch>(R.id.news_switch))
        click(dialog.findViewById<Switch>(R.id.community_switch))
        click(dialog.findViewById(R.id.close_button))
        assertTrue(host.top is Dashboard)
        val user = LocalSharedPreferenceHelper.user!!
        val registered = backend.user(user._id)!!
        assertTrue(registered["receives_village_news_push"].asBoolean)
        assertFalse(registered["receives_village_activity_push"].asBoolean)
        assertTrue(user.hasSeenSettingsScreen)
        assertEquals(user._id, backend.pushProfiles.values.single()["user_id"].asString)
        // Usage is reported once, with the id created at registration.
        assertEquals(listOf(user._id), backend.appUsage)
    }

    @Test
    fun deeplinkExtrasPreloadTheItemThenOpenItsScreen() {
        storeUser()
        // Both AVG entries are stored, unlike DashboardTest's consent test, where AVG_1 alone
        // brings up the condition dialog.
        prefs.edit().putString("AVG", "$AVG_1 , $AVG_2 , ").commit()
        // The type extra picks the deeplink screen and the id extra picks the item, whose title is
        // already filled in when the screen shows.
        host.launch(Intent().putExtra("type", "news_article").putExtra("id", NEWS_2))
        val deeplink = host.top
        assertTrue(deeplink is DeeplinkActivityForNews)
        assertEquals("Nieuw schoolplein", find<android.widget.TextView>(R.id.news_detail_title).text)
        // cameFromDeeplink is set while the deeplink screen is up and cleared once back returns to
        // the Dashboard.
        assertTrue(SharedPreferenceHelper.cameFromDeeplink)
        deeplink.onBackPressed()
        host.settle()
        assertTrue(host.top is Dashboard)
        assertFalse(SharedPreferenceHelper.cameFromDeeplink)

        host.launch(Intent().putExtra("type", "activity").putExtra("id", ACTIVITY_2))
        assertTrue(host.top is DeeplinkActivityForActivity)
        assertEquals("Kerstmarkt", find<android.widget.TextView>(R.id.activity_detail_title).text)
        // Only the day is compared, because the month is written out in words, as ActivityTest's
        // detail check shows.
        assertTrue(find<android.widget.TextView>(R.id.activity_detail_date).text.startsWith("19 "))
    }
}
