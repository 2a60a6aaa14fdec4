package cz.jalmevel.cityguide

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import cz.jalmevel.et_kutils.appContext

/** assets://name?tint=RRGGBB: the asset image name.png, tinted by tint, else by the URL's tint. */
class Icon(val url: String, val tint: Int? = null) {
    val drawable: Drawable?
        get() {
            val uri = Uri.parse(url)
            val drawable = appContext.assets.open(uri.host + ".png").use { Drawable.createFromStream(it, uri.host) }
            (tint ?: uri.getQueryParameter("tint")?.let { Color.parseColor("#$it") })?.let { drawable?.mutate()?.setTint(it) }
            return drawable
        }
}
