/*
 * Binds a community's news items to rows of news_screen_item, showing each item's first overview
 * image (or the launch drawable), its display date and its title. Tapping a row stores that News
 * in DataStorage.passedIntentData and navigates to the news detail screen. CommunityDetail reads
 * its own community from this same shared slot.
 */
package nl.lorrovan.controller.communities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nl.lorrovan.R
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.navController
import nl.lorrovan.model.News
import nl.alverex.api.Router
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

/**
 * The adapter indexes communityNews directly on every bind and count. CommunityDetail passes it a
 * fresh copy of the news list.
 */
class CommunityDetailAdapter(var communityNews: List<News>) : RecyclerView.Adapter<CommunityDetailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(globalContext).inflate(R.layout.news_screen_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return communityNews.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = communityNews[position]
        // Rows with no overview image show the bundled launch drawable, not a recycled row's image.
        if (item.overview_image.stringarray.isNotEmpty()) {
                holder.itemView.findViewById<ImageView>(R.id.news_image).loadImage(Router.getMediaUrl(item.overview_image.stringarray[0]))
        } else holder.itemView.findViewById<ImageView>(R.id.news_image).loadImage(R.drawable.launch)
        holder.itemView.findViewById<TextView>(R.id.publish_date).text = item.publication_date.display_value.toString()
        holder.itemView.findViewById<TextView>(R.id.title).text = item.title.string

        holder.itemView.setOnClickListener {
            DataStorage.passedIntentData = item
            // navController is nullable. When it is null, a tap only stores the item and no
            // navigation happens.
            navController?.navigate(R.id.action_communityDetail_to_newsDetail)
        }
    }

    /**
     * The holder caches no child views, so every bind looks up the image and text views again with
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
