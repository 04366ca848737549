/*
 * Holds one activity as mutable properties; each field starts as an empty string or a fresh
 * default object, so only data can be null.
 */
package nl.lorrovan.model

import nl.alverex.model.DefaultData
import nl.alverex.model.LocalDefaultData

class Activity {
    var data: Activity? = null
    var _id  : String = ""
    var title : DefaultData = DefaultData()
    var start : DefaultData = DefaultData()
    var end : DefaultData = DefaultData()
    var short_description : DefaultData = DefaultData()
    var date : LocalDefaultData = LocalDefaultData()
    var overview_image : DefaultData = DefaultData()
    var dynamic_content : DefaultData = DefaultData()
    var display_day : String = ""
    var display_month : String = ""



}
