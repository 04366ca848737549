/*
 * Fills a RecyclerView from a list of News items, where position 0 uses a header layout and every
 * other position uses an item layout with an image, a publication date and a title. When position
 * 0 is bound, its parent_view is handed to the NewsScreen callback through setData. Tapping any
 * row stores that row's News in DataStorage.passedIntentData and then navigates to the detail
 * screen, which reads the item from there.
 */
package nl.lorrovan.controller.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import nl.lorrovan.R
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.navController
import nl.lorrovan.model.News
import nl.alverex.api.Router
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class NewsAdapter(var news: List<News>, var callback: NewsScreen) : RecyclerView.Adapter<NewsAdapter.ViewHolder>() {

    var layoutType: Int = 0
    val HEADER = 1
    val DEFAULT = 2

    /**
     * The viewType comes from getItemViewType, so only position 0 gets the header layout; any
     * other value falls through to the item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsAdapter.ViewHolder {
        return if (viewType == HEADER) {
            layoutType = HEADER
            val view: View = LayoutInflater.from(globalContext)
                .inflate(R.layout.news_screen_header, parent, false)
            ViewHolder(view)
        } else {
            layoutType = DEFAULT
            val view: View = LayoutInflater.from(globalContext)
                .inflate(R.layout.news_screen_item, parent, false)
            ViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return DataStorage.news.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val news = news[position]

        // Only the header row reaches the callback, and it gets the header's parent_view, not a
        // News item.
        if (position == 0) {
            callback.setData(position, holder.itemView.findViewById<ConstraintLayout>(R.id.parent_view))
        }
        if (getItemViewType(position) != HEADER) {
            // Items without images show the bundled launch drawable, not the recycled holder's image.
            if (news.overview_image.stringarray.isNotEmpty()) {
                holder.itemView.findViewById<ImageView>(R.id.news_image)
                    .loadImage(Router.getMediaUrl(news.overview_image.stringarray[0]))
            } else holder.itemView.findViewById<ImageView>(R.id.news_image).loadImage(R.drawable.launch)
            holder.itemView.findViewById<TextView>(R.id.publish_date).text =
                news.publication_date.display_value.toString()
            holder.itemView.findViewById<TextView>(R.id.title).text = news.title.string
        }
        holder.itemView.setOnClickListener {
            // The position is read from the holder when the tap happens, not the one captured at
            // bind time.
            DataStorage.passedIntentData = this@NewsAdapter.news[holder.adapterPosition]
            navController?.navigate(R.id.action_newsScreen2_to_newsDetail)
        }
    }

    /**
     * Position 0 maps to HEADER (1) and every other position to DEFAULT (2); for example, position
     * 3 gives 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            HEADER
        } else {
            DEFAULT
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
