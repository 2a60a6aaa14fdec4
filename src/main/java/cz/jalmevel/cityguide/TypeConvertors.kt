/*
 * Reads the error body of a failed MPLA call into MplaError. MplaCardPickerDialogFragment uses it
 * to find the message to show.
 */
package cz.jalmevel.cityguide

import com.google.gson.Gson
import com.google.gson.JsonParseException
import cz.jalmevel.cityguide.model.MplaError

class TypeConvertors {
    /** null for a null or invalid JSON. */
    fun mplaErrorFromJson(json: String?): MplaError? = try {
        Gson().fromJson(json, MplaError::class.java)
    } catch (e: JsonParseException) {
        null
    }
}
