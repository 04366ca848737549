/*
 * Robolectric tests that launch the app through AppTest's host and check the dashboard. They cover
 * the consent dialog built from the condition list, the push settings dialog on a first visit,
 * bottom navigation with back, an offline first start, and the device profile calls of
 * DeviceProfileHelper. Each test seeds state through prefs or the stored user, drives views with
 * click and find, and lets queued work finish with host.settle(). It then reads the results from
 * the backend's recorded calls, users and push profiles, and from LocalSharedPreferenceHelper.
 */
package nl.lorrovan.controller

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import nl.alverex.wemalibrary.DeviceProfileHelper
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.lorrovan.AppTest
import nl.lorrovan.R
import nl.lorrovan.helper.LocalSharedPreferenceHelper
import nl.lorrovan.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DashboardTest : AppTest() {

    /**
     * Picks the first open dialog whose view tree holds the condition list, so other open dialogs
     * do not get in the way; Kotlin's first throws NoSuchElementException when no such dialog is
     * open.
     */
    private fun conditionDialog() = host.dialogs().first { it.findViewById<View>(R.id.condition_list) != null }

    @Test
    fun consentIsAcceptedOnlyWhenEveryConditionIsOn() {
        // With only AVG_1 stored, exactly one condition is listed, and after acceptance AVG_2 is
        // the one recorded as checked.
        prefs.edit().putString("AVG", "$AVG_1 , ").commit()
        host.launch()
        val dialog = conditionDialog()
        val conditions = children(dialog.findViewById<LinearLayout>(R.id.condition_list))
        assertEquals(listOf("Gebruiksvoorwaarden"), conditions.map { texts(it).first() })
        val item = conditions.single()
        // Expanding the row must reveal its description before any switch is touched.
        click(find(R.id.collapse_view, item))
        assertTrue(visible(find(R.id.condition_description, item)))
        // Sending with the switch still off must show the refusal toast and keep the dialog open;
        // only once the switch is on does the same button close it.
        click(find(R.id.send_condition_btn, dialog.window!!.decorView))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("U kunt geen gebruik maken"))
        assertTrue(dialog.isShowing)
        click(find<Switch>(R.id.condition_switch, item))
        click(find(R.id.send_condition_btn, dialog.window!!.decorView))
        assertFalse(dialog.isShowing)
        assertTrue(SharedPreferenceHelper.hasChecked(AVG_2))
    }

    @Test
    fun firstVisitShowsThePushSettingsAndRegistersOnClose() {
        // The settings dialog is picked out by its news switch, since the launch may open more
        // than one dialog.
        host.launch()
        val settings = host.dialogs().first { it.findViewById<View>(R.id.news_switch) != null }
        // The activity switch is turned on before closing, and the backend user's activity flag is
        // checked against it; closing is the step that saves the user and links the push profile
        // to its id.
        click(settings.findViewById<Switch>(R.id.activity_switch))
        click(settings.findViewById(R.id.close_button))
        val user = LocalSharedPreferenceHelper.user!!
        assertTrue(user.hasSeenSettingsScreen)
        assertTrue(backend.user(user._id)!!["receives_village_activity_push"].asBoolean)
        // single() also proves that exactly one push profile exists.
        assertEquals(user._id, backend.pushProfiles.values.single()["user_id"].asString)
    }

    @Test
    fun bottomNavigationSwitchesScreensAndBackPopsThem() {
        val dashboard = openDashboard()
        // openDashboard is expected to leave no dialog open, so the bottom navigation can be
        // reached.
        assertTrue(host.dialogs().isEmpty())
        val navigation = find<BottomNavigationView>(R.id.bottom_navigation)
        // Setting selectedItemId runs the same selection listener as a tap; host.settle() lets the
        // navigation finish before the destination is read.
        navigation.selectedItemId = R.id.activityScreen2
        host.settle()
        assertEquals(R.id.activityScreen2, navController!!.currentDestination!!.id)
        navigation.selectedItemId = R.id.communityScreen2
        host.settle()
        assertEquals(R.id.communityScreen2, navController!!.currentDestination!!.id)
        // After news, then activity, then community, back lands on news rather than activity, so
        // tab switches do not stack.
        dashboard.onBackPressed()
        host.settle()
        assertEquals(R.id.newsScreen2, navController!!.currentDestination!!.id)
        // Opening the dashboard also subscribes to the "all" topic and sends the token kept in the
        // firebase_instance_id preferences as the profile's push_token.
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("all"))
        val token = RuntimeEnvironment.getApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).getString("token", null)
        assertEquals(token, backend.pushProfiles.values.single()["push_token"].asString)
    }

    @Test
    fun firstStartOfflineGetsNoPushTokenAndStillOpens() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes ConnectivityManager report the device as offline before
        // launch.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertTrue(openDashboard() is Dashboard)
        // The profile is still created, but without a push_token field.
        assertFalse(backend.pushProfiles.values.single().has("push_token"))
    }

    @Test
    fun deviceProfileRegistersOnceAndTakesTokenUserAndWholeUpdates() {
        openDashboard()
        // The profile id saved by the registration that openDashboard triggered.
        val profileId = SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "")
        var done = 0
        // Calling registerDevice again must not post a second registerPushProfile, as the count
        // below checks.
        DeviceProfileHelper.registerDevice { done++ }
        DeviceProfileHelper.appendPushToken("token-2") { done++ }
        // Settling between calls lets each update finish before the next one starts.
        host.settle()
        DeviceProfileHelper.appendUserId(SEED_USER) { done++ }
        host.settle()
        assertEquals(1, backend.calls.count { it == "/push registerPushProfile" })
        // Only the one profile key exists, so the later token and user id were written into it
        // rather than into a new profile.
        assertEquals(setOf(profileId), backend.pushProfiles.keys)
        assertEquals("token-2", backend.pushProfiles[profileId]!!["push_token"].asString)
        assertEquals(SEED_USER, backend.pushProfiles[profileId]!!["user_id"].asString)
        DeviceProfileHelper.reset { done++ }
        host.settle()
        // reset must leave the same profile without a user id.
        assertNull(backend.pushProfiles[profileId]!!["user_id"])
        DeviceProfileHelper.updateWholeProfileToken(mapOf("user_id" to "u1", "language" to "nl")) { done++ }
        host.settle()
        assertEquals("nl", backend.pushProfiles[profileId]!!["language"].asString)
        // Five calls were given a counting callback but four runs are expected, so one of them
        // completes without invoking its callback.
        assertEquals(4, done)
    }
}
