/*
 * Wraps each backend request in a call that fills a string map with a module, an action and
 * usually an id, hands that map to ApiHelper, and reacts in the callback. List requests use
 * doRegularCall, decode the returned items into model arrays, store them as mutable lists in
 * DataStorage and then run a handler that takes no arguments. Single-item requests use
 * doCustomCall with a model class and pass the decoded data object to the handler. When a call
 * fails, a generic error snackbar is shown and the handler is not run. The user requests read the
 * stored user and push flags from LocalSharedPreferenceHelper, so that user must be set before
 * those calls need it.
 */
package nl.lorrovan.api

import com.google.gson.Gson
import nl.lorrovan.helper.DataStorage
import nl.lorrovan.helper.LocalSharedPreferenceHelper
import nl.lorrovan.model.Activity
import nl.lorrovan.model.Community
import nl.lorrovan.model.Exists
import nl.lorrovan.model.News
import nl.lorrovan.model.PushState
import nl.lorrovan.model.User
import nl.lorrovan.model.Village
import nl.alverex.api.ApiHelper
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.showSnackbar

/**
 * Holds no state of its own, and all cached results are written to DataStorage, so any screen can
 * call these methods directly.
 */
object Api {

    fun getAllActivities(village_id: String, completionHandler: () -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "Activity"
        map["action"] = "getAllForApp"
        map["id"] = village_id
        ApiHelper.doRegularCall(map) {
            if(it.error == null) {
                // Replaces the whole cached list rather than merging into it, and runs the handler
                // only afterwards, so the handler always sees the fresh list in DataStorage.
                DataStorage.activities = it.data.getItems(Array<Activity>::class.java).toMutableList()
                completionHandler()
            }
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun getActivity(activity_id: String, completionHandler: (Activity) -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "Activity"
        map["action"] = "getForApp"
        map["id"] = activity_id
        ApiHelper.doCustomCall(map, Activity::class.java) {
            // The custom call reports failure by returning something other than the requested
            // class. When the result is an Activity but its data is null, neither the handler nor
            // the snackbar runs.
            if(it is Activity) {
                if(it.data != null) {
                    // Caches the item before the handler runs, so code inside the handler can
                    // already read it from DataStorage.
                    DataStorage.activityItem = it.data!!
                    completionHandler(it.data!!)
                }
            }
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun getAllCommunities(user_id: String, completionHandler: () -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "Organisation"
        map["action"] = "getAllForApp"
        map["id"] = user_id
        ApiHelper.doRegularCall(map) {
            if(it.error == null) {
                DataStorage.communities = it.data.getItems(Array<Community>::class.java).toMutableList()
                completionHandler()
            }
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun getCommunity(community_id: String, completionHandler: (Community) -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "Organisation"
        map["action"] = "getForApp"
        map["id"] = community_id
        // Unlike getActivity and getNews, the fetched community is not cached in DataStorage and
        // reaches the caller only through the handler.
        ApiHelper.doCustomCall(map, Community::class.java) {
            if(it is Community) {
                if(it.data != null)
                    completionHandler(it.data!!)
            }
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun markAsInteresting(community_id: String, user_id: String, completionHandler: () -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "Organisation"
        map["action"] = "markAsInteresting"
        map["id"] = community_id
        // The user id goes under its own "user" key next to the community id. No local state
        // changes here, so the caller must update its own marked list if needed.
        map["user"] = user_id
        ApiHelper.doRegularCall(map) {
            if(it.error == null)
                completionHandler()
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun getAllVillages(completionHandler: () -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "Village"
        map["action"] = "getAllForApp"
        // Has no id parameter, so the request asks for every village.
        ApiHelper.doRegularCall(map) {
            if(it.error == null) {
                DataStorage.villages = it.data.getItems(Array<Village>::class.java).toMutableList()
                completionHandler()
            }
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun getVillage(village_id: String, completionHandler: (Village) -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "Village"
        map["action"] = "getForApp"
        map["id"] = village_id
        ApiHelper.doCustomCall(map, Village::class.java) {
            if(it is Village) {
                if(it.data != null)
                    completionHandler(it.data!!)
            }
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun getAllNews(village_id: String, completionHandler: () -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "News"
        map["action"] = "getAllForApp"
        map["id"] = village_id
        ApiHelper.doRegularCall(map) {
            if(it.error == null) {
                DataStorage.news = it.data.getItems(Array<News>::class.java).toMutableList()
                completionHandler()
            }
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun getNews(news_id: String, completionHandler: (News) -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "News"
        map["action"] = "getForApp"
        map["id"] = news_id
        ApiHelper.doCustomCall(map, News::class.java) {
            if(it is News) {
                if(it.data != null) {
                    // Cached before the handler runs, as in getActivity.
                    DataStorage.newsItem = it.data!!
                    completionHandler(it.data!!)
                }
            }
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun userExists(user_id: String, completionHandler: (Boolean) -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "User"
        map["action"] = "exists"
        map["id"] = user_id
        ApiHelper.doCustomCall(map, Exists::class.java) {
            if(it is Exists)
                // Passes the server's flag straight on, so the handler runs for both true and
                // false. The snackbar is shown only when decoding into Exists fails.
                completionHandler(it.exists)
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun updateUser(completionHandler: () -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "User"
        map["action"] = "update"
        // Throws a NullPointerException if no user is stored, before any request is sent.
        map["id"] = LocalSharedPreferenceHelper.user!!._id
        val state = PushState()
        state.receives_village_activity_push = LocalSharedPreferenceHelper.activity_state
        state.receives_village_news_push = LocalSharedPreferenceHelper.news_state
        // Marked organisations are only sent when community pushes are enabled
        if(LocalSharedPreferenceHelper.community_state)
            // Sends the user's isMarked list as the organisations to receive pushes for. When
            // community pushes are off, an empty list is sent instead.
            state.organisations =  LocalSharedPreferenceHelper.user!!.isMarked
        else state.organisations = emptyList()
        // Serialises the whole PushState to JSON and sends it under one "content" key, unlike
        // registerUser, which sends each field as its own entry.
        map["content"] = Gson().toJson(state)
        ApiHelper.doRegularCall(map) {
            if(it.error == null)
                completionHandler()
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun notifyAppUsage(user_id:String, completionHandler: () -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "User"
        map["action"] = "notifyAppUsage"
        map["id"] = user_id
        ApiHelper.doRegularCall(map) {
            if(it.error == null)
                completionHandler()
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

    fun registerUser(village_id: String,village_news_push:Boolean,
                     village_activity_push:Boolean,
                     community_push:Boolean,
                     completionHandler: (String) -> Unit) {
        val map = HashMap<String,String>()
        map["module"] = "User"
        map["action"] = "register"
        map["village"] = village_id
        // Gson turns the boolean into the text true or false, because the map holds only strings.
        map["receives_village_news_push"] = Gson().toJson(village_news_push)
        map["receives_village_activity_push"] = Gson().toJson(village_activity_push)
        if(community_push)
            // The stored user is read only in this branch, so a registration with community pushes
            // off works even when no user is stored yet.
            map["organisations"] = Gson().toJson(LocalSharedPreferenceHelper.user!!.isMarked)
        else map["organisations"] = Gson().toJson(emptyList<String>())
        ApiHelper.doCustomCall(map, User::class.java) {
            if(it is User) {
                if(it.data != null)
                    // Hands back only the new user's _id, and stores nothing locally, so the
                    // caller is responsible for saving the registered user.
                    completionHandler(it.data!!._id)
            }
            else showSnackbar("Er is iets fout gegaan", INFO)
        }
    }

}
