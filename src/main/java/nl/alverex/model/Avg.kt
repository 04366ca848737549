/*
 * One item of a list response: an id, plus title and description payloads read back as plain text
 * that falls back to an empty string.
 */
package nl.alverex.model

class Avg {
    var _id: String? = null
    var title: DefaultData? = null
    var description: DefaultData? = null

    val id:String
    get() {
        return _id ?: ""
    }
    /**
     * Java callers see this getter as getTitle_2.
     */
    @get:JvmName("getTitle_2")
    val titleText: String
    get() {
        var titleText = ""
        try{
            titleText = if (title?.getData(String::class.java) != null) {
                title!!.getData(String::class.java)
            } else {
                ""
            }
        }catch (e: Exception){

        }
        return titleText
    }

    /**
     * This is the description's text, or empty when it is missing or cannot be read as a string.
     */
    val condition: String
    get() {
        var condition = ""
        try{
            condition = if (description?.getData(String::class.java) != null) {
                description!!.getData(String::class.java)
            } else {
                ""
            }

        }catch (e: Exception){

        }
        return condition
    }
}
