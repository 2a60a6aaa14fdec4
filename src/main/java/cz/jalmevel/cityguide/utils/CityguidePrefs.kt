/*
 * Keeps small app state in the private cityguide SharedPreferences. Each string property is stored
 * under its own property name, mplaCard as Gson JSON, the test XML URLs as one newline-joined
 * string, and notification switches per topic.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import com.google.gson.Gson
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.et_kutils.appContext
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object CityguidePrefs {
    /**
     * Looked up on every access, so appContext must already be set by App.onCreate.
     */
    private val prefs get() = appContext.getSharedPreferences("cityguide", Context.MODE_PRIVATE)

    private fun string() = object : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getString(property.name, null)
        // apply writes asynchronously, and setting null removes the key.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) = prefs.edit().putString(property.name, value).apply()
    }

    var mplaHandleId by string()
    var mplaRz by string()
    private var mplaCardJson by string()
    var mplaCard: MplaCard?
        get() = mplaCardJson?.let { Gson().fromJson(it, MplaCard::class.java) }
        set(value) {
            mplaCardJson = value?.let { Gson().toJson(it) }
        }
    private var authToken by string()
    private var testXmlUrls by string()

    fun setFirebaseAuthToken(token: String) {
        authToken = token
    }

    fun getTestXmlUrls() = testXmlUrls?.split("\n") ?: emptyList()

    fun addTestXmlUrl(url: String) {
        // For example, stored a\nb plus c gives a\nb\nc; with nothing stored, the result is just
        // the new URL.
        testXmlUrls = (getTestXmlUrls() + url).joinToString("\n")
    }

    /**
     * Keys are notification_ followed by the topic, and unset topics read as off.
     */
    fun isNotificationOn(topic: String) = prefs.getBoolean("notification_$topic", false)

    fun setNotificationOn(topic: String, on: Boolean) = prefs.edit().putBoolean("notification_$topic", on).apply()
}
