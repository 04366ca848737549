package nl.lorrovan.controller

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.splashscreen.*
import com.google.firebase.messaging.FirebaseMessaging
import nl.lorrovan.R
import nl.lorrovan.api.Api
import nl.lorrovan.helper.LocalSharedPreferenceHelper
import nl.lorrovan.helper.showSettingsDialog
import nl.lorrovan.model.User
import nl.alverex.api.ApiHelper
import nl.alverex.api.Router
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DeviceProfileHelper
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext

class Splashscreen : ApplicationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.splashscreen)

        // A push or deeplink with a type and id loads that item first; the flags are set only
        // inside the callback, before the normal splash flow continues.
        if (intent.getStringExtra("type") == "news_article") {
            // Throws if the intent has the type but no id extra.
            val news_id = intent.getStringExtra("id")!!

            Api.getNews(news_id) {
                SharedPreferenceHelper.cameFromDeeplink = true
                SharedPreferenceHelper.isNewsArticle = true

                splashFlow()
            }
        } else if (intent.getStringExtra("type") == "activity") {
            val activity_id = intent.getStringExtra("id")!!

            Api.getActivity(activity_id) {
                it.display_day = "${it.date.display_day}"
                SharedPreferenceHelper.cameFromDeeplink = true
                SharedPreferenceHelper.isNewsArticle = false

                splashFlow()
            }
        } else {
            splashFlow()
        }
    }

    private fun splashFlow()
    {
        //Check if a newer version is available on the Play Store
        ApiHelper.checkPlaystoreVersion { version ->

            var packageInfo: PackageInfo? = null

            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            // A version value of 0 or missing package info counts as "no update" and the flow
            // continues.
            if(packageInfo != null && version.value != 0)
            {
                // Compares the store version against the installed versionCode; a higher store
                // version blocks the flow.
                if(version.value > packageInfo.versionCode) //If update is available
                {
                    //Show update button.
                    update_layout.visibility = View.VISIBLE
                    update_btn.setOnClickListener {

                        val intent = Intent(Intent.ACTION_VIEW)
                        // Failure to open the store, such as no app handling market links, is
                        // ignored, and the user stays on the splash screen.
                        intent.data = Uri.parse("market://details?id=nl.alverex.wemalibrary")
                        try {
                            globalContext.startActivity(intent)
                        } catch (e: Exception) {
                        }

                    }
                    // Returns without calling continueFlow, so the app never reaches the dashboard
                    // while an update is available.
                    return@checkPlaystoreVersion
                }
                else { //When no update available or Something went wrong , Continue flow
                    continueFlow()
                }
            } else { //When no update available or Something went wrong , Continue flow
                continueFlow()
            }

        }
    }

    private fun continueFlow() {

        // The device is registered on every launch, and nothing waits for it to finish.
        DeviceProfileHelper.registerDevice {}

        // No stored user means first launch: a user with a default village id is saved before news
        // is fetched for it.
        if(LocalSharedPreferenceHelper.user == null) //When first launch, store a user with the default village
        {

            val user = User()

            // The village id depends on the Router url; the beta and default branches use the same
            // id.
            if(Router.url.contains("dev"))
                user.village_id = "5fabe61c51c30933bf1683da"
            else if(Router.url.contains("beta"))
                user.village_id = "5fc8ea87bd3f0a18e12b7d08"
            else
                user.village_id = "5fc8ea87bd3f0a18e12b7d08"

            LocalSharedPreferenceHelper.saveProfile(user)
            Api.getAllNews(LocalSharedPreferenceHelper.user!!.village_id) {

                startActivity(Intent(this@Splashscreen, Dashboard::class.java))
                finish()
            }
        }
        else {

            // An empty _id means no account is linked, so the user must choose a village in the
            // settings dialog.
            if(LocalSharedPreferenceHelper.user!!._id != "") //If user id exists , Check if user exist on database
            {

                Api.userExists(LocalSharedPreferenceHelper.user!!._id) {

                    if(it) //If user exists on db , continue to dashboard
                    {
                        Api.notifyAppUsage(LocalSharedPreferenceHelper.user!!._id) {

                            startActivity(Intent(this@Splashscreen, Dashboard::class.java))
                            finish()

                        }
                    }
                    else //If user doesn't exists on db, remove notifications and reset the local user
                    {

                        // When the server no longer knows the user, the subscription to the "all"
                        // topic is removed and the local ids are cleared. Because _id is now
                        // empty, the next launch shows the settings dialog.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("all")

                        val user = LocalSharedPreferenceHelper.user!!
                        user._id = ""
                        user.organisation_id = ""
                        user.hasSeenSettingsScreen = false
                        LocalSharedPreferenceHelper.saveProfile(user)
                        startActivity(Intent(this@Splashscreen, Dashboard::class.java))
                        finish()

                    }

                }


            }
            else //If user id doesn't exists , user must select a village
            {
                //Show settings dialog to select a village
                showSettingsDialog {
                    DialogHelper.showProgressDialog()
                    // The dialog callback is expected to have stored a user id, which is then
                    // linked to the device before usage is reported.
                    DeviceProfileHelper.appendUserId(LocalSharedPreferenceHelper.user!!._id) { //Link the user id to the device profile

                        Api.notifyAppUsage(LocalSharedPreferenceHelper.user!!._id) { //Notify app usage to the api

                            startActivity(Intent(this@Splashscreen, Dashboard::class.java))
                            finish()
                        }
                    }
                }
            }

        }

    }
}
