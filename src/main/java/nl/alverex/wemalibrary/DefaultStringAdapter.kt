/*
 * Binds a list of strings, rendered through the fromHtml extension, into a RecyclerView and
 * reports each tap with the tapped string and its position. Rows are inflated through
 * globalContext's layout inflater.
 */
package nl.alverex.wemalibrary

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class DefaultStringAdapter (
        var strings : List<String>,
        var completionHandler: ((String, Int) -> (Unit)))
    : RecyclerView.Adapter<DefaultStringAdapter.ViewHolder> (){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.strings_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return strings.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.text_title).text = strings[position].fromHtml()

        holder.itemView.setOnClickListener {
            // Reads adapterPosition at tap time instead of capturing position, so the index stays
            // current after items move without a rebind.
            completionHandler(strings[holder.adapterPosition], holder.adapterPosition)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
