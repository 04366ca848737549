package nl.lorrovan.model

import nl.alverex.model.DefaultData

/**
 * A user their community or village
 */
class Village {
    var data: Village? = null
    var _id  : String = ""
    var name : DefaultData = DefaultData()
    /**
     * Nested Village is null by default, while organisations starts as an empty array.
     */
    var organisations : Array<Organisation> = arrayOf()
}
