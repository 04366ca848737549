/*
 * Renders a content block's images from the strings in its data. The init block inflates the
 * layout, then setData picks the view: a slider for more than one image, the plain image view for
 * exactly one, or hides the whole block when there are none. Each image opens full screen when
 * tapped, and every image string is turned into a URL by the router first.
 */
package nl.alverex.view

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.slidertypes.DefaultSliderView
import com.glide.slider.library.tricks.ViewPagerEx
import nl.alverex.api.Router
import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage
import nl.alverex.wemalibrary.openFullScreen

class ContentBlockImage : LinearLayoutCompat(globalContext){


    init {
        LayoutInflater.from(context).inflate(R.layout.content_block_image, this)
        // The block fills its parent's width, and its height follows the image or slider inside
        // it.
        this.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
    }


    fun setData(data: DefaultData) {
        val view = findViewById<ImageView>(R.id.content_block_image)
        val slider = findViewById<SliderLayout>(R.id.slider)

        // Several images go into the slider, a single one into the plain image view
        if(data.stringarray.size > 1){
            slider.visibility = View.VISIBLE
            view.visibility = View.GONE

            slider.addOnPageChangeListener(object : ViewPagerEx.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}
            })
            // The arrow buttons step the slider one page back or forward.
            findViewById<ImageView>(R.id.previous_btn).setOnClickListener { _->
                slider.movePrevPosition()
            }
            findViewById<ImageView>(R.id.next_btn).setOnClickListener { _->
                slider.moveNextPosition()
            }

            for (image in data.stringarray){
                // Only this image is passed on, so a tap shows just that slide full screen rather
                // than the whole set.
                val arr = listOf<String>(image)
                val sliderView = DefaultSliderView(context).image(Router.getMediaUrl(image)).setOnSliderClickListener{_->
                    slider.openFullScreen(arr)
                }
                slider.addSlider(sliderView)
            }
        }else if(data.stringarray.isNotEmpty()){
            // This branch runs only with exactly one entry, so index 0 is that image.
            slider.visibility = View.GONE
            view.visibility = View.VISIBLE
            view.loadImage(Router.getMediaUrl(data.stringarray[0]))
            view.setOnClickListener{ _->
                view.openFullScreen(data.stringarray)
            }
        }else{
            // This hides the block itself, not only its child views, so an empty array takes up no
            // space.
            visibility = View.GONE
        }

    }

}
