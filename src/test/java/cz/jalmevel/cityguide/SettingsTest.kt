/*
 * Tests the Settings screen: updating data offline and online, dev mode and its import tools,
 * extra categories such as promo, ticketing and database cleaning, pages from the imported
 * settings section, and the import repository's result codes. Most tests import through the Update
 * button first, so the screen has data to show.
 */
package cz.jalmevel.cityguide

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.net.ConnectivityManager
import android.view.View
import android.widget.ProgressBar
import android.widget.Switch
import cz.jalmevel.cityguide.config.SettingsCategories
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.et_kutils.appContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTest() {
    /**
     * The source list holds the two debug sources at 0 and 1, then any added source, then the
     * add-new entry.
     */
    private fun chooseXml(index: Int) {
        click("Importovat XML")
        waitFor { "Přidat nový zdroj" in dialogTexts() }
        dialog().listView.performItemClick(null, index, 0)
        idle()
    }

    @Test
    fun updateOfflineThenOnline() {
        openSettings()
        val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The original network is kept so it can be restored below.
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)
        click("Aktualizovat data")
        assertEquals("Bez připojení k internetu nelze data aktualizovat", ShadowToast.getTextOfLatestToast())
        // An offline update must not leave the progress bar showing.
        assertFalse(views().filterIsInstance<ProgressBar>().single().visibility == View.VISIBLE)
        connectivity.setActiveNetworkInfo(network)
        click("Aktualizovat data")
        waitFor { "Verze aplikace 1.0, verze dat 3" in texts() && ShadowToast.getTextOfLatestToast() == "Data jsou aktuální" }
        // A successful update also asks for the fine location permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun devModeAndDebugTools() {
        importData()
        assertFalse("Debug" in texts())
        // Clicking the version line opens a dialog whose single switch turns dev mode on.
        click("Verze aplikace 1.0, verze dat 3")
        waitFor { "Verze dat 3" in dialogTexts() }
        views(dialog().window!!.decorView).filterIsInstance<Switch>().single().performClick()
        waitFor { "Debug" in texts() }

        // Index 2 is the add-new entry at first. After a source is added it takes index 2, so the
        // second choice loads none.xml and gets the 404.
        chooseXml(2)
        type("Nový zdroj", "$base/data/none.xml")
        assertEquals("Zdroj $base/data/none.xml přidán", ShadowToast.getTextOfLatestToast())
        chooseXml(2)
        waitFor { "Chyba XML (404)" in dialogTexts() }
        // Index 1 is the test/output copy, whose titles end in "(test)".
        chooseXml(1)
        waitFor { ShadowToast.getTextOfLatestToast() == "Import proběhl úspěšně" }
        assertEquals("Nastavení (test)", query { fullByType("settings") }.single().section.title)

        click("Importovat z testu")
        waitFor { ShadowToast.getTextOfLatestToast() == "Import proběhl úspěšně" && "Verze aplikace 1.0, verze dat 3" in texts() }
        click("Aktualizovat z testu")
        waitFor { ShadowToast.getTextOfLatestToast() == "Aktualizace dokončena" }
        assertEquals("Památky (test)", query { fullByType("places") }.single().section.title)

        click("Smazat data aplikace")
        // Clearing app data goes through ActivityManager, which the shadow records.
        assertTrue(shadowOf(appContext.getSystemService(ActivityManager::class.java)).isApplicationUserDataCleared)
    }

    @Test
    fun promoTicketingAndCleanDb() {
        // Only these five categories are shown, in this order.
        c.settingsCategories = SettingsCategories(listOf("promo" to null, "aplikace" to null, "cleandb" to null, "verze" to null, "ticketingProfi" to null))
        importData()
        click("Letní festival")
        waitFor { "Festival na náměstí v sobotu od 18 hodin." in texts() }
        assertEquals("Letní festival", activity.supportActionBar?.title)
        back()
        // The first five "-" rows keep Settings open, and the next one opens the ticketing log-in.
        repeat(5) { click("-") }
        assertEquals("Nastavení", activity.supportActionBar?.title)
        click("-")
        assertEquals("Přihlášení do ticketingu", activity.supportActionBar?.title)
        back()
        click("Vyčistit databázi")
        assertEquals("Databáze bude vymazána", ShadowToast.getTextOfLatestToast())
        // The toast comes at once, and the list is rebuilt after the data is gone, with no version
        // line or promo.
        waitFor { "Aplikace" in texts() && texts().none { it.startsWith("Verze") || it == "Letní festival" } }
    }

    @Test
    fun settingsSectionItemsAndInfo() {
        importData()
        back()
        clickMenu("Nastavení")
        // An item of the imported settings section opens its own page.
        click("Podmínky použití")
        waitFor { "Aplikaci používáte na vlastní odpovědnost." in texts() }
        back()
        // The info action is found by its content description.
        clickMenu("info")
        waitFor { "Průvodce městem, data z města." in dialogTexts() }
        assertEquals("O aplikaci", dialogTexts().first())
    }

    @Test
    fun importRules() {
        start()
        fun import(path: String): Pair<Int?, String?> {
            var result: Pair<Int?, String?>? = null
            // Calls the repository directly. A null code and message mean success.
            CityguidePreparatorRepository().importCustomUrl("$base/$path", activity, { code, message -> result = code to message }, {})
            waitFor { result != null }
            return result!!
        }
        assertEquals(null to null, import("data/output/current/cs/database.xml"))
        // Applies diff 3 on top of the full import, which changes the places items.
        assertEquals(null to null, import("data/output/current/cs/diff/3"))
        assertEquals(listOf("Zámek a park", "Kostel"), query { fullByType("places") }.single().items!!.map { it.title })
        // Exactly one section each of settings, promo and places.
        assertEquals(3, query { fullByType("settings") + fullByType("promo") + fullByType("places") }.size)
        // A missing diff reports the HTTP status as its code.
        assertEquals(404, import("data/output/current/cs/diff/4").first)
        // A response that is not the expected XML gives ERROR_PARSE.
        assertEquals(CityguidePreparatorRepository.ERROR_PARSE, import("services/mpla/permission-link").first)
    }
}
