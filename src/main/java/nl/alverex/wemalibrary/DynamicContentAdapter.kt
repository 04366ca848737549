/*
 * Shows a list of DefaultData blocks, one row per block. getItemViewType turns each block's type
 * string into its index in types, and onCreateViewHolder builds the view that belongs to that
 * index. onBindViewHolder then passes the block to that view's setData. The index and the kind of
 * view are linked only by the order of types and the when branches, so the two must change
 * together.
 */
package nl.alverex.wemalibrary

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import nl.alverex.model.DefaultData
import nl.alverex.view.ContentBlockImage
import nl.alverex.view.ContentBlockLink
import nl.alverex.view.ContentBlockText
import nl.alverex.view.ContentBlockTitle
import nl.alverex.view.ContentBlockYoutube

/**
 * One row per content block, shown by the content block view of its type; a block of another type
 * gets an empty row.
 */
class DynamicContentAdapter(var content: List<DefaultData>) : RecyclerView.Adapter<DynamicContentAdapter.ViewHolder>() {

    /**
     * The position of each name here is its view type. For example, "image" is at index 2, so its
     * rows are built as a ContentBlockImage.
     */
    private val types = listOf("text", "title", "image", "link", "youtube")

    /**
     * A type that is not in the list gives -1. That falls to the else branch and produces a plain
     * empty View, and onBindViewHolder matches no case for it, so the row stays blank.
     */
    override fun getItemViewType(position: Int): Int = types.indexOf(content[position].type)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = when (viewType) {
            0 -> ContentBlockText()
            1 -> ContentBlockTitle()
            2 -> ContentBlockImage()
            3 -> ContentBlockLink()
            4 -> ContentBlockYoutube()
            else -> View(globalContext)
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = content.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (val view = holder.itemView) {
            is ContentBlockText -> view.setData(content[position])
            is ContentBlockTitle -> view.setData(content[position])
            is ContentBlockImage -> view.setData(content[position])
            is ContentBlockLink -> view.setData(content[position])
            is ContentBlockYoutube -> view.setData(content[position])
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
