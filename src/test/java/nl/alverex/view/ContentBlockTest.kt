/*
 * Checks the content block views on the blocks of the first news article, which are reached from
 * the Dashboard by tapping the first row's image. Rows 0 to 5 hold text, title, a single image,
 * several images, a link and a YouTube block, in that order. Each test clicks a block and then
 * reads what the app opened: a full-screen image dialog, an intent to another app, or a message.
 * The last test builds the two full-screen viewers directly.
 */
package nl.alverex.view

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.SliderLayout
import com.google.android.youtube.player.YouTubeStandalonePlayer
import nl.alverex.controller.FullDrawableImageScreen
import nl.alverex.controller.FullImageScreen
import nl.alverex.model.DefaultData
import nl.alverex.model.ExternalLink
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext
import nl.lorrovan.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ContentBlockTest : AppTest() {

    /** The blocks of the first article: text, title, one image, several images, link, YouTube. */
    private fun blocks(): RecyclerView {
        openDashboard()
        click(find(R.id.news_header_image, row(find(R.id.news_list), 0)))
        return find(R.id.news_detail_list)
    }

    /**
     * The full-screen viewer is the newest dialog the host has recorded. If the cast fails, the
     * click opened something else.
     */
    private fun fullScreen() = host.dialogs().last() as FullImageScreen

    @Test
    fun textTitleAndImagesShowAndOpenFullScreen() {
        val list = blocks()
        assertEquals(listOf("Op zaterdag is het weer zover."), texts(row(list, 0)))
        assertEquals(listOf("Programma"), texts(row(list, 1)))
        val single = row(list, 2)
        // A single image shows in its own view with the slider hidden. With several images it is
        // the other way round.
        assertFalse(visible(find<SliderLayout>(R.id.slider, single)))
        click(find(R.id.content_block_image, single))
        assertTrue(visible(fullScreen().findViewById(R.id.single_img)))
        fullScreen().dismiss()

        val several = row(list, 3)
        val slider = find<SliderLayout>(R.id.slider, several)
        assertTrue(visible(slider) && !visible(find(R.id.content_block_image, several)))
        // Next and previous only need to respond to a click here; which slide is shown is not
        // checked.
        click(find(R.id.next_btn, several))
        click(find(R.id.previous_btn, several))
        click(slider.getChildAt(0))
        assertTrue(visible(fullScreen().findViewById(R.id.single_img)))
    }

    @Test
    fun linkOpensACustomTabOrSaysItIsNotValid() {
        click(find(R.id.content_block_link, row(blocks(), 4)))
        assertEquals("https://www.example.org/markt", host.otherApps.single().dataString)
        val block = ContentBlockLink()
        // A link that is not a valid address opens nothing and shows a snackbar instead.
        block.setData(DefaultData("link", ExternalLink().apply { alias = "Kapot"; link = "geen adres" }))
        click(block.findViewById(R.id.content_block_link))
        assertEquals("Er is geen geldige link ingevoerd", snackbar())
    }

    @Test
    fun youtubeOpensThePlayerAppOrSaysItIsMissing() {
        val video = row(blocks(), 5)
        // With no app registered for the player intent, the first click shows a dialog saying the
        // YouTube app is missing.
        click(find(R.id.parent_view, video))
        assertTrue(texts(host.dialogs().last().window!!.decorView).first().startsWith("De YouTube-app ontbreekt"))
        host.dialogs().last().dismiss()
        val intent = YouTubeStandalonePlayer.createVideoIntent(globalContext, "YOUR_YOUTUBE_API_KEY", "dQw4w9WgXcQ", 0, true, false)
        // Registering an activity for exactly this player intent makes it resolvable, so the
        // second click launches it instead of the dialog.
        shadowOf(globalContext.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = YouTubeStandalonePlayer.YOUTUBE_PACKAGE; name = "Player" }
        })
        click(find(R.id.parent_view, video))
        // Only the launch aimed at the YouTube package is picked out, and it is compared by its
        // data.
        assertEquals(intent.data, host.otherApps.single { it.`package` == YouTubeStandalonePlayer.YOUTUBE_PACKAGE }.data)
    }

    @Test
    fun fullScreenViewerShowsOneImageOrASliderAndCloses() {
        openDashboard()
        val several = FullImageScreen(host.top, android.R.style.Theme_Black_NoTitleBar_Fullscreen, listOf("markt.png", "school.png"))
        several.show()
        assertTrue(visible(several.findViewById<View>(R.id.slider)))
        click(several.findViewById(R.id.close_btn))
        assertFalse(several.isShowing)
        val icon = FullDrawableImageScreen(host.top, android.R.style.Theme_Black_NoTitleBar_Fullscreen, nl.lorrovan.R.drawable.app_icon)
        icon.show()
        // The icon is loaded asynchronously, so the test waits for the drawable before pressing
        // close.
        host.waitFor("the icon") { icon.findViewById<ImageView>(R.id.single_img).drawable != null }
        click(icon.findViewById(R.id.close_btn))
        assertFalse(icon.isShowing)
    }
}
