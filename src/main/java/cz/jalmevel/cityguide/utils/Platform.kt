/*
 * Gives the two version strings shown in Settings. The data version is the text after the last "/"
 * of the update URL, so ".../diff/3" gives "3" and a URL ending in "/" gives "". The app version
 * comes from the installed package info.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

object Platform {
    /** The version is the update URL's last segment. */
    fun getDatabaseVersionName(updateUrl: String) = updateUrl.substringAfterLast('/')

    val appVersionName: String? get() = appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
}

/** A dimension in px. */
fun MyDynamicWidget<*>.etDimen(res: Int) = appContext.resources.getDimension(res)
