/*
 * Holds an optional user_id, null unless given to the constructor.
 */
package nl.alverex.model

class PushProfile(var user_id: String? = null)
