/*
 * Shows a list of media paths full-screen, turning each path into a URL with Router.getMediaUrl.
 * One path goes into a zoomable image view. Several paths go into a slider, with one zoomable page
 * each. A close button dismisses the dialog, and touches are forwarded to an optional scale
 * detector.
 */
package nl.alverex.controller

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.slidertypes.BaseSliderView
import com.jsibbold.zoomage.ZoomageView
import nl.alverex.api.Router
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class FullImageScreen(context: Context, themeResId: Int, private var image: List<String>) :
    Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fullscreen_image_screen)
        // An empty list matches neither branch, so only the close button is set up and no image is
        // shown.
        if (image.size == 1) {
            val singleImage = findViewById<ZoomageView>(R.id.single_img)
            singleImage.loadImage(Router.getMediaUrl(image[0]))
        } else if (image.size > 1) {
            // The slider is made visible only when there are several images; otherwise its
            // visibility comes from the layout.
            findViewById<SliderLayout>(R.id.slider).visibility = View.VISIBLE
            for (image_url in image) {
                // Pages are added in list order, so the slider shows images in the order of the
                // image list.
                findViewById<SliderLayout>(R.id.slider).addSlider(CustomImageSlider(globalContext).image(Router.getMediaUrl(image_url)))
            }
        }
        val closeBtn = findViewById<ImageView>(R.id.close_btn)
        closeBtn.setOnClickListener { dismiss() }
    }

    /**
     * Always returns true, so every touch event the dialog receives is consumed here.
     */
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        mScaleGestureDetector?.onTouchEvent(motionEvent)
        return true
    }

    var mScaleFactor = 1.0f
    var mScaleGestureDetector: ScaleGestureDetector? = null

    class CustomImageSlider(context: Context) : BaseSliderView(context) {
        override fun getView(): View {
            val inflater = globalContext.layoutInflater
            val content = inflater.inflate(R.layout.zoomable_imageview, null)
            // Throws if R.id.img in zoomable_imageview is not an AppCompatImageView.
            val image = content.findViewById<AppCompatImageView>(R.id.img)
            bindEventAndShow(content, image)
            return content
        }
    }
}
