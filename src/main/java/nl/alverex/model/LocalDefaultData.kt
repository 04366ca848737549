/*
 * Carries the same type-tagged payload as DefaultData, plus optional display_day, display_month
 * and display_value text. getData converts data through a JSON round trip into the requested
 * class. Each typed accessor guards that call with try/catch and a null check. When the payload is
 * null or does not fit, it returns a default: an empty string, false, 0, an empty list or a new
 * object.
 */
package nl.alverex.model

import com.google.gson.Gson

class LocalDefaultData() {
    var type: String? = null
    var data: Any? = null
    var display_day: String? = null
    var display_month: String? = null
    var display_value: String? = null

    constructor(type: String, data: String) : this() {
        this.type = type
        this.data = data
    }

    constructor(type: String, data: Credentials) : this() {
        this.type = type
        this.data = data
    }

    constructor(type: String, data: Boolean) : this() {
        this.type = type
        this.data = data
    }

    constructor(type: String, data: Any) : this() {
        this.type = type
        this.data = data
    }

    /**
     * Only this constructor sets the display fields; the other constructors leave them null.
     */
    constructor(type: String, data: Any, display_day: String, display_month: String, display_value: String) : this() {
        this.type = type
        this.data = data
        this.display_day = display_day
        this.display_month = display_month
        this.display_value = display_value
    }


    // Converts data to classOf by a round trip through JSON
    fun <T> getData(classOf: Class<T>): T {
        try {
            val gson = Gson()
            val json = gson.toJson(data)
            // A null data serializes as the JSON literal null and parses back as null, which the
            // accessors' null checks catch.
            return gson.fromJson<T>(json, classOf)
        } catch (ex: Exception) {

            return Any() as T
        }

    }

    val string: String get() {
        var data = ""
        try {
            // Each accessor calls getData twice, repeating the round trip for the check and again
            // for the value.
            if (getData(String::class.java) != null) {
                data = getData(String::class.java)
            }
        } catch (e: Exception) {

        }

        return data
    }

    fun getBoolean(): Boolean {
        var boolean = false
        try {
            if (getData(Boolean::class.java) != null) {
                boolean = getData(Boolean::class.java)
            }
        } catch (e: Exception) {

        }

        return boolean
    }

    fun getInt(): Int {
        var integer = 0
        try {
            // A number held as 2.0 reads back as the Int 2.
            if (getData(Int::class.java) != null) {
                integer = getData(Int::class.java)
            }
        } catch (e: Exception) {

        }

        return integer
    }

    val stringarray: List<String> get() {
        try {
            // An array payload such as ["a","b"] becomes the list a, b. A single string does not
            // parse as an array, so it yields an empty list.
            return if (getData(Array<String>::class.java) == null) {
                emptyList()
            } else {
                getData(Array<String>::class.java).asList()
            }
        } catch (e: Exception) {

        }

        return emptyList()
    }

    val content: List<DefaultData>
        get() {
            try {
                // Nested entries are parsed as DefaultData, not LocalDefaultData, so their
                // display_day and display_month are not kept.
                return if (getData(Array<DefaultData>::class.java) == null) {
                    emptyList()
                } else {
                    getData(Array<DefaultData>::class.java).asList()
                }
            } catch (e: Exception) {

            }

            return emptyList()
        }

    val credentials: Credentials
        get() {
            try {
                return if (getData(Credentials::class.java) == null) {
                    Credentials()
                } else {
                    getData(Credentials::class.java)
                }
            } catch (e: Exception) {

            }

            return Credentials()
        }

    val externallink: ExternalLink
        get() {
            try {
                return if (getData(ExternalLink::class.java) == null) {
                    ExternalLink()
                } else {
                    getData(ExternalLink::class.java)
                }
            } catch (e: Exception) {

            }

            return ExternalLink()
        }
}
