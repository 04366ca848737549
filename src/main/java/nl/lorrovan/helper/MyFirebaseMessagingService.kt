/*
 * Handles push messages whose data payload names a news article or an activity. For either type it
 * first refreshes that list from Api for the stored user's village. It then fetches the single
 * item by id, puts it in DataStorage and shows a deep-link dialog on the UI thread. A stored user
 * is required, because the village id is taken with a non-null assertion.
 */
package nl.lorrovan.helper

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import nl.lorrovan.api.Api
import nl.lorrovan.model.Activity
import nl.alverex.wemalibrary.globalContext

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Only delegates to the superclass; the token is not stored or sent here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        handleMessage(remoteMessage)
    }

    // The data holds the item id under "id" and its type under "type"
    private fun handleMessage(remoteMessage: RemoteMessage) {
        // Any other type is ignored.
        val message = remoteMessage.data
        // Messages with an empty data map do nothing.
        if (!message.isEmpty()) {
            if (message["type"] == "news_article") {
                Api.getAllNews(LocalSharedPreferenceHelper.user!!.village_id) {
                    findNewsArticle(remoteMessage)
                }
            } else if (message["type"] == "activity") {
                Api.getAllActivities(LocalSharedPreferenceHelper.user!!.village_id) {
                    findActivity(remoteMessage)
                }
            }
        }
    }

    /**
     * Fetches the activity list again and matches the id in DataStorage.activities. This gives the
     * display day and month, which the single-item result then has copied onto it.
     */
    private fun findActivity(remoteMessage: RemoteMessage) {
        val data = Activity()
        Api.getAllActivities(LocalSharedPreferenceHelper.user!!.village_id) {
            val activity = DataStorage.activities.firstOrNull {
                it._id == remoteMessage.data["id"]
            }
            // With no match, data keeps the defaults from Activity(), and those are what get
            // copied.
            if (activity != null) {
                data.display_day = activity.date.display_day.toString()
                data.display_month = activity.date.display_month.toString()
            }
            // Started once the list call above has filled data, so its fields are there to copy over.
            Api.getActivity(remoteMessage.data["id"] ?: return@getAllActivities) {
                DataStorage.activityItem = it
                DataStorage.activityItem.display_month = data.display_month
                DataStorage.activityItem.display_day = data.display_day
                // The dialog is posted to the UI thread because the Api callback is not assumed to
                // run there.
                globalContext.runOnUiThread({
                    DialogHelper.showDeeplinkDialog(DataStorage.activityItem.title.string, "Activity")
                })
            }
        }
    }

    private fun findNewsArticle(remoteMessage: RemoteMessage) {
        // A message without an id returns here, so no fetch or dialog happens.
        Api.getNews(remoteMessage.data["id"] ?: return) {
            DataStorage.newsItem = it
            globalContext.runOnUiThread({
                DialogHelper.showDeeplinkDialog(DataStorage.newsItem.title.string, "News")

            })
        }
    }

}
