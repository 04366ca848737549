/*
 * Inflates a video block whose thumbnail is loaded from YouTube's image host, using the data's
 * string as the video id. Tapping the block opens that video in the standalone YouTube player.
 * Before launching, canResolveIntent checks that some installed activity can handle the player
 * intent; if none can, the service-missing error dialog is shown instead.
 */
package nl.alverex.view

import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeStandalonePlayer
import nl.alverex.model.DefaultData
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.loadImage

class ContentBlockYoutube : LinearLayoutCompat(globalContext) {
    init {
        LayoutInflater.from(globalContext)
                .inflate(R.layout.content_block_video, this)
        // Set after inflation so the block fills its parent's width and is only as tall as its
        // content.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT)
    }

    fun setData(youtubeData: DefaultData) {
        val thumbnail = findViewById<ImageView>(R.id.video_thumbnail)
        thumbnail.loadImage("https://img.youtube.com/vi/${youtubeData.string}/maxresdefault.jpg")

        findViewById<ConstraintLayout>(R.id.parent_view).setOnClickListener {
            // The player starts at 0 ms, with autoplay on and lightbox mode off.
            val intent = YouTubeStandalonePlayer.createVideoIntent(
                    globalContext, "YOUR_YOUTUBE_API_KEY",
                    youtubeData.string, 0, true, false)
            if (intent != null) {
                if (canResolveIntent(intent)) {
                    // Request code 100 is shared with the error dialog below.
                    globalContext.startActivityForResult(intent, 100)
                } else {
                    YouTubeInitializationResult.SERVICE_MISSING
                            .getErrorDialog(globalContext,
                            100).show()
                }
            }
        }
    }


    /**
     * Queries the package manager with no flags for activities matching the intent; an empty
     * result means nothing installed can open it.
     */
    private fun canResolveIntent(intent: Intent): Boolean {
        val packageManager = globalContext.packageManager
        val resolveInfo = packageManager.queryIntentActivities(intent, 0)
        return resolveInfo.isNotEmpty()
    }
}
