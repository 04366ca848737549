/*
 * Tests the behaviour shared by ApplicationActivity screens through DeeplinkActivityForNews, which
 * Robolectric builds and brings to the resumed state. It covers the toolbar and its home button,
 * the fade tied to scrolling, the permission callback, the typed SharedPreferenceHelper store and
 * the accepted-conditions list, and DefaultStringAdapter. Each test makes its own activity with
 * screen(), and no test opens the Dashboard first, so stored preferences start empty.
 */
package nl.alverex.wemalibrary

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.lorrovan.AppTest
import nl.lorrovan.controller.DeeplinkActivityForNews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class ApplicationActivityTest : AppTest() {

    private fun screen(): ApplicationActivity = Robolectric.buildActivity(DeeplinkActivityForNews::class.java).setup().get()

    @Test
    fun toolbarBackButtonAndHomeCloses() {
        val activity = screen()
        assertTrue(activity.customToolbar != null && activity.supportActionBar != null)
        assertTrue(activity.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
        // An item the activity does not handle returns false and leaves the activity open; only
        // home finishes it.
        assertFalse(activity.onOptionsItemSelected(RoboMenuItem(android.R.id.edit)))
        assertFalse(activity.isFinishing)
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun alphaGoesFromZeroToOneOverTheScrollRange() {
        val activity = screen()
        val scroll = NestedScrollView(activity)
        // The child is 1000 tall inside an 800 viewport, so the scroll range is 200. Alpha follows
        // offset divided by range: at 50 it is 50 / 200 = 0.25, and at 200 it reaches 1.
        scroll.addView(View(activity).apply { minimumHeight = 1000 })
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 300, 800)
        val faded = View(activity)
        activity.setupAlphaEffectOnView(scroll, faded)
        scroll.scrollTo(0, 50)
        assertEquals(0.25f, faded.alpha, 0.001f)
        scroll.scrollTo(0, 200)
        assertEquals(1f, faded.alpha, 0.001f)
    }

    @Test
    fun permissionsAreReportedToTheCaller() {
        val activity = screen()
        // The permission is granted in the shadow application first, so the check reports it as
        // granted. The result arrives through the callback, possibly later, which is why the test
        // waits for it.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_CALENDAR)
        var granted: Boolean? = null
        activity.checkPersmissions(listOf(Manifest.permission.WRITE_CALENDAR)) { granted = it }
        host.waitFor("the permission check") { granted != null }
        assertEquals(true, granted)
    }

    @Test
    fun preferencesKeepTypedValuesAndAcceptedConditions() {
        val activity = screen()
        SharedPreferenceHelper.savePreferenceInteger("count", 3)
        SharedPreferenceHelper.savePreferenceBoolean("on", true)
        SharedPreferenceHelper.savePreferenceString(activity, "name", "Oosterveld")
        assertEquals(3, SharedPreferenceHelper.getPreferenceInteger("count", 0))
        assertTrue(SharedPreferenceHelper.getPreferenceBoolean("on", false))
        assertEquals("Oosterveld", SharedPreferenceHelper.getPreferenceString("name", ""))
        assertEquals("leeg", SharedPreferenceHelper.getPreferenceString(activity, "other", "leeg"))
        // Nothing has been accepted on a fresh install. Each accepted id is then kept alongside
        // the ones stored before it.
        assertFalse(SharedPreferenceHelper.hasChecked(AVG_1))
        SharedPreferenceHelper.checkConditions(AVG_1)
        SharedPreferenceHelper.checkConditions(AVG_2)
        assertTrue(SharedPreferenceHelper.hasChecked(AVG_1) && SharedPreferenceHelper.hasChecked(AVG_2))
        // Accepting "12" must not count as accepting "2", so stored ids have to match whole, not
        // as part of another id.
        SharedPreferenceHelper.checkConditions("12")
        assertFalse(SharedPreferenceHelper.hasChecked("2"))
    }

    @Test
    fun stringAdapterShowsHtmlRowsAndGivesTextAndIndex() {
        val activity = screen()
        val list = RecyclerView(activity)
        var clicked: Pair<String, Int>? = null
        list.layoutManager = LinearLayoutManager(activity)
        // Rows show their text as HTML, so the tags are left out of the shown text. A click
        // reports the row's text together with its position.
        list.adapter = DefaultStringAdapter(listOf("<b>Oosterveld</b>", "Westerbroek")) { text, index -> clicked = text to index }
        activity.setContentView(list)
        host.settle()
        assertEquals("Oosterveld", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.text_title).text.toString())
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Westerbroek" to 1, clicked)
    }
}
