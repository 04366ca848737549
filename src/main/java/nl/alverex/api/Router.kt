/*
 * Derives every backend address from the iapp_url string resource by replacing its "/api" part,
 * reading the resource again on each access.
 */
package nl.alverex.api

import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.globalContext

object Router {

    val iappUrl : String
        get() = globalContext.getString(R.string.iapp_url)

    val url : String
        get() {
            return iappUrl
        }

    private val uploadsUrl: String = "uploads/"

    val uploadUrl : String
        get() {
            // E.g. a base of host/api gives host/media.
            return url.replace("/api", "") + "/media"
        }

    fun getMediaUrl(image: String): String {
        // Drops "/api" and appends the app id path, e.g. image a.jpg gives
        // host/v3/apps/<app_id>/media/a.jpg.
        return "${iappUrl.replace("/api", "")}/v3/apps/${globalContext.getString(R.string.app_id)}/media/$image"
    }

    fun getThumbImageUrl(image: String) : String {
        return "${url.replace("/api", "")}/v3/apps/${globalContext.getString(R.string.app_id)}/media/preview/$image"
    }

    val securityUrl : String
        get() {
            // Every "/api" in the base is replaced, e.g. host/api becomes host/security.
            return url.replace("/api", "/security")
        }

    val pushUrl : String
        get() {
            return iappUrl.replace("/api", "/push")
        }

    val settingUrl : String
        get() {
            return url.replace("/api", "/settings")
        }

    fun getInfoLink(module: String, action: String, id: String): String {
        return url.replace("/api", "") + "/info/${globalContext.getString(R.string.app_token)}/$module/$action/$id"
    }
}
