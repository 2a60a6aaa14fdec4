// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

lateinit var appContext: Context

private val density get() = appContext.resources.displayMetrics.density
val Int.dp: Int get() = (this * density).toInt()
val Float.dp: Float get() = this * density
val Double.dp: Double get() = this * density
@JvmName("dpOf")
fun getDp(value: Int) = value.dp
@JvmName("dpOf")
fun getDp(value: Float) = value.dp

fun Context.getETColor(res: Int) = ContextCompat.getColor(this, res)

object FormatterUtils {
    const val FMT_DD_MM_YYYY = "dd.MM.yyyy"
    const val FMT_DD_M_YYYY = "d.M.yyyy"
}

fun String.toDate(format: String): Date? = try {
    SimpleDateFormat(format, Locale.getDefault()).parse(this)
} catch (e: ParseException) {
    null
}

fun Date.toString(format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(this)

fun Context.showOkDialog(title: String?, message: String?) {
    AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show()
}

fun Context.showOkCancelDialog(title: String?, message: String?, onOk: DialogInterface.OnClickListener?,
                               onCancel: DialogInterface.OnClickListener? = null, okText: String = getString(R.string.ok)) {
    AlertDialog.Builder(this).setTitle(title).setMessage(message)
        .setPositiveButton(okText, onOk).setNegativeButton(R.string.cancel, onCancel).show()
}

/** yesText null: the plain "Ano". */
fun Context.showYesNoNeutralDialog(title: String?, message: String?, yesText: String?, neutralText: String?, noText: String?,
                                   onYes: DialogInterface.OnClickListener?, onNeutral: DialogInterface.OnClickListener?) {
    AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(yesText ?: "Ano", onYes)
        .setNeutralButton(neutralText, onNeutral).setNegativeButton(noText, null).show()
}

fun AlertDialog.Builder.toast(message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

/** The first emission only. */
fun <T> LiveData<T>.observeOnce(onChanged: (T) -> Unit) = observeForever(object : Observer<T> {
    override fun onChanged(value: T) {
        removeObserver(this)
        onChanged(value)
    }
})

object DevPrefs {
    private val prefs get() = appContext.getSharedPreferences("dev_prefs", Context.MODE_PRIVATE)
    var devMode: Boolean
        get() = prefs.getBoolean("dev_mode", false)
        set(value) = prefs.edit().putBoolean("dev_mode", value).apply()

    fun isDevOrDebug() = devMode
}

object NetworkUtils {
    fun isOnline() = (appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
