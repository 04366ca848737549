/*
 * Shows the details of the Activity stored in DataStorage.activityItem: images, date, title and a
 * list of dynamic content. The agenda button checks calendar permissions, turns the date and start
 * and end times into milliseconds, and searches calendar instances in that range for the title. If
 * one is found, a snackbar reports it; otherwise the calendar editor opens with the event filled
 * in. cameFromDeeplink is reset to false on back and on destroy.
 */
package nl.lorrovan.controller

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.CalendarContract
import android.text.format.DateUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.glide.slider.library.slidertypes.DefaultSliderView
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_detail.*
import nl.lorrovan.R
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.model.Activity
import nl.alverex.api.Router
import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DynamicContentAdapter
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.getMonth
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.openFullScreen
import nl.alverex.wemalibrary.openFullScreenDrawable
import nl.alverex.wemalibrary.showSnackbar

class DeeplinkActivityForActivity : ApplicationActivity() {

    /**
     * Request code passed to requestPermissions when calendar access is missing.
     */
    val callbackId = 42
    /**
     * Placeholder until onCreate replaces it with DataStorage.activityItem; the click handlers
     * read the replaced value.
     */
    var activity = Activity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        setupToolbar()

        this.activity = DataStorage.activityItem

        if (!this.activity.overview_image.stringarray.isEmpty()) {
            // One image is shown in the plain image view and opens full screen on click.
            if (this.activity.overview_image.stringarray.size == 1) {
                activity_detail_image.loadImage(Router.getMediaUrl(this.activity.overview_image.stringarray[0]))
                activity_detail_image.setOnClickListener { activity_detail_image.openFullScreen(mutableListOf(this.activity.overview_image.stringarray[0])) }
            } else if (this.activity.overview_image.stringarray.size > 1) {
                // INVISIBLE hides the single image view but keeps its layout space while the
                // slider shows every image.
                activity_detail_image.visibility = View.INVISIBLE
                activity_slider.visibility = View.VISIBLE
                activity_slider.pagerIndicator.setDefaultIndicatorColor(R.color.colorAccent, R.color.colorPrimary)
                for (image in this.activity.overview_image.stringarray){
                    val sliderView = DefaultSliderView(globalContext)
                    // Each slide's click handler opens only that slide's image.
                    sliderView.image(Router.getMediaUrl(image)).setOnSliderClickListener { activity_slider.openFullScreen(mutableListOf(image)) }
                    activity_slider.addSlider(sliderView)
                }
            } else {
                activity_detail_image.openFullScreenDrawable(R.drawable.app_icon)
            }
        }

        // The date line joins display_day with the month that getMonth derives from the date
        // string.
        activity_detail_date.text = "${this.activity.display_day} ${this.activity.date.string.getMonth()}"
        activity_detail_title.text = this.activity.title.string
        setupList(this.activity.dynamic_content.content)
        subscribe_in_agenda.setOnClickListener {
            // Without calendar access the permissions are asked and nothing else happens, so the
            // user taps again once they are granted.
            if (!checkPermission(callbackId, android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)) return@setOnClickListener

            // Date and start time are joined into the "dd-MM-yyyy HH:mm" form that
            // convertDateToLong expects.
            val date = convertDateToLong(this.activity.date.string + " " + this.activity.start.string)
            val endDate = endAfter(date)
            val projection = arrayOf("_id", "begin", "end", "event_id")
            // Looks for calendar instances in the begin to end range that match the title, so the
            // same event is not added twice.
            val cursor = CalendarContract.Instances.query(globalContext.contentResolver, projection, date, endDate, this.activity.title.string)
            if (cursor.count > 0) {
                showSnackbar("U heeft dit evenement al in uw agenda staan", INFO)
            } else {
               addEventToCalendar()
            }
            // The cursor is closed after its count has been read, on both branches.
            cursor.close()

        }
    }

    /**
     * Returns true only if every given permission is already granted. If any is missing, all of
     * them are requested together and false is returned, even if the user grants them later.
     */
    private fun checkPermission(callbackId: Int, vararg permissionsId: String): Boolean {
        var permissionsGranted = true
        permissionsId.forEach { perm ->
            permissionsGranted = permissionsGranted && ContextCompat.checkSelfPermission(globalContext, perm) == PackageManager.PERMISSION_GRANTED
        }

        if (!permissionsGranted) {
            ActivityCompat.requestPermissions(globalContext, permissionsId, callbackId)
        }
        return permissionsGranted
    }

    private fun setupList(content: List<DefaultData>) {
        activity_detail_list.layoutManager = LinearLayoutManager(globalContext, LinearLayoutManager.VERTICAL, false)
        activity_detail_list.adapter = DynamicContentAdapter(content)
    }

    /**
     * The ACTION_EDIT intent opens the calendar editor prefilled with begin, end, title and not
     * all-day; nothing is saved until the user confirms there.
     */
    private fun addEventToCalendar() {
        val intent = Intent(Intent.ACTION_EDIT)
        intent.type = "vnd.android.cursor.item/event"
        val begin = convertDateToLong(activity.date.string + " " + activity.start.string)
        intent.putExtra("beginTime", begin)
        intent.putExtra("endTime", endAfter(begin))
        intent.putExtra("allDay", false)
        intent.putExtra("title", activity.title.string)
        globalContext.startActivity(intent)
    }

    // The end on the activity's date, or on the next day when it lies before the start.
    private fun endAfter(begin: Long): Long {
        val end = convertDateToLong(activity.date.string + " " + activity.end.string)
        return if (end < begin) end + DateUtils.DAY_IN_MILLIS else end
    }

    /**
     * The parse uses the default locale and time zone and throws on a string that does not match
     * the pattern; the result is epoch milliseconds.
     */
    fun convertDateToLong(date: String): Long {
        val df = SimpleDateFormat("dd-MM-yyyy HH:mm")
        return df.parse(date).time
    }

    private fun setupToolbar() {
        globalContext.setupToolbar(findViewById<Toolbar>(R.id.activity_toolbar))
        // The back button and home-as-up are enabled so that the toolbar offers navigation out of
        // this screen.
        globalContext.showBackButton()
        globalContext.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Clearing the flag after super.onBackPressed marks that the user has left the deep-linked
        // screen.
        SharedPreferenceHelper.cameFromDeeplink = false
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is reset here as well, so it is cleared even when the activity closes without
        // the back button.
        SharedPreferenceHelper.cameFromDeeplink = false
    }
}
