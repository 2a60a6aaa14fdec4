/*
 * Holds every switch and URL the app reads through the global c, with defaults here that each app
 * overrides. SettingsCategories keeps its keys in the order given, and Notifications maps topic
 * keys to titles.
 */
package cz.jalmevel.cityguide.config

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.Dashboard
import cz.jalmevel.cityguide.model.DefaultLocation
import cz.jalmevel.et_kutils.dp

/** The app's configuration; each app overrides what differs (eu.cybevel.app.Config). */
open class Config {
    open var shareEnabled = true
    open var showBottomTabBar = true
    open var useOldMapComponent = false
    open var oneSignalId: String? = null
    open var preparatorUrl = ""
    open var iconSet = 0
    open var iconSetList = listOf<String>()
    open var clientBaseUrl = ""
    open var bookingDaysUrl = ""
    open var bookingTermsUrl = ""
    open var bookingSendUrl = ""
    open var importDebugUrls = listOf<String>()
    open var defaultRootUrl = ""
    open var defaultLocation = DefaultLocation(0.0, 0.0, false)
    open var dashboard = Dashboard(footerColumnCount = 1)
    open var toolbarType = 0
    open var toolbarSize = 0
    open var showToolbarDefaultColor = false
    open var defectClient = ""
    open var hideFilterImage = false
    open var iconBackgroundIconUrl: String? = null
    open var iconBackgroundInset = listOf<Int>()
    open var iconInset = listOf<Int>()
    open var iconMapInset = listOf<Int>()
    /**
     * The default categories are aplikace, then verze, and neither carries a value.
     */
    open var settingsCategories = SettingsCategories(listOf("aplikace" to null, "verze" to null))
    open var profileShowTypes: List<String>? = listOf("name", "email", "mpla_rz", "gender", "birth")
    open var firebaseloginLogo = R.drawable.profil
    open var allowEditDashboard = false

    /**
     * Lets subclasses convert dp values with the imported dp extension while they set their
     * properties.
     */
    fun dp(value: Int) = value.dp
}

/** The Settings categories in the given order: key to its value (e.g. notification topics). */
class SettingsCategories(list: List<Pair<String, Any?>>) {
    /**
     * linkedMapOf keeps the list order. A key listed twice keeps its first position but takes the
     * later value; for example, [a to 1, b to 2, a to 3] gives {a=3, b=2}.
     */
    val map: Map<String, Any?> = linkedMapOf(*list.toTypedArray())
}

/** Notification topics: key to title. */
class Notifications(val topics: Map<String, String>)
