/*
 * Robolectric tests of MyFirebaseMessagingService. A data message with an id and a type makes the
 * open dashboard show a dialog titled after that item. The dialog's view button opens the matching
 * deeplink screen and its cancel button closes it. push builds the service, delivers the message
 * and settles, and dialogWith asserts that a single dialog with the expected title is open.
 */
package nl.lorrovan.helper

import android.Manifest
import android.content.Intent
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.lorrovan.AppTest
import nl.lorrovan.R
import nl.lorrovan.controller.DeeplinkActivityForActivity
import nl.lorrovan.controller.DeeplinkActivityForNews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MyFirebaseMessagingServiceTest : AppTest() {

    private fun push(id: String, type: String) {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(linkedMapOf("id" to id, "type" to type)))
        // host.settle() lets the queued work after the message run before any dialog is looked
        // for.
        host.settle()
    }

    private fun dialogWith(title: String) = host.dialogs().single().also {
        assertEquals(title, it.findViewById<TextView>(R.id.title).text)
    }

    @Test
    fun newsMessageShowsADialogThatOpensTheArticleOrCloses() {
        openDashboard()
        push(NEWS_2, "news_article")
        // Cancel closes the dialog without opening anything.
        click(dialogWith("Nieuw schoolplein").findViewById(R.id.cancel))
        assertTrue(host.dialogs().isEmpty())
        push(NEWS_1, "news_article")
        click(dialogWith("Weekmarkt weer open").findViewById(R.id.view))
        assertTrue(host.top is DeeplinkActivityForNews)
        assertEquals("Weekmarkt weer open", find<TextView>(R.id.news_detail_title).text)
        host.top.onBackPressed()
        host.settle()
        // Back from the deeplink screen clears cameFromDeeplink.
        assertFalse(SharedPreferenceHelper.cameFromDeeplink)
    }

    @Test
    fun activityMessageOpensTheActivityWithItsDateAndAgendaButton() {
        openDashboard()
        push(ACTIVITY_1, "activity")
        click(dialogWith("Fietstocht").findViewById(R.id.view))
        assertTrue(host.top is DeeplinkActivityForActivity)
        assertTrue(find<TextView>(R.id.activity_detail_date).text.startsWith("14 "))
        click(find(R.id.subscribe_in_agenda))
        // Without calendar permission the agenda button opens no edit intent; after both
        // permissions are granted, it does.
        assertTrue(host.otherApps.none { it.action == Intent.ACTION_EDIT })
        shadowOf(host.top.application).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        click(find(R.id.subscribe_in_agenda))
        val intent = host.otherApps.single { it.action == Intent.ACTION_EDIT }
        // "title" is the value of CalendarContract.Events.TITLE.
        assertEquals("Fietstocht", intent.getStringExtra("title"))
    }
}
