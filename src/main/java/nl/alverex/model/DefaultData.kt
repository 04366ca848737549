/*
 * Holds a value tagged with a type string, with the payload kept as an untyped object. Each typed
 * accessor converts data through getData. That method serializes data back to JSON and parses it
 * into the requested class. Each accessor wraps the call in try/catch, so a null, mismatched or
 * malformed payload yields a default instead of throwing: an empty string, false, 0, an empty list
 * or a new object. dataFromOptions instead treats data as an index into dataOptions.
 */
package nl.alverex.model

import com.google.gson.Gson

class DefaultData() {
    var type: String? = null
    var data: Any? = null
    val dataOptions: Any? = null
    val display_value: Any? = null

    // data holds the index of the selected entry in dataOptions
    val dataFromOptions: String
        get() {
            val options = dataOptions
            if (options != null && options is List<*>) {
                try {
                    // Example: dataOptions ["Yes", "No"] with data "1" gives "No". Any of these
                    // gives "": data that is not a String, non-numeric text, an index out of
                    // range, or an entry that is not a string.
                    return options[Integer.valueOf(data as String)] as? String ?: ""
                } catch (e: Exception) {
                }
            }


            return ""
        }

    /**
     * Each constructor stores the type tag and the payload unchanged; the overloads differ only in
     * the payload's declared type.
     */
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

    // Converts data to classOf by a round trip through JSON
    fun <T> getData(classOf: Class<T>): T {
        try {
            val gson = Gson()
            // A null data becomes the JSON literal null, which Gson parses back as null, so
            // callers check for null before using the result.
            val json = gson.toJson(data)
            return gson.fromJson<T>(json, classOf)
        } catch (ex: Exception) {

            return Any() as T
        }

    }

    val string: String get() {
        var data = ""
        try {
            // getData runs twice, once for the null check and once for the value, so each call
            // repeats the JSON round trip.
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
            // A number held as 2.0 serializes as 2.0 and reads back as the Int 2.
            if (getData(Int::class.java) != null) {
                integer = getData(Int::class.java)
            }
        } catch (e: Exception) {

        }

        return integer
    }

    val stringarray: List<String> get() {
        try {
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
                // Parses a list of nested type-tagged entries, each as its own DefaultData.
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
