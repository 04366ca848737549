/*
 * Holds one community, including its news items, as mutable properties; fields start empty, and
 * only the nested data reference can be null.
 */
package nl.lorrovan.model

import nl.alverex.model.DefaultData

/**
 * A user their community or village
 */
class Community {
    var data: Community? = null
    var _id  : String = ""
    var name : DefaultData = DefaultData()
    var village : DefaultData = DefaultData()
    var logo : DefaultData = DefaultData()
    var overview_image : DefaultData = DefaultData()
    var dynamic_content : DefaultData = DefaultData()
    var news : Array<News> = arrayOf()

}
