/*
 * Holds one news item as mutable properties, each starting as an empty string or a fresh
 * DefaultData; only the nested data reference starts null.
 */
package nl.lorrovan.model

import nl.alverex.model.DefaultData

/**
 * News Item object
 */
class News {
    var data: News? = null
    var _id: String = ""
    var title : DefaultData = DefaultData()
    var publication_date : DefaultData = DefaultData()
    var type : DefaultData = DefaultData()
    var village : DefaultData = DefaultData()
    var organisation : DefaultData = DefaultData()
    var overview_image : DefaultData = DefaultData()
    var dynamic_content : DefaultData = DefaultData()

}
