/*
 * Binds a list of activities to RecyclerView rows, each showing an image, a title and the parts of
 * a date. Tapping a row fetches that activity again through Api.getActivity and copies the row's
 * display day and month onto the fetched object. It then hands the object over through
 * DataStorage.passedIntentData and navigates to the detail screen, which reads that field when its
 * view is first created.
 */
package nl.lorrovan.controller.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.lorrovan.R
import nl.lorrovan.api.Api
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.navController
import nl.lorrovan.model.Activity
import nl.alverex.api.Router
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class ActivityAdapter(var activity: List<Activity>): RecyclerView.Adapter<ActivityAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityAdapter.ViewHolder {
        val v = LayoutInflater.from(globalContext).inflate(R.layout.activity_screen_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return DataStorage.activities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This local name hides the adapter's list property for the rest of the method.
        val activity = activity[position]

        // With no overview image the row shows the bundled launch drawable, as the layout does.
        if(!activity.overview_image.stringarray.isEmpty()) {
            holder.itemView.findViewById<ImageView>(R.id.activity_image).loadImage(Router.getMediaUrl(activity.overview_image.stringarray[0]))
        } else holder.itemView.findViewById<ImageView>(R.id.activity_image).loadImage(R.drawable.launch)

        holder.itemView.findViewById<TextView>(R.id.title).text = activity.title.string
        holder.itemView.findViewById<TextView>(R.id.day_number).text = activity.date.display_day
        holder.itemView.findViewById<TextView>(R.id.month_formatted).text = activity.date.display_month
        holder.itemView.findViewById<TextView>(R.id.publish_date).text = activity.date.string


        holder.itemView.setOnClickListener {
            // The shared field is set only inside the callback, so navigation waits until the
            // fetch for this id returns.
            Api.getActivity(activity._id, {
                // The detail screen builds its date line from display_day on the object stored
                // here.
                it.display_day = "${activity.date.display_day}"
                it.display_month = "${activity.date.display_month}"

                DataStorage.passedIntentData = it
                navController?.navigate(R.id.action_activityScreen2_to_activityDetail)
            })
        }
    }
}
