/*
 * Robolectric tests of the activity tab, reached through the bottom navigation. They cover the
 * list rows and pull to refresh, the detail opened by a tap, and the agenda button. That button
 * asks for calendar permission, then opens an edit intent for a new event, and reports an event
 * already in the calendar instead of opening another. openActivities is the shared entry that
 * opens the dashboard and settles on the tab. An existing event is inserted through the activity's
 * ContentResolver, so the app's lookup can find it.
 */
package nl.lorrovan.controller.activity

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.provider.CalendarContract
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import nl.lorrovan.AppTest
import nl.lorrovan.R
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat

class ActivityTest : AppTest() {

    /**
     * The list is returned only after host.settle(), so the tab's fragment and its rows exist.
     */
    private fun openActivities(): RecyclerView {
        openDashboard()
        find<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.activityScreen2
        host.settle()
        return find(R.id.activity_list)
    }

    @Test
    fun listShowsEachActivityAndRefreshesOnPull() {
        val list = openActivities()
        // Each row shows day, short month, full date and title; row 2 is Koorconcert on
        // 22-12-2026.
        assertEquals(listOf("14", "mrt", "14-03-2027", "Fietstocht"), texts(row(list, 0)))
        assertEquals(listOf("22", "dec", "22-12-2026", "Koorconcert"), texts(row(list, 2)))
        val swiper = find<SwipeRefreshLayout>(R.id.swiper)
        val calls = backend.calls.size
        // Cutting the stored list to one item shows that the refresh reloads from the backend:
        // after the pull, the first new call is getAllForApp and all three rows are back.
        DataStorage.activities = DataStorage.activities.take(1)
        pull(swiper)
        assertEquals("/api Activity getAllForApp", backend.calls[calls])
        assertEquals(3, list.adapter!!.itemCount)
        assertFalse(swiper.isRefreshing)
        // With the backend held back for a second, the block passed to pull switches to news, so
        // leaving the tab during a pending refresh must still land on the news screen.
        backend.delayMillis = 1000
        pull(swiper) { find<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.newsScreen2 }
        assertEquals(R.id.newsScreen2, navController!!.currentDestination!!.id)
    }

    @Test
    fun tapFetchesTheActivityAndShowsItsDetail() {
        click(row(openActivities(), 1))
        assertEquals(R.id.activityDetail, navController!!.currentDestination!!.id)
        assertEquals("Kerstmarkt", find<TextView>(R.id.activity_detail_title).text)
        // The month name is formatted in the default locale, so the expected text follows whatever
        // locale the test runs in.
        val month = SimpleDateFormat("MMMM").format(SimpleDateFormat("dd-MM-yyyy").parse("19-12-2026")!!)
        assertEquals("19 $month", find<TextView>(R.id.activity_detail_date).text)
        assertEquals(6, find<RecyclerView>(R.id.activity_detail_list).adapter!!.itemCount)
        // By the time the detail shows, getForApp is expected to have been called twice.
        assertEquals(2, backend.calls.count { it == "/api Activity getForApp" })
    }

    @Test
    fun agendaAsksPermissionThenOpensTheNewEventOrSaysItIsThere() {
        click(row(openActivities(), 0))
        val agenda = find<TextView>(R.id.subscribe_in_agenda)
        click(agenda)
        // The first tap, made without permission, only asks for both calendar permissions and
        // opens no edit intent.
        assertEquals(listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
            shadowOf(host.top).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(host.otherApps.none { it.action == Intent.ACTION_EDIT })
        shadowOf(host.top.application).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        click(agenda)
        val intent = host.otherApps.single { it.action == Intent.ACTION_EDIT }
        assertEquals(Intent.ACTION_EDIT, intent.action)
        assertEquals("Fietstocht", intent.getStringExtra(CalendarContract.Events.TITLE))
        // The intent's begin extra must equal 14-03-2027 10:00 in local time, to the millisecond.
        val begin = SimpleDateFormat("dd-MM-yyyy HH:mm").parse("14-03-2027 10:00")!!.time
        assertEquals(begin, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        // Inserting an event with the same title and start, ending one hour (3,600,000 ms) later,
        // makes the third tap find it, so it shows the snackbar and the edit intent count stays at
        // 1.
        host.top.contentResolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.TITLE, "Fietstocht")
            put(CalendarContract.Events.DTSTART, begin)
            put(CalendarContract.Events.DTEND, begin + 3600000)
        })
        click(agenda)
        assertEquals(1, host.otherApps.count { it.action == Intent.ACTION_EDIT })
        assertEquals("U heeft dit evenement al in uw agenda staan", snackbar())
    }
}
