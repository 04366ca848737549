/*
 * Inflates a single title block and, once setData is called, fills it with the data's string
 * parsed as HTML, so markup in the string renders as styled text.
 */
package nl.alverex.view

import android.text.Html
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext

class ContentBlockTitle : LinearLayoutCompat(globalContext) {
    init {
        inflate(globalContext, R.layout.content_block_title, this)
    }


    fun setData(data: DefaultData) {
        findViewById<TextView>(R.id.content_block_title).text = Html.fromHtml(data.string)

    }
}
