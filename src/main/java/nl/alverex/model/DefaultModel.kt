/*
 * Common response envelope with error text, a session token, a user and untyped items. getItems
 * turns the items into a caller-chosen type, such as an array class, by a JSON round trip.
 */
package nl.alverex.model

import com.google.gson.Gson

open class DefaultModel {
    var error: String? = null
    var app_session_token: String? = null
    var data = Data()
    var user: DefaultUser? = null

    inner class Data {
        var items: List<Any> = emptyList()


        fun <T> getItems(clazz: Class<T>): T {
            return if (items != null) {
                Gson().fromJson(Gson().toJson(items), clazz)
            } else {
                Gson().fromJson("[]", clazz)
            }

        }

    }

    inner class Error {
        var code: Int = 0
        var dev_message: String = ""
    }

    inner class DefaultUser {
        var _id: String = ""
    }
}
