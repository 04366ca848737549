/*
 * Tests DialogHelper's dialogs on the Dashboard and reads them back through Robolectric's record
 * of the latest dialog. It covers the update prompt, choice lists with and without a search bar,
 * yes/no and phone prompts, the progress dialog, and the date and time pickers. press clicks an
 * alert button and then settles, so anything the button starts has run before the next assert.
 */
package nl.alverex.wemalibrary

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import nl.lorrovan.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

class DialogHelperTest : AppTest() {

    private val villages = listOf("Oosterveld", "Westerbroek", "Noordveld")

    /**
     * The newest dialog shown in the process. Each step reads it right after the call that opened
     * it, so the order of calls matters.
     */
    private fun latest() = ShadowDialog.getLatestDialog()

    private fun press(button: Int) {
        (latest() as AlertDialog).getButton(button).performClick()
        host.settle()
    }

    @Test
    fun updateDialogOpensTheStore() {
        openDashboard()
        DialogHelper.showUpdateDialog()
        assertEquals("Er is een nieuwe versie van de app beschikbaar!", ShadowAlertDialog.getLatestAlertDialog().let { org.robolectric.Shadows.shadowOf(it).message.toString() })
        // The positive button starts a view intent for the app's store page, which the host
        // records as another app being launched.
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.example.app", host.otherApps.single().dataString)
    }

    @Test
    fun choiceDialogsHandTheChoiceToTheListenerOrTheField() {
        openDashboard()
        // An empty choice list shows no dialog at all, so nothing can be chosen from it.
        DialogHelper.showChoiceDialog(emptyList(), DialogInterface.OnClickListener { _, _ -> })
        assertTrue(host.dialogs().isEmpty())
        var chosen = -1
        DialogHelper.showChoiceDialog(villages, DialogInterface.OnClickListener { _, index -> chosen = index }, "Dorp")
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(1, chosen)
        val field = EditText(host.top)
        // When given an EditText instead of a listener, the dialog writes the text of the chosen
        // option into the field.
        DialogHelper.showChoiceDialog(villages, field)
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("Noordveld", field.text.toString())
    }

    @Test
    fun searchBarFiltersAndThePickGivesTheOptionsOwnIndex() {
        openDashboard()
        var picked: Pair<String, Int>? = null
        DialogHelper.showChoiceDialogWithSearchBar(villages) { item, index -> picked = item to index }
        val dialog = latest()
        val list = dialog.findViewById<RecyclerView>(R.id.list)
        assertEquals(3, list.adapter!!.itemCount)
        // Filtering ignores case: "VELD" keeps the two names that contain it and drops the third.
        dialog.findViewById<EditText>(R.id.search_bar).setText("VELD")
        assertEquals(2, list.adapter!!.itemCount)
        dialog.findViewById<EditText>(R.id.search_bar).setText("noord")
        // Row 0 of the filtered list is reported with index 2, its position in the full list. The
        // pick also closes the dialog.
        click(row(list, 0))
        assertEquals("Noordveld" to 2, picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun yesNoAndPhoneDialogsCallTheirListeners() {
        openDashboard()
        val pressed = mutableListOf<String>()
        // Only the listener of the pressed button runs. The list therefore records the positive
        // press on the first dialog and the negative press on the second.
        DialogHelper.showAlertDialog("Verwijderen?", DialogInterface.OnClickListener { _, _ -> pressed += "ja" }, null)
        assertEquals("Ja", (latest() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).text)
        press(DialogInterface.BUTTON_POSITIVE)
        DialogHelper.showPhoneDialog("Bellen?", DialogInterface.OnClickListener { _, _ -> pressed += "bel" }, DialogInterface.OnClickListener { _, _ -> pressed += "annuleren" })
        assertEquals("Bel nu", (latest() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).text)
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("ja", "annuleren"), pressed)
    }

    @Test
    fun progressDialogShowsAndHides() {
        openDashboard()
        DialogHelper.showProgressDialog()
        assertTrue(DialogHelper.progressDialog!!.isShowing)
        DialogHelper.hideProgressDialog()
        // The test settles before checking, so any queued hide has run.
        host.settle()
        assertFalse(DialogHelper.progressDialog!!.isShowing)
    }

    @Test
    fun pickersWriteTheirFormats() {
        openDashboard()
        val field = EditText(host.top)
        // Calendar months start at 0, so month 2 is written as 03. The field form pads day and
        // month to two digits, while the callback form below does not.
        DialogHelper.showDatePickerView(field)
        (latest() as DatePickerDialog).updateDate(2024, 2, 5)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("05-03-2024", field.text.toString())

        var date = ""
        DialogHelper.showDatePickerView(Calendar.getInstance()) { date = it }
        (latest() as DatePickerDialog).updateDate(2024, 2, 5)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("5-3-2024", date)

        DialogHelper.showTimePickerView(field)
        (latest() as TimePickerDialog).updateTime(9, 5)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("09:05", field.text.toString())

        // The date-time picker opens the time picker only after the date is confirmed. It then
        // writes the hour without padding, followed by the padded date.
        DialogHelper.showDateTimePickerView(field)
        (latest() as DatePickerDialog).updateDate(2024, 2, 5)
        press(DialogInterface.BUTTON_POSITIVE)
        (latest() as TimePickerDialog).updateTime(9, 5)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("9:05 5-3-2024", field.text.toString())
    }
}
