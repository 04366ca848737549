/*
 * Envelope whose Data wrapper holds a list of Avg items.
 */
package nl.alverex.model

class AvgModel {
    var data: Data? = null

}
