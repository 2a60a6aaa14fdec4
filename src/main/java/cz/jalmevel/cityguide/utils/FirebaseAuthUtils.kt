/*
 * Reads the signed-in user's profile out of the display name on every property read, so nothing is
 * cached and every value is null when no one is signed in. The name is the text before the first
 * "|", and gender and birth are looked up as strings in the JSON after it. The gender categories
 * map is sorted by code, so F comes before M.
 */
package cz.jalmevel.cityguide.utils

import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.util.TreeMap

/**
 * The Profile save keeps the profile in the display name: the name, then "|" and the other fields
 * as JSON, e.g. Jana|{"birth": "1.2.1990","gender": "F"}.
 */
object FirebaseAuthUtils {
    private val displayName get() = FirebaseAuth.getInstance().currentUser?.displayName

    val name get() = displayName?.substringBefore("|")
    val gender get() = profileField("gender")
    val birth get() = profileField("birth")
    val email get() = FirebaseAuth.getInstance().currentUser?.email
    val genderCategories get() = TreeMap(mapOf("F" to "Žena", "M" to "Muž"))
    val availableProviders get() = listOf(AuthUI.IdpConfig.EmailBuilder().build())

    /**
     * With no "|" the text after it is empty, and Gson returns null for empty input, so the field
     * is null. Malformed JSON is caught and also gives null. For example, "Jana|{}" gives the name
     * Jana and no gender.
     */
    private fun profileField(key: String) = try {
        Gson().fromJson(displayName?.substringAfter("|", ""), JsonObject::class.java)?.get(key)?.asString
    } catch (e: JsonParseException) {
        null
    }
}
