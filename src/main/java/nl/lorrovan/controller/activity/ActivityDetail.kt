/*
 * Shows one activity in full and lets the user add it to the device calendar. On the first view
 * creation it takes the Activity left in DataStorage.passedIntentData, then fills in the header
 * image or slider, the date and the title. It fetches the activity again by id to fill the dynamic
 * content list and caches the result in selectedActivity. When the view is rebuilt, the fragment
 * reuses both fields without reading shared data or going to the network again. The agenda button
 * checks calendar permissions, looks for an existing calendar instance with the same title in the
 * activity's time range, and either reports a duplicate or opens a prefilled calendar editor.
 */
package nl.lorrovan.controller.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.CalendarContract
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.slidertypes.BaseSliderView
import com.glide.slider.library.slidertypes.DefaultSliderView
import java.text.SimpleDateFormat
import nl.lorrovan.R
import nl.lorrovan.api.Api
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.setToolbarAlphaListener
import nl.lorrovan.model.Activity
import nl.alverex.api.Router
import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.ApplicationFragment
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.DynamicContentAdapter
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.getMonth
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.openFullScreen
import nl.alverex.wemalibrary.openFullScreenDrawable
import nl.alverex.wemalibrary.showSnackbar

class ActivityDetail: ApplicationFragment() {

    /**
     * This is read from passedIntentData only once, so later views of the same fragment instance
     * keep showing this activity.
     */
    lateinit var activityItem: Activity

    /**
     * Stays null until the fetch in onViewCreated returns; once set, a rebuilt view fills the list
     * from it directly.
     */
    var selectedActivity: Activity? = null
    /**
     * This request code goes to requestPermissions. checkPermission does not run the handler after
     * requesting, so the user has to tap again once permission is granted.
     */
    val callbackId = 42

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return layoutInflater.inflate(R.layout.activity_detail, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        // The cast throws if passedIntentData holds anything other than an Activity.
        if(!::activityItem.isInitialized) {
            activityItem = DataStorage.passedIntentData as Activity
        }

        if(activityItem.overview_image.stringarray.isNotEmpty()) {
            // With one image, the plain ImageView shows it and a tap opens it full screen. With
            // more than one, the ImageView is made invisible, which keeps its space in the layout,
            // and a slider gets one slide per image.
            if(activityItem.overview_image.stringarray.size == 1) {
                requireView().findViewById<ImageView>(R.id.activity_detail_image).loadImage(Router.getMediaUrl(activityItem.overview_image.stringarray[0]))
                requireView().findViewById<ImageView>(R.id.activity_detail_image).setOnClickListener {
                    requireView().findViewById<ImageView>(R.id.activity_detail_image).openFullScreen(mutableListOf(activityItem.overview_image.stringarray[0]))
                }
            } else if(activityItem.overview_image.stringarray.size > 1) {
                requireView().findViewById<ImageView>(R.id.activity_detail_image).visibility = View.INVISIBLE
                requireView().findViewById<SliderLayout>(R.id.activity_slider).visibility = View.VISIBLE

                requireView().findViewById<SliderLayout>(R.id.activity_slider).pagerIndicator.setDefaultIndicatorColor(R.color.colorAccent, R.color.colorPrimary)

                for(image in activityItem.overview_image.stringarray) {
                    requireView().findViewById<SliderLayout>(R.id.activity_slider).addSlider(
                            DefaultSliderView(globalContext).image(Router.getMediaUrl(image)).setOnSliderClickListener(object : BaseSliderView.OnSliderClickListener {
                                override fun onSliderClick(slider: BaseSliderView) {
                                    // Each slide opens only its own image, captured by this loop
                                    // iteration, and not the whole set.
                                    view.openFullScreen(mutableListOf(image))
                                }
                            })
                    )
                }
            }
        } else {
            // With no images, the ImageView keeps whatever the layout gives it, and a tap shows
            // the app icon full screen.
            requireView().findViewById<ImageView>(R.id.activity_detail_image).setOnClickListener {
                requireView().findViewById<ImageView>(R.id.activity_detail_image).openFullScreenDrawable(R.drawable.app_icon)
            }
        }

        // The day comes from display_day, which the adapter copied, and the month is derived from
        // the date string through getMonth.
        requireView().findViewById<TextView>(R.id.activity_detail_date).text = "${activityItem.display_day} ${activityItem.date.string.getMonth()}"
        requireView().findViewById<TextView>(R.id.activity_detail_title).text = activityItem.title.string

        if(selectedActivity == null) {
            // The progress dialog is hidden only inside the fetch callback.
            DialogHelper.showProgressDialog()
            Api.getActivity(activityItem._id, {
                selectedActivity = it

                DialogHelper.hideProgressDialog()
                if(selectedActivity != null) {
                    setupList(selectedActivity!!.dynamic_content.content)
                }
            })
        } else {
            setupList(selectedActivity!!.dynamic_content.content)
        }

        requireView().findViewById<TextView>(R.id.subscribe_in_agenda).setOnClickListener {
            checkPermission(callbackId, arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)) {
                // Date and start time are joined into one string in the "dd-MM-yyyy HH:mm" form
                // that convertDateToLong expects.
                val startTime = convertDateToLong("${activityItem.date.string} ${activityItem.start.string}")
                val endTime = endAfter(startTime)

                // Only the row count of this query is used; the columns just define the cursor.
                val EVENT_PROJECTION: Array<String> = arrayOf(
                        CalendarContract.Instances._ID,
                        CalendarContract.Instances.BEGIN,
                        CalendarContract.Instances.END,
                        CalendarContract.Instances.EVENT_ID
                )

                // Skip adding when an event with this title already exists in the time range
                val cursor = CalendarContract.Instances.query(globalContext.contentResolver, EVENT_PROJECTION, startTime, endTime, activityItem.title.string)
                if (cursor.count > 0) {
                    showSnackbar("U heeft dit evenement al in uw agenda staan", INFO)
                } else {
                    addEventToCalendar()
                }
                // The cursor is closed after either branch has run.
                cursor.close()

            }
        }
    }

    private fun setupList(content: List<DefaultData>) {
        requireView().findViewById<RecyclerView>(R.id.activity_detail_list).layoutManager = LinearLayoutManager(globalContext, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.activity_detail_list).adapter = DynamicContentAdapter(content)
    }

    /**
     * SimpleDateFormat uses the device's default time zone and locale and is lenient by default.
     * Out-of-range fields roll over, and text that does not match the pattern throws
     * ParseException. The result is milliseconds since the epoch.
     */
    fun convertDateToLong(date: String): Long {
        val df = SimpleDateFormat("dd-MM-yyyy HH:mm")
        return df.parse(date).time
    }

    /**
     * Both start and end use the activity's single date, so an end before the start lies on the
     * next day.
     */
    private fun endAfter(begin: Long): Long {
        // For example, a start of 22:00 and an end of 01:00 give an end 21 hours before the start
        // on the same date. Adding one day moves it to 01:00 the next day, three hours after the
        // start.
        val end = convertDateToLong("${activityItem.date.string} ${activityItem.end.string}")
        return if (end < begin) end + DateUtils.DAY_IN_MILLIS else end
    }

    /**
     * ACTION_EDIT with the event item type opens a calendar editor prefilled with title, begin and
     * end. The event is only saved if the user confirms it there. Begin and end are worked out the
     * same way as in the duplicate check.
     */
    fun addEventToCalendar() {
        val intent = Intent(Intent.ACTION_EDIT)
        intent.type = "vnd.android.cursor.item/event"
        val begin = convertDateToLong("${activityItem.date.string} ${activityItem.start.string}")
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endAfter(begin))
        intent.putExtra(CalendarContract.Events.ALL_DAY, false)
        intent.putExtra(CalendarContract.Events.TITLE, activityItem.title.string)

        startActivity(intent)
    }

    private fun setupToolbar() {
        // This reads views through requireView, so it only works once the view exists, which is
        // why onViewCreated calls it.
        globalContext.setupToolbar(requireView().findViewById(R.id.activity_toolbar))
        globalContext.showBackButton()

        val scrollView = requireView().findViewById<ObservableScrollView>(R.id.scroll)
        // Scrolling the content changes the toolbar background's transparency.
        scrollView.setToolbarAlphaListener(requireView().findViewById(R.id.toolbar_background))

        (activity as ApplicationActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * All listed permissions must be granted. If any one is missing, the whole set is requested
     * and the handler is not run. If all are granted, the handler runs at once. An empty array
     * counts as granted.
     */
    private fun checkPermission(callbackId: Int, permissionsId: Array<String>, completionHandler: () -> Unit) {
        var permissionGranted = true

        for(p in permissionsId) {
            permissionGranted = permissionGranted && ContextCompat.checkSelfPermission(globalContext, p) == PackageManager.PERMISSION_GRANTED
        }

        if(!permissionGranted) {
            ActivityCompat.requestPermissions(globalContext, permissionsId, callbackId)
        } else {
            completionHandler()
        }
    }
}
