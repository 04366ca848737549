/*
 * Holds process-wide mutable caches of villages, news, activities and communities, all starting
 * empty, plus a slot for passing one item to the next screen.
 */
package nl.lorrovan.helper

import java.util.ArrayList
import nl.lorrovan.model.Activity
import nl.lorrovan.model.Community
import nl.lorrovan.model.News
import nl.lorrovan.model.Village

object DataStorage {

     var passedIntentData: Any?= null

    var villages: List<Village> = ArrayList()
    var news: List<News> = ArrayList()
    var activities: List<Activity> = ArrayList()
    var communities: List<Community> = ArrayList()

    var newsItem = News()
    var activityItem = Activity()
}
