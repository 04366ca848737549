/*
 * Robolectric tests of the news list and the news detail. The first article fills the header and
 * the rest become rows, and the settings wheel in the header opens the push settings. The detail
 * shows one image, a slider for several, or a drawable when there is none. openArticle opens the
 * dashboard and taps the header image for position 0, because the header has its own tap target,
 * or the whole row otherwise, then checks that the detail destination was reached.
 */
package nl.lorrovan.controller.news

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.SliderLayout
import nl.alverex.controller.FullDrawableImageScreen
import nl.alverex.controller.FullImageScreen
import nl.lorrovan.AppTest
import nl.lorrovan.R
import nl.lorrovan.helper.LocalSharedPreferenceHelper
import nl.lorrovan.helper.navController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NewsTest : AppTest() {

    private fun openArticle(position: Int) {
        openDashboard()
        val row = row(find(R.id.news_list), position)
        click(if (position == 0) find(R.id.news_header_image, row) else row)
        assertEquals(R.id.newsDetail, navController!!.currentDestination!!.id)
    }

    @Test
    fun headerShowsTheFirstArticleAndRowsTheOthers() {
        openDashboard()
        val list = find<RecyclerView>(R.id.news_list)
        // Three articles give one header and two rows, and the header carries the first article's
        // date and title.
        assertEquals(3, list.adapter!!.itemCount)
        val header = row(list, 0)
        assertEquals(listOf("10 december 2026", "Weekmarkt weer open"), texts(header))
        assertEquals(listOf("5 december 2026", "Voetbalclub zoekt trainers"), texts(row(list, 2)))
        click(row(list, 1))
        assertEquals("Nieuw schoolplein", find<TextView>(R.id.news_detail_title).text)
        host.top.onBackPressed()
        host.settle()
        assertTrue(recycledRowChangesImage(find(R.id.news_list), 1, 2, R.id.news_image))
    }

    @Test
    fun settingsWheelSpinsAndOpensThePushSettingsThatUpdateTheUser() {
        openDashboard()
        val header = row(find(R.id.news_list), 0)
        val wheel = find<View>(R.id.settings, header)
        // performClick is called directly and the animation checked before host.settle(), so the
        // spin is seen before the dialog opens.
        wheel.performClick()
        assertNotNull(wheel.animation)
        host.settle()
        val dialog = host.dialogs().single()
        click(dialog.findViewById(R.id.news_switch))
        click(dialog.findViewById(R.id.close_button))
        // Turning the news switch on and closing stores news_state locally and sends a User update
        // with news push on.
        assertTrue(LocalSharedPreferenceHelper.news_state)
        assertTrue(backend.user(SEED_USER)!!["receives_village_news_push"].asBoolean)
        assertTrue(backend.calls.contains("/api User update"))
    }

    @Test
    fun detailWithOneImageOpensItFullScreen() {
        openArticle(0)
        assertEquals("Weekmarkt weer open", find<TextView>(R.id.news_detail_title).text)
        assertEquals("10 december 2026", find<TextView>(R.id.publish_date).text)
        // With one image, tapping it opens a FullImageScreen that shows the single image and hides
        // the slider; its close button dismisses it.
        assertEquals(6, find<RecyclerView>(R.id.news_detail_list).adapter!!.itemCount)
        click(find(R.id.news_detail_image))
        val screen = host.dialogs().single() as FullImageScreen
        assertTrue(visible(screen.findViewById(R.id.single_img)))
        assertFalse(visible(screen.findViewById(R.id.slider)))
        click(screen.findViewById(R.id.close_btn))
        assertFalse(screen.isShowing)
    }

    @Test
    fun detailWithSeveralImagesUsesTheSliderAndNoneShowsTheAppIcon() {
        openArticle(1)
        // With several images, the slider is used and news_detail_image is INVISIBLE, so it still
        // takes up space.
        assertTrue(visible(find<SliderLayout>(R.id.news_slider)))
        assertEquals(View.INVISIBLE, find<View>(R.id.news_detail_image).visibility)
        host.top.onBackPressed()
        host.settle()
        // Row 2's article is the case without images, and tapping its detail image opens a
        // FullDrawableImageScreen.
        val row = row(find(R.id.news_list), 2)
        click(row)
        click(find(R.id.news_detail_image))
        assertTrue(host.dialogs().single() is FullDrawableImageScreen)
    }
}
