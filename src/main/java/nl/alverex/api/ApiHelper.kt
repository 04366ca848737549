/*
 * Sends the app's backend requests through one shared Volley queue. Each request is a POST of form
 * parameters with an app token header and a session token header, and GsonRequest parses the reply
 * into a model class. Registering the device stores a push profile id, which the push-token and
 * profile-update calls later send back as push_profile_id, so registration has to finish first.
 * Login stores the session token that logout, regular, custom and setting calls send; when no
 * token is stored, they fall back to the default session string. Most success listeners hide the
 * progress dialog after they handle the reply.
 */
package nl.alverex.api

import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import nl.alverex.model.AvgModel
import nl.alverex.model.DefaultModel
import nl.alverex.model.PlayStoreStatus
import nl.alverex.model.PushResponse
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.GsonRequest
import nl.alverex.wemalibrary.R
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.VolleyHelper
import nl.alverex.wemalibrary.encryptPassword
import nl.alverex.wemalibrary.globalContext
import nl.alverex.wemalibrary.INFO
import nl.alverex.wemalibrary.showSnackbar
import java.lang.reflect.Type

/**
 * Wraps every backend call the app makes. Each call posts form parameters, parses the reply with
 * Gson into the given model and runs its handler on Volley's success listener only; a failed
 * request never calls the completion handler, GsonRequest hides the progress dialog and shows a
 * snackbar instead.
 */
object ApiHelper {

    /**
     * Every call here queues its request on this one instance; because it is a var, a replacement
     * affects only requests queued after the swap.
     */
    var volleyHelper: VolleyHelper = VolleyHelper()

    //region Device Management

    fun registerDeviceProfile(completionHandler: () -> Unit) {
        val params = HashMap<String, String>()
        params["action"] = "registerPushProfile"

        val model = PushResponse::class.java

        // Registration sends the default session token rather than the stored one, so it can run
        // before any login.
        val headers = hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token), "X-App-Session-Token" to globalContext.getString(R.string.default_session))
        val success = Response.Listener<PushResponse> { response ->
            if (response != null) {
                // The server's insertID is saved as the push profile id; appendPushToken and
                // updateDeviceProfile read it back, and they send an empty string if this has not
                // run yet.
                SharedPreferenceHelper.savePreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, response.data.insertID)
                // The handler runs only after the id is saved, so a caller can chain
                // appendPushToken from it.
                completionHandler()
            }
        }
        val request = GsonRequest(Request.Method.POST, Router.pushUrl, model, params, headers, success)
        volleyHelper.addToRequestQueue(request)
    }

    fun appendPushToken(pushwooshId: String, completionHandler: () -> Unit) {
        val params = HashMap<String, String>()
        params["action"] = "appendPushToken"
        params["push_profile_id"] = SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "")
        params["push_token"] = pushwooshId

        val model = PushResponse::class.java

        val headers = hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token), "X-App-Session-Token" to globalContext.getString(R.string.default_session))
        // The reply is not inspected; any parsed reply runs the handler.
        val success = Response.Listener<PushResponse> { response ->
            Log.e("DEVICE_TOKEN", "PUSH TOKEN APPENDED")
            completionHandler()
        }
        val request = GsonRequest(Request.Method.POST, Router.pushUrl, model, params, headers, success)
        volleyHelper.addToRequestQueue(request)
    }

    fun updateDeviceProfile(pushProfile: Any, completionHandler: () -> Unit) {
        val params = HashMap<String, String>()
        params["action"] = "updatePushProfile"
        params["push_profile_id"] = SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "")
        // The profile object, of any type, becomes a single JSON string parameter, e.g. an object
        // with field lang = "nl" is sent as {"lang":"nl"}.
        params["push_profile"]= Gson().toJson(pushProfile)

        val model = PushResponse::class.java

        val headers = hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token), "X-App-Session-Token" to globalContext.getString(R.string.default_session))
        val success = Response.Listener<PushResponse> { response ->
            if (response != null) {
                completionHandler()
            }
        }
        val request = GsonRequest(Request.Method.POST, Router.pushUrl, model, params, headers, success)
        volleyHelper.addToRequestQueue(request)
    }

    //endregion

    //region session management

    fun login(mail: String, password: String, module: String, completionHandler: (String) -> Unit) {
        val params = HashMap<String, String>()
        params["module"] = module
        params["action"] = "login"
        params["user_name"] = mail
        // Only the output of encryptPassword goes into the form, not the typed password.
        params["user_pass"] = password.encryptPassword()

        val model = DefaultModel::class.java

        val headers = hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token), "X-App-Session-Token" to globalContext.getString(R.string.default_session))
        val success = Response.Listener<DefaultModel> { response ->
            if (response.error == null && response.user != null) {
                // The token is saved before the handler runs, so any request the handler starts
                // already carries the new session.
                SharedPreferenceHelper.savePreferenceString(SharedPreferenceHelper.SESSION_TOKEN, response.app_session_token!!)
                completionHandler(response.user!!._id)
            } else {
                showSnackbar(response.error ?: "Er is iets fout gegaan", INFO)
            }
            // This runs after either branch, so the dialog closes whether the login succeeded or
            // not.
            DialogHelper.hideProgressDialog()
        }
        val request = GsonRequest(Request.Method.POST, Router.securityUrl, model, params, headers, success)
        volleyHelper.addToRequestQueue(request)
    }

    fun logout(module: String, completionHandler: () -> Unit) {
        val params = HashMap<String, String>()
        params["module"] = module
        params["action"] = "logout"

        val model = DefaultModel::class.java

        // Logout sends the stored session token so that this session is the one that ends; if
        // nothing is stored, the default session is sent.
        val headers = hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token), "X-App-Session-Token" to SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.SESSION_TOKEN, globalContext.getString(R.string.default_session)))
        val success = Response.Listener<DefaultModel> { response ->
            if (response.error == null && response.user != null && response.app_session_token != null) {
                // The default session takes the ended one's place for every later call.
                SharedPreferenceHelper.savePreferenceString(SharedPreferenceHelper.SESSION_TOKEN, globalContext.getString(R.string.default_session))
                completionHandler()
            }
            DialogHelper.hideProgressDialog()
        }
        val request = GsonRequest(Request.Method.POST, Router.securityUrl, model, params, headers, success)
        volleyHelper.addToRequestQueue(request)
    }

    fun forgotPassword(mail: String, module: String, completionHandler: () -> Unit) {
        val params = HashMap<String, String>()
        params["module"] = module
        params["action"] = "app_password_reset"
        params["user_name"] = mail

        val model = DefaultModel::class.java

        val headers = hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token), "X-App-Session-Token" to globalContext.getString(R.string.default_session))
        val success = Response.Listener<DefaultModel> { response ->
            if (response.error == null) {
                completionHandler()
            } else {
                showSnackbar(response.error!!, INFO)
            }

            DialogHelper.hideProgressDialog()
        }
        val request = GsonRequest(Request.Method.POST, Router.securityUrl, model, params, headers, success)
        volleyHelper.addToRequestQueue(request)
    }

    //endregion

    //region Regular Calls

    fun doRegularCall(params: HashMap<String, String>, completionHandler: (DefaultModel) -> Unit) {
        // The caller supplies every form parameter, including module and action, and the reply
        // must fit DefaultModel.
        val model = DefaultModel::class.java

        // The stored session is sent once login has saved one; until then, the default session is
        // used.
        val headers = hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token), "X-App-Session-Token" to SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.SESSION_TOKEN, globalContext.getString(R.string.default_session)))
        val success = Response.Listener<DefaultModel> { response ->
            if (response != null) {
                // An error reply shows the server's text in a snackbar and skips the handler; the
                // dialog closes in both cases.
                if (response.error == null) {
                    completionHandler(response)
                } else {
                    showSnackbar(response.error!!, INFO)
                }
            }
            DialogHelper.hideProgressDialog()
        }
        val request = GsonRequest(Request.Method.POST, Router.url, model, params, headers, success)
        volleyHelper.addToRequestQueue(request)
    }

    fun doCustomCall(params: HashMap<String, String>, clazz: Type, completionHandler: (Any) -> Unit) {
        // clazz chooses the Gson target, so a caller can pass a plain class or a generic Type; the
        // handler receives the parsed object as Any and has to cast it.
        val model = clazz

        val headers = hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token), "X-App-Session-Token" to SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.SESSION_TOKEN, globalContext.getString(R.string.default_session)))
        val success = Response.Listener<Any> { response ->
            completionHandler(response)
            DialogHelper.hideProgressDialog()
        }
        val request = GsonRequest(Request.Method.POST, Router.url, model, params, headers, success)
        volleyHelper.addToRequestQueue(request)
    }

    //endregion

    //region non-user calls

    fun checkPlaystoreVersion(completionHandler: (PlayStoreStatus) -> Unit) {
        val params = HashMap<String, String>()
        params["action"] = "getSettingObject"
        // The settings endpoint returns the setting named by this key.
        params["settingKey"] = "play_store_version"

        val model = PlayStoreStatus::class.java

        // The stored session is used if one exists, so the same call works both signed in and
        // signed out.
        val headers = hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token), "X-App-Session-Token" to SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.SESSION_TOKEN, globalContext.getString(R.string.default_session)))
        val success = Response.Listener<PlayStoreStatus> { response ->
            completionHandler(response)
            DialogHelper.hideProgressDialog()
        }
        // This goes to settingUrl instead of the general url used by the regular calls.
        val request = GsonRequest(Request.Method.POST, Router.settingUrl, model, params, headers, success)
        volleyHelper.addToRequestQueue(request)
    }

    fun getAvgConditions(completionHandler: (AvgModel?) -> Unit) {
        val params = HashMap<String, String>()
        // Module and action are fixed here, whereas in doRegularCall the caller sets them.
        params["module"] = "Avg"
        params["action"] = "getAllForApp"

        val model = AvgModel::class.java

        val headers = hashMapOf("X-App-Token" to globalContext.getString(R.string.app_token), "X-App-Session-Token" to SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.SESSION_TOKEN, globalContext.getString(R.string.default_session)))
        // A null reply is dropped without calling the handler, and this listener does not hide the
        // progress dialog.
        val success = Response.Listener<AvgModel?> { response ->
            if (response != null) {
                completionHandler(response)
            }
        }
        val request = GsonRequest(Request.Method.POST, Router.url, model, params, headers, success)
        volleyHelper.addToRequestQueue(request)
    }

    //endregion
}
