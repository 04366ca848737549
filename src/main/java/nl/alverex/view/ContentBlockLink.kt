/*
 * Inflates a layout holding one text view and shows a link's alias in it. On tap, it opens the
 * link in a Custom Tab tinted with the primary color. setData must run after construction, because
 * the view it looks up only exists once init has inflated the layout. Any exception thrown while
 * building or launching the tab ends in a snackbar instead of propagating.
 */
package nl.alverex.view

import android.net.Uri
import android.util.Patterns
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.showSnackbar

class ContentBlockLink : LinearLayoutCompat(globalContext) {
    init {
        inflate(globalContext,
            R.layout.content_block_link,
            this)
    }

    /**
     * The alias is shown right away, but the target is checked against the WEB_URL pattern only on
     * tap, so an invalid link still appears with its alias.
     */
    fun setData(data: DefaultData) {
        val view = findViewById<TextView>(R.id.content_block_link)
        val link = data.externallink
        view.text = link.alias
        view.setOnClickListener {
            try {
                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(ContextCompat.getColor(globalContext,
                    R.color.colorPrimary))
                val customTabsIntent = builder.build()
                if (Patterns.WEB_URL.matcher(data.externallink.link).matches()) {
                    // Links entered without a scheme are opened over https
                    if (!data.externallink.link.startsWith("http://") && !data.externallink.link.startsWith("https://")) customTabsIntent.launchUrl(
                        globalContext, Uri.parse("https://" + data.externallink.link))
                    else customTabsIntent.launchUrl(
                        globalContext, Uri.parse(data.externallink.link))

                } else showSnackbar("Er is geen geldige link ingevoerd", INFO)
            } catch (exception: Exception) {
                // Reached when building the tab or launching the URI throws, for example when Uri
                // parsing or launchUrl fails.
                showSnackbar("Geen geldige link", INFO)
            }

        }
    }
}
