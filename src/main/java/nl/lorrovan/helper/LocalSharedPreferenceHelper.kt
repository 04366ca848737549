/*
 * Wraps Android SharedPreferences for the logged-in user and three notification switches. The user
 * is kept as Gson JSON under "logged_user", and each switch is a boolean under its own key. The
 * three state getters read their stored keys on every access. The save functions write with apply,
 * so the in-memory preference map changes at once and the disk write happens later.
 */
package nl.lorrovan.helper

import android.content.Context
import com.google.gson.Gson
import nl.lorrovan.R
import nl.lorrovan.model.User
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.alverex.wemalibrary.globalContext

object LocalSharedPreferenceHelper {
    /**
     * Read from a string resource when the object is first used, so globalContext must already be
     * set by then.
     */
    val PREF_APP = globalContext.getString(R.string.app_pref_id)

    val SESSION = "SESSION"
    val SESSION_TOKEN = "SESSION_TOKEN"
    val DEVICE_TOKEN_ID = "DEVICE_TOKEN_ID"

    /**
     * Reads "activity_state_bool" through SharedPreferenceHelper on each access;
     * saveActivitySwitchState writes that same key.
     */
    var activity_state: Boolean = false
        get() {
            return SharedPreferenceHelper.getPreferenceBoolean("activity_state_bool", false)
        }
        set(enabled) {
            field = enabled
        }

    /**
     * A null user is written as the JSON text "null", which Gson reads back as null.
     */
    fun saveProfile(user: User?) {
        globalContext.getSharedPreferences(SharedPreferenceHelper.PREF_APP, Context.MODE_PRIVATE).edit().putString("logged_user", Gson().toJson(user)).apply()
    }

    var community_state: Boolean = false
        get() {
            return SharedPreferenceHelper.getPreferenceBoolean("community_state_bool", false)
        }
        set(enabled) {
            field = enabled
        }

    fun savePreferenceString(key: String, value: String) {
        globalContext.getSharedPreferences(SharedPreferenceHelper.PREF_APP, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getPreferenceString(key: String, defaultValue: String): String {
        // toString turns a null result into the text "null" rather than returning null.
        return globalContext.getSharedPreferences(SharedPreferenceHelper.PREF_APP, Context.MODE_PRIVATE).getString(key, defaultValue).toString()
    }

    var news_state: Boolean = false
        get() {
            return SharedPreferenceHelper.getPreferenceBoolean("news_state_bool", false)
        }
        set(enabled) {
            field = enabled
        }

    /**
     * With nothing stored the default is the empty string, which Gson parses to null. Each read
     * builds a new User, so edits must go through saveProfile.
     */
    var user: User? = null
        get() {
            return Gson().fromJson(getPreferenceString("logged_user", ""), User::class.java)
        }
        set(value) {
            field = value
        }

    fun saveNewsSwitchState(state: Boolean) {
        globalContext.getSharedPreferences(SharedPreferenceHelper.PREF_APP, Context.MODE_PRIVATE).edit().putBoolean("news_state_bool", state).apply()
    }

    fun saveActivitySwitchState(state: Boolean) {
        globalContext.getSharedPreferences(SharedPreferenceHelper.PREF_APP, Context.MODE_PRIVATE).edit().putBoolean("activity_state_bool", state).apply()
    }

    fun saveCommunitySwitchState(state: Boolean) {
        globalContext.getSharedPreferences(SharedPreferenceHelper.PREF_APP, Context.MODE_PRIVATE).edit().putBoolean("community_state_bool", state).apply()
    }
}
