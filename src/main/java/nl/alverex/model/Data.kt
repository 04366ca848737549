/*
 * Holds Avg items; dataItems gives an empty list instead of null.
 */
package nl.alverex.model

class Data {
    var items: List<Avg>? = null

    val dataItems: List<Avg>
        get() = items ?: ArrayList()
}
