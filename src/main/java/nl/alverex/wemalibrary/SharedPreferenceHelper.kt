/*
 * Stores and reads typed values in one private SharedPreferences file, named by a string resource.
 * Most methods reach it through globalContext, while the Context overloads use the caller's
 * context and open the same file.
 */
package nl.alverex.wemalibrary

import android.content.Context

object SharedPreferenceHelper
{

    // Set once in init when the object is first touched, so globalContext must already be usable
    // by then.
    val PREF_APP: String

    val SESSION_TOKEN = "SESSION_TOKEN"
    val DEVICE_TOKEN_ID = "DEVICE_TOKEN_ID"

    // In-memory flags only, never written to preferences, so they reset to false when the process
    // restarts.
    var cameFromDeeplink: Boolean = false
    var isNewsArticle: Boolean = false

    init { PREF_APP = globalContext.getString(R.string.app_pref_id) }

    fun savePreferenceInteger(key: String, value: Int)
    {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following get sees the new value.
        globalContext.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    fun getPreferenceInteger(key: String, defaultValue: Int): Int
    {
        return globalContext.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).getInt(key, defaultValue)
    }

    fun savePreferenceString(key: String, value: String)
    {
        globalContext.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun savePreferenceString(context: Context, key: String, value: String)
    {
        context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getPreferenceString(key: String, defaultValue: String): String
    {
        // toString() makes the result non-null, unlike the Context overload below, which can
        // return null.
        return globalContext.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).getString(key, defaultValue).toString()
    }

    fun getPreferenceString(context: Context, key: String, defaultValue: String): String? {
        return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).getString(key, defaultValue)
    }

    fun savePreferenceBoolean(key: String, value: Boolean)
    {
        globalContext.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }

    fun getPreferenceBoolean(key: String, defaultValue: Boolean): Boolean
    {
        return globalContext.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).getBoolean(key, defaultValue)
    }


    // Checked condition ids are kept as one comma-separated string under "AVG"
    fun hasChecked(id: String) : Boolean
    {
        val s = globalContext.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).getString("AVG", "")
        // Only a whole stored id counts as checked, not one that is part of another id.
        return s!!.split(" , ").contains(id)
    }

    fun checkConditions(id: String)
    {
        // Each call appends id plus " , " with no duplicate check: checking "a" then "b" stores "a
        // , b , ", which hasChecked splits back into "a" and "b".
        globalContext.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit().putString("AVG", globalContext.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).getString("AVG", "")+ id+" , ").apply()
    }

}
