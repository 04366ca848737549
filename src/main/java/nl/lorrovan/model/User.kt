/*
 * Holds one user as mutable properties; isMarked starts as a fresh empty ArrayList for each
 * instance.
 */
package nl.lorrovan.model

/**
 * A user
 */
class User {
    var data: User? = null
    var hasSeenSettingsScreen : Boolean = false
    var _id  : String = ""
    var village_id : String = ""
    var organisation_id : String = ""
    var isMarked : MutableList<String> = ArrayList()
}
