package nl.lorrovan.controller

import android.content.Intent
import android.view.View
import nl.lorrovan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashscreenTest {
    @Test
    fun launcherShowsSplashscreen() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("nl.lorrovan", Splashscreen::class.java.name)
        val activity = Robolectric.buildActivity(Splashscreen::class.java, intent).setup().get()
        assertNotNull(activity.findViewById<View>(R.id.update_btn))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.update_layout).visibility)
    }
}
