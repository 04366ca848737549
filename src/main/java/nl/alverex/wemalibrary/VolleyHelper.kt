package nl.alverex.wemalibrary

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * Hands requests to the one Volley request queue of the app, made on first use.
 */
class VolleyHelper {

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {
        /**
         * Built from the application context so that the queue holds no activity.
         */
        val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(globalContext.applicationContext) }
    }
}
