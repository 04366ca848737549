/*
 * Holds one organisation's id and name, both starting empty or default.
 */
package nl.lorrovan.model

import nl.alverex.model.DefaultData

/**
 * Organisation object
 */
class Organisation {
    var _id : String = ""
    var name : DefaultData = DefaultData()
}
