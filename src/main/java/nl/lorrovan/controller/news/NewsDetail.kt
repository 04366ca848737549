/*
 * Shows one News item in detail: a toolbar with a back button, the item's images, its publication
 * date and title, and a list built from its dynamic content. The item normally arrives through
 * DataStorage.passedIntentData, which the news list sets just before it navigates here.
 * onViewCreated sets up the toolbar first and then makes sure news is assigned, because every
 * later step reads it. How the images are shown depends on how many overview images the item has:
 * none, one, or more than one.
 */
package nl.lorrovan.controller.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.slidertypes.DefaultSliderView

import nl.lorrovan.R
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.setToolbarAlphaListener
import nl.lorrovan.model.News
import nl.alverex.api.Router
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.ApplicationFragment
import nl.alverex.wemalibrary.DynamicContentAdapter
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.openFullScreen
import nl.alverex.wemalibrary.openFullScreenDrawable

class NewsDetail : ApplicationFragment() {

    /**
     * newsbericht detail element laden
     */

     lateinit var news: News

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return layoutInflater.inflate(R.layout.news_detail, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        // DataStorage is only read when news has not been set yet, so a value assigned earlier
        // takes precedence; the cast throws if passedIntentData holds anything other than a News.
        if (!::news.isInitialized) {
            news = DataStorage.passedIntentData as News
        }
        if (news.overview_image.stringarray.isNotEmpty()) {
            // With exactly one image, it is loaded into the single ImageView, and tapping that
            // view opens the same image full screen.
            if (news.overview_image.stringarray.size == 1) {
                this.view!!.findViewById<ImageView>(R.id.news_detail_image).loadImage(Router.getMediaUrl(news.overview_image.stringarray[0]))

                this.view!!.findViewById<ImageView>(R.id.news_detail_image).setOnClickListener {
                    this.view!!.findViewById<ImageView>(R.id.news_detail_image).openFullScreen(mutableListOf(news.overview_image.stringarray[0]))
                }
            } else if (news.overview_image.stringarray.size > 1) {
                // With two or more images, the single ImageView is hidden but still takes up
                // layout space, and the slider is shown with one slide per image; for example,
                // three images give three slides, each opening only its own image when tapped.
                this.view!!.findViewById<ImageView>(R.id.news_detail_image).visibility = View.INVISIBLE
                this.view!!.findViewById<SliderLayout>(R.id.news_slider).visibility = View.VISIBLE
                news.overview_image.stringarray.forEach { image ->

                    val sliderView = DefaultSliderView(globalContext).apply {
                        image(Router.getMediaUrl(image))
                        setOnSliderClickListener {
                            view.openFullScreen(mutableListOf(image))
                        }

                    }

                    this.view!!.findViewById<SliderLayout>(R.id.news_slider).addSlider(sliderView)
                }
            }
        } else {
            // With no images, nothing is loaded, and tapping the ImageView opens the bundled
            // app_icon drawable full screen.
            this.view!!.findViewById<ImageView>(R.id.news_detail_image).setOnClickListener {
                this.view!!.findViewById<ImageView>(R.id.news_detail_image).openFullScreenDrawable(R.drawable.app_icon)
            }
        }
        this.view!!.findViewById<TextView>(R.id.publish_date).text = news.publication_date.display_value.toString()
        this.view!!.findViewById<TextView>(R.id.news_detail_title).text = news.title.string
        setupList()
    }

    /**
     * The adapter receives news.dynamic_content.content, so this must run after news is assigned,
     * which is why onViewCreated calls it last.
     */
    private fun setupList() {
        this.view!!.findViewById<RecyclerView>(R.id.news_detail_list).layoutManager = LinearLayoutManager(
            globalContext, LinearLayoutManager.VERTICAL, false
        )

        this.view!!.findViewById<RecyclerView>(R.id.news_detail_list).adapter =
            DynamicContentAdapter(news.dynamic_content.content)
    }

    private fun setupToolbar() {
        // These throw if the view or any of these ids is missing, so this must run after the
        // view exists, as it does from onViewCreated.
        globalContext.setupToolbar(this.view!!.findViewById<Toolbar>(R.id.news_toolbar))
        globalContext.showBackButton()

        val scroll = this.view!!.findViewById<ObservableScrollView>(R.id.scroll)
        val toolbarBackground = this.view!!.findViewById<View>(R.id.toolbar_background)

        // Links the scroll view to the toolbar background view through the helper extension.
        scroll.setToolbarAlphaListener(toolbarBackground)

        (activity as ApplicationActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

}
