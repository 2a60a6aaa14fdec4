/*
 * Opens screens from Settings and checks what they show: the debug screens in dev mode, the
 * dashboard editor, and notification switches from both kinds of category. openAndReturn returns
 * to Settings after each screen, so calls can follow one another.
 */
package cz.jalmevel.cityguide

import android.widget.Switch
import cz.jalmevel.cityguide.config.Notifications
import cz.jalmevel.cityguide.config.SettingsCategories
import cz.jalmevel.et_kutils.DevPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import timber.log.Timber

class ScreensTest : AppTest() {
    private fun openAndReturn(button: String, title: String): List<String> {
        click(button)
        // Waits for both the title and the content, since the title can change before the list is
        // drawn.
        waitFor { activity.supportActionBar?.title == title && texts().isNotEmpty() }
        val shown = texts()
        back()
        assertEquals("Nastavení", activity.supportActionBar?.title)
        return shown
    }

    @Test
    fun debugScreens() {
        // Dev mode makes the debug buttons appear. The line logged here must then appear in Logs.
        DevPrefs.devMode = true
        Timber.i("Zpráva pro logger")
        openSettings()
        assertEquals(listOf("info", "oval_square", "settings"), openAndReturn("Prohlédnout ikony", "Prohlédnout ikony"))
        assertEquals("Vítejte v průvodci městem.", openAndReturn("Zobrazit úvod", "Zobrazit úvod").first())
        assertTrue("Zpráva pro logger" in openAndReturn("Logy", "Logy"))
    }

    @Test
    fun dashboardEdit() {
        c.allowEditDashboard = true
        importData()
        // After the import, the editor lists Settings and the two imported sections.
        assertEquals(listOf("Nastavení", "Akce", "Památky"), openAndReturn("Upravit nástěnku", "Upravit nástěnku"))
    }

    @Test
    fun notificationSwitchesAreKept() {
        c.settingsCategories = SettingsCategories(listOf("notifikace" to mapOf("aktuality" to "Aktuality"), "aplikace" to null,
                "notifikace_new" to Notifications(mapOf("doprava" to "Doprava"))))
        openSettings()
        click("Aktuality")
        click("Doprava")
        // Reopening Settings rebuilds the switches from prefs, so both must still be on. Their
        // order follows the categories: Doprava comes last.
        openSettings()
        assertEquals(listOf("Notifikace", "Aktuality", "Aplikace", "Aktualizovat data", "Doprava"), texts())
        assertTrue(views().filterIsInstance<Switch>().all { it.isChecked })
    }
}
