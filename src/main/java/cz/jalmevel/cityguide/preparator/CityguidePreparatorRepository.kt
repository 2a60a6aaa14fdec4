/*
 * Downloads the database XML on a worker thread, parses it with a pull parser into four row lists,
 * and writes them through SectionDao.insert. It then reports to the caller on the main thread.
 * import uses the configured c.preparatorUrl, while importCustomUrl takes any URL. Items and
 * controls take the guid of the most recent section tag, so they must follow their section in the
 * document.
 */
package cz.jalmevel.cityguide.preparator

import android.app.Activity
import android.util.Xml
import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.Control
import cz.jalmevel.cityguide.model.DatabaseInfo
import cz.jalmevel.cityguide.model.Item
import cz.jalmevel.cityguide.model.Section
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Imports the database XML: <database version update> holding <section guid type title> with
 * <item guid title text/> and <control type title text/>. Rows are inserted or replaced by guid in one
 * transaction, so a diff file applies on top of the data.
 */
class CityguidePreparatorRepository {
    /** The update URL stored by the last import. */
    val updateContentUrlLiveData: LiveData<String> = DB.sectionDao().loadUpdateUrl()

    fun import(activity: Activity, onResult: (errorCode: Int?, errorMsg: String?) -> Unit, onProgress: (percent: Int) -> Unit) =
            importCustomUrl(c.preparatorUrl, activity, onResult, onProgress)

    /** onResult and onProgress run on the main thread; onResult gets (null, null) on success. */
    fun importCustomUrl(url: String, activity: Activity, onResult: (errorCode: Int?, errorMsg: String?) -> Unit, onProgress: (percent: Int) -> Unit) {
        thread {
            val (errorCode, errorMsg) = try {
                // Any I/O failure, from connecting to reading the body, ends as ERROR_CONNECTION
                // with the exception text.
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    // A non-200 answer, including other 2xx codes, reports the HTTP status and its
                    // message, for example 404 with "Not Found", and nothing is saved.
                    connection.responseCode to connection.responseMessage
                } else {
                    connection.inputStream.use { save(it) { percent -> activity.runOnUiThread { onProgress(percent) } } }
                    null to null
                }
            } catch (e: IOException) {
                ERROR_CONNECTION to e.toString()
            } catch (e: Exception) {
                // Anything else ends as ERROR_PARSE: a missing required attribute hitting !!, a
                // guid or version that isn't a number, or malformed XML. These all happen before
                // insert, so nothing is written.
                ERROR_PARSE to e.toString()
            }
            activity.runOnUiThread { onResult(errorCode, errorMsg) }
        }
    }

    private fun save(input: InputStream, onProgress: (Int) -> Unit) {
        val sections = mutableListOf<Section>()
        val items = mutableListOf<Item>()
        val controls = mutableListOf<Control>()
        val info = mutableListOf<DatabaseInfo>()
        val parser = Xml.newPullParser()
        parser.setInput(input, null)
        // Holds the guid of the last section start tag seen. Items or controls that come before
        // any section get 0.
        var sectionGuid = 0L
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            // Attributes are read without a namespace, and a missing one comes back as null.
            fun attribute(name: String): String? = parser.getAttributeValue(null, name)
            when (parser.name) {
                "database" -> info += DatabaseInfo(0, attribute("version")!!.toInt(), attribute("update"))
                "section" -> {
                    sectionGuid = attribute("guid")!!.toLong()
                    sections += Section(sectionGuid, attribute("type"), attribute("title"))
                }
                "item" -> items += Item(attribute("guid")!!.toLong(), sectionGuid, attribute("title"), attribute("text"))
                "control" -> controls += Control(sectionGuid, attribute("type")!!, attribute("title"), attribute("text"))
            }
        }
        // Progress is coarse: 50 once parsing finishes, and 100 after the insert.
        onProgress(50)
        DB.sectionDao().insert(sections, items, controls, info)
        onProgress(100)
    }

    companion object {
        /** Error codes besides the HTTP statuses. */
        const val ERROR_CONNECTION = -1
        const val ERROR_PARSE = -2
    }
}
