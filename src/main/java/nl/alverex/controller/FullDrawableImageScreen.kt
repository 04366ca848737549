/*
 * Shows one drawable resource full-screen in a zoomable image view, with a close button that
 * dismisses the dialog. Touches that reach the dialog go to an optional scale detector. A nested
 * slider type builds pages from the zoomable image layout.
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
import com.glide.slider.library.slidertypes.BaseSliderView
import com.jsibbold.zoomage.ZoomageView
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class FullDrawableImageScreen(
    context: Context,
    themeResId: Int,
    private var image: Int
) :
    Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fullscreen_image_screen)
        val singleImage = findViewById<ZoomageView>(R.id.single_img)
        // image is a resource id and is passed as is to the loadImage extension.
        singleImage.loadImage(image)
        val closeBtn = findViewById<ImageView>(R.id.close_btn)
        closeBtn.setOnClickListener { dismiss() }


    }

    /**
     * Returning true consumes every touch that reaches the dialog, whether or not a scale detector
     * is set.
     */
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        mScaleGestureDetector?.onTouchEvent(motionEvent)
        return true
    }

    var images: List<String> = ArrayList()
    var mScaleFactor = 1.0f
    var mScaleGestureDetector: ScaleGestureDetector? = null

    class CustomImageSlider(context: Context) : BaseSliderView(context) {
        override fun getView(): View {
            val inflater = globalContext.layoutInflater
            val content = inflater.inflate(R.layout.zoomable_imageview, null)
            // Throws if R.id.img in zoomable_imageview is not an AppCompatImageView.
            val image = content.findViewById<AppCompatImageView>(R.id.img)
            // Lets BaseSliderView bind its events and image to the inflated page before the page
            // is returned.
            bindEventAndShow(content, image)
            return content
        }
    }
}
