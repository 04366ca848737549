package nl.alverex.wemalibrary

import android.util.Log
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import java.lang.reflect.Type
import java.nio.charset.Charset

/**
 * Posts params as a form with the given headers and parses the JSON reply with Gson into type.
 * Only a parsed reply reaches listener; a failed request is logged, hides the progress dialog and
 * shows a snackbar, and calls no handler.
 */
class GsonRequest<T>(
    method: Int,
    url: String,
    private val type: Type,
    private val params: Map<String, String>,
    private val headers: Map<String, String>,
    private val listener: Response.Listener<T>
) : Request<T>(method, url, Response.ErrorListener { error ->
    Log.e("GsonRequest", "$url: $error")
    /**
     * No handler runs on failure, so any progress dialog shown for the call is hidden here.
     */
    DialogHelper.hideProgressDialog()
    showSnackbar("Er is iets fout gegaan", INFO)
}) {

    override fun getHeaders(): Map<String, String> = headers

    // Volley encodes these as the form body of the request.
    override fun getParams(): Map<String, String> = params

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        return try {
            // Decodes with the charset from Content-Type, or UTF-8 when none is given.
            val json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
            Response.success(Gson().fromJson<T>(json, type), HttpHeaderParser.parseCacheHeaders(response))
        } catch (exception: Exception) {
            // A malformed or mismatched reply becomes a ParseError and goes to the error listener
            // above.
            Response.error(ParseError(exception))
        }
    }

    override fun deliverResponse(response: T) {
        listener.onResponse(response)
    }
}
