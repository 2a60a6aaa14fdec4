/*
 * Overrides the shared base Config with this app's settings: feature flags, content and booking
 * endpoints, map start position, toolbar and icon layout, and settings categories. Endpoint
 * strings are built from two base URL properties declared ahead of them.
 */
package eu.cybevel.app

import cz.jalmevel.cityguide.config.SettingsCategories
import cz.jalmevel.cityguide.model.Dashboard
import cz.jalmevel.cityguide.model.DefaultLocation

class Config : cz.jalmevel.cityguide.config.Config() {

    override var shareEnabled = false
    override var showBottomTabBar: Boolean = false
    override var useOldMapComponent = false


    /**
     * These must stay above the overrides that concatenate them, because property initializers run
     * top to bottom.
     */
    val dataBaseUrl = "https://content.example/data/town"
    val servicesBaseUrl = "https://content.example/services/town"

    override var oneSignalId: String? = "ONESIGNAL_APP_ID"
    override var preparatorUrl: String = dataBaseUrl + "/output/current/cs/database.xml"
    override var iconSet: Int = 2
    override var iconSetList = listOf(
        "thoseo",
        "00",
        "2",
        "1"
    )

    /**
     * Only this URL keeps a trailing slash; the booking URLs append their own path segments.
     */
    override var clientBaseUrl: String = servicesBaseUrl + "/"
    override var bookingDaysUrl: String = servicesBaseUrl + "/available_days"
    override var bookingTermsUrl: String = servicesBaseUrl + "/available_terms"
    override var bookingSendUrl: String = servicesBaseUrl + "/reserve"

    /**
     * The first entry is the same address as preparatorUrl; the second points under a test path.
     */
    override var importDebugUrls = listOf(
        dataBaseUrl + "/output/current/cs/database.xml",
        dataBaseUrl + "/test/output/current/cs/database.xml"
    )

    override var defaultRootUrl = "https://town.example"

    override var defaultLocation = DefaultLocation(
        lat = 48.761718,
        lng = 16.8789161,
        false
    )
    override var dashboard = Dashboard(
        footerColumnCount = 2
    )

    override var toolbarType: Int = 2

    override var toolbarSize: Int = dp(140)

    override var showToolbarDefaultColor: Boolean = true

    override var defectClient = "cybevel"

    override var hideFilterImage = true

    override var iconBackgroundIconUrl: String? = "assets://oval_square?tint=C2DAED"
    override var iconBackgroundInset = listOf(dp(2))
    override var iconInset = listOf(dp(12))
    /**
     * Gives four values, while the other inset lists give one.
     */
    override var iconMapInset = listOf(4, 4, 4, 4)

    /**
     * Each category key pairs with a map of sub-entries or null; only the first has entries.
     */
    override var settingsCategories = SettingsCategories(
        listOf(
            "notifikace" to mapOf(
                "aktuality" to "Aktuality"
            ),
            "aplikace" to null,
            "debug" to null,
            "verze" to null
        )
    )
}
