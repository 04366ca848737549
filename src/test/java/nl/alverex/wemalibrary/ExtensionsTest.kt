/*
 * Tests the top-level helpers on String, numbers, EditText, ImageView and the app context. These
 * cover date parsing and formatting, prices, initials, HTML, password hashing, field validators
 * with their error texts, snackbar colours, network state, image loading and permission checks.
 * Tests that need a window or views open the Dashboard first; the string and number helpers run
 * without one.
 */
package nl.alverex.wemalibrary

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import nl.lorrovan.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat

class ExtensionsTest : AppTest() {

    @Test
    fun datesAreReadAsDayMonthYearWithOrWithoutTime() {
        // Dates are read as dd-MM-yyyy with an optional leading HH:mm. A year-first string gives
        // an empty result instead of an exception. Month and day names come out in English in this
        // setup.
        assertEquals("5 March 2024", "05-03-2024".toReadableDate())
        assertEquals("5 March 2024", "19:30 05-03-2024".toReadableDate())
        assertEquals("", "2024-03-05".toReadableDate())
        assertEquals("5 March", "05-03-2024".toReadableDateWithoutYear())
        assertEquals("Tuesday 05 March 2024 \n19:30", "19:30 05-03-2024".toLongReadableDate())
        assertEquals("Tue 5 Mar 2024 - 19:30", "19:30 05-03-2024".toTicketDateFormat())
        assertEquals("03/2024", "05-03-2024".formatDate("MM/yyyy"))
        // With no pattern given, formatDate turns a year-first date into day-month-year order.
        assertEquals("05-03-2024", "2024-03-05".formatDate())
        assertEquals("19:30", "19:30 05-03-2024".getHours())
        assertEquals("March", "05-03-2024".getMonth())
        assertEquals("05", "19:30 05-03-2024".getDay())
        assertEquals("", "morgen".getMonth())
        // timeToDate expects the date before the time, the reverse of the order the other helpers
        // read.
        assertEquals(SimpleDateFormat("dd-MM-yyyy HH:mm").parse("05-03-2024 19:30"), "05-03-2024 19:30".timeToDate())
        assertEquals(SimpleDateFormat("dd-MM-yyyy").parse("05-03-2024"), "05-03-2024".toDate())
    }

    @Test
    fun textsPricesAndPasswords() {
        // A scheme is added only when the text has none, so a text that already has one is
        // returned unchanged.
        assertEquals("https://example.org", "example.org".toUrl())
        assertEquals("http://example.org", "http://example.org".toUrl())
        // Prices get a euro sign, a comma as decimal separator and always two decimals. Whole
        // numbers become ,00.
        assertEquals("\u20ac2,50", 2.5.toPrice())
        assertEquals("\u20ac0,30", (0.10 + 0.20).toPrice())
        assertEquals("\u20ac2,35", "2.341".toPrice())
        assertEquals("\u20ac7,00", 7.toPrice())
        // Text that is not a number gives an empty price rather than an exception.
        assertEquals("", "gratis".toPrice())
        // Initials take the first letter of the first and the last word, in upper case. A single
        // word gives one letter.
        assertEquals("JD", "jan van dijk".getInitials())
        assertEquals("O", "oosterveld".getInitials())
        assertEquals("Vet en gewoon", "<p><b>Vet</b> en gewoon</p>".fromHtml().toString())
        assertEquals("ab", "a".append("b"))
        // The hash always has length 128 and is the same for the same input, so two hashes of one
        // password can be compared.
        assertEquals(128, "welkom01".encryptPassword().length)
        assertEquals("welkom01".encryptPassword(), "welkom01".encryptPassword())
        // Both build flags read false in this test setup.
        assertFalse(developmentVersion())
        assertFalse(betaVersion())
    }

    @Test
    fun validatorsSetTheirErrorTexts() {
        openDashboard()
        val field = EditText(host.top)
        field.setText("jan@oosterveld.example")
        // Each validator returns false when the check fails and puts its own message in the
        // field's error text.
        assertTrue(field.isValidEmail())
        field.setText("jan@")
        assertFalse(field.isValidEmail())
        assertEquals("E-mailadres niet correct", field.error)
        field.setText("0612345678")
        assertTrue(field.isValidPhone())
        field.setText("bel me")
        assertFalse(field.isValidPhone())
        assertEquals("Telefoon nummer niet correct", field.error)
        field.setText(" ")
        // A lone space counts as empty, so the check does not treat whitespace as filled in.
        assertFalse(field.isNotEmpty())
        assertEquals("Zorg dat u dit veld heeft ingevuld", field.error)
        var typed = ""
        // The listener gets the whole new text after each change, not just the typed part.
        field.afterTextChanged { typed = it }
        field.setText("Oosterveld")
        assertEquals("Oosterveld", typed)
    }

    @Test
    fun snackbarsAreColouredByType() {
        openDashboard()
        // Each type has its own background colour: success is green, info orange and error red.
        // The text is always white.
        for ((type, colour) in listOf(SUCCESS to "#009900", INFO to "#ff9900", ERROR to "#ff0000")) {
            showSnackbar("Bericht $type", type)
            host.settle()
            val text = host.top.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            assertEquals(Color.WHITE, text.currentTextColor)
            // The colour is found on the first ancestor of the text view that has a plain colour
            // background, found by walking up the parents.
            val bar = generateSequence(text as View) { it.parent as? View }.first { it.background is ColorDrawable }
            assertEquals(Color.parseColor(colour), (bar.background as ColorDrawable).color)
        }
    }

    @Test
    fun networkImagesAndPermissions() {
        openDashboard()
        assertTrue(isNetworkAvailable)
        val connectivity = host.top.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network turns isNetworkAvailable false, which shows it is read
        // afresh on each access.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(isNetworkAvailable)

        // Each view gets a fixed 64 by 64 size to load into. Loading is asynchronous, so every
        // image is waited for.
        val image = ImageView(host.top).apply { layoutParams = ViewGroup.LayoutParams(64, 64) }
        image.loadImage(nl.lorrovan.R.drawable.app_icon)
        host.waitFor("the image") { image.drawable != null }
        val rounded = ImageView(host.top).apply { layoutParams = ViewGroup.LayoutParams(64, 64) }
        assertNull(rounded.drawable)
        rounded.loadRoundedImage(nl.lorrovan.R.drawable.launch)
        host.waitFor("the rounded image") { rounded.drawable != null }
        assertNotNull(rounded.drawable)

        var granted: Boolean? = null
        shadowOf(host.top.application).grantPermissions(Manifest.permission.READ_CALENDAR)
        checkPersmissions(listOf(Manifest.permission.READ_CALENDAR)) { granted = it }
        host.waitFor("the permission check") { granted != null }
        assertEquals(true, granted)
    }
}
