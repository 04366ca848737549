/*
 * Shows one news article on its own detail screen, reading the item already stored in
 * DataStorage.newsItem rather than loading it here. onCreate sets the layout first, because
 * setupDataForNews writes into that layout's views, and then sets up the toolbar. The article's
 * images decide how the top of the screen looks. Leaving by back or destroy resets
 * SharedPreferenceHelper.cameFromDeeplink, which Splashscreen sets before opening a deeplinked
 * article.
 */
package nl.lorrovan.controller

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.glide.slider.library.slidertypes.DefaultSliderView
import kotlinx.android.synthetic.main.news_detail.*
import nl.lorrovan.R
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.model.News
import nl.alverex.api.Router
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DynamicContentAdapter
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.openFullScreen
import nl.alverex.wemalibrary.openFullScreenDrawable

class DeeplinkActivityForNews: ApplicationActivity() {

    /**
     * Holds an empty News until setupDataForNews replaces it with the stored item.
     */
    var news: News = News()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.news_detail)

        setupDataForNews()
        setupToolbar()

    }

    private fun setupToolbar() {
        globalContext.setupToolbar(news_toolbar)
        globalContext.showBackButton()
        globalContext.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupDataForNews() {

        news = DataStorage.newsItem
        // Chooses one of three layouts: more than one image gives a slider, exactly one gives a
        // single image, and none hides the slider.
        if(news.overview_image.stringarray.isNotEmpty())
        {

            if(news.overview_image.stringarray.size > 1)
            {
                news_slider.visibility = View.VISIBLE
                news_detail_image.visibility = View.GONE
                for(image in news.overview_image.stringarray) {
                    // Each slide opens full screen with only its own image, while the single-image
                    // branch passes the whole array.
                    val images = listOf(image)
                    val defaultSlider = DefaultSliderView(globalContext)

                    defaultSlider.image(
                        Router.getMediaUrl(image)
                    )
                    defaultSlider.setOnSliderClickListener {
                        news_slider.openFullScreen(images)
                    }


                    news_slider.addSlider(defaultSlider)
                }
            }
            else {

                // Any value containing "http" already passes the "https" test, so full URLs load
                // as they are and other values are resolved through Router.getMediaUrl.
                if(news.overview_image.stringarray[0].contains("https") || news.overview_image.stringarray[0].contains("http"))
                {
                    news_detail_image.loadImage(news.overview_image.stringarray[0])
                }
                else
                {
                    news_detail_image.loadImage(Router.getMediaUrl(news.overview_image.stringarray[0]))
                }

                news_detail_image.setOnClickListener {

                    val list = ArrayList<String>()

                    for(image in news.overview_image.stringarray) {
                        list.add(image)
                    }

                    news_detail_image.openFullScreen(list)

                }
            }

        }
        else
        {
            // With no images, news_detail_image stays visible, and tapping it shows the app icon
            // full screen.
            news_slider.visibility = View.GONE
            news_detail_image.setOnClickListener {

                news_detail_image.openFullScreenDrawable(R.drawable.app_icon)

            }
        }
        news_detail_title.text = news.title.string
        publish_date.text = news.publication_date.string
        news_detail_list.layoutManager = LinearLayoutManager(globalContext, LinearLayoutManager.VERTICAL, false)
        news_detail_list.adapter = DynamicContentAdapter(news.dynamic_content.content)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Cleared again in onDestroy, so the flag is reset however the screen closes.
        SharedPreferenceHelper.cameFromDeeplink = false
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        SharedPreferenceHelper.cameFromDeeplink = false
    }
}
