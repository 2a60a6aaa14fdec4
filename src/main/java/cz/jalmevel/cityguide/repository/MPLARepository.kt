/*
 * Runs each MPLA request on its own thread and returns a LiveData that starts at LOADING and then
 * receives one final Resource through postValue. getCard and getPermissionLink send GETs and parse
 * the JSON body with Gson. createCard posts a form and keeps the raw body as the handle.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.cityguide.model.PermissionLinkRes
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * The MPLA calls of the services API (c.clientBaseUrl + "mpla/..."): LOADING, then SUCCESS with the
 * data, ERROR with the response body as message, or ERROR_CONNECTION when the server can't be reached.
 */
object MPLARepository {
    fun getCard(cardId: String): LiveData<Resource<MplaCard>> =
            call("mpla/card/${encode(cardId)}", null) { Gson().fromJson(it, MplaCard::class.java) }

    fun getPermissionLink(email: String, embed: Boolean): LiveData<Resource<PermissionLinkRes>> =
            call("mpla/permission-link?email=${encode(email)}&embed=$embed", null) { Gson().fromJson(it, PermissionLinkRes::class.java) }

    /** Registers the card for the e-mail; the data is the card's handle. */
    fun createCard(email: String, cardNumber: String): LiveData<Resource<String>> =
            call("mpla/card", "email=${encode(email)}&pan=${encode(cardNumber)}") { it }

    /**
     * Encodes as form data, so a space becomes + and @ becomes %40.
     */
    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    private fun <T> call(path: String, form: String?, parse: (String) -> T): LiveData<Resource<T>> {
        // Created with LOADING, so an observer sees that state right away, before the thread posts
        // the result.
        val result = MutableLiveData(Resource<T>(Status.LOADING, null, null))
        thread {
            result.postValue(try {
                val connection = URL(c.clientBaseUrl + path).openConnection() as HttpURLConnection
                form?.let {
                    connection.doOutput = true
                    connection.outputStream.use { output -> output.write(it.toByteArray()) }
                }
                // Any 2xx code counts as success, and the body is read whole as text.
                if (connection.responseCode in 200..299) {
                    Resource(Status.SUCCESS, parse(connection.inputStream.reader().use { it.readText() }), null)
                } else {
                    // errorStream can be null, for example when there is no error body, and the
                    // message is then null.
                    Resource(Status.ERROR, null, connection.errorStream?.reader()?.use { it.readText() })
                }
            } catch (e: IOException) {
                Resource(Status.ERROR_CONNECTION, null, e.toString())
            })
        }
        return result
    }
}
