/*
 * Checks the first launch: signed out, the Profile screen shows only the log-in prompt. Settings
 * shows the default categories and no Debug entry, since dev mode is off.
 */
package cz.jalmevel.cityguide

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun profileThenSettings() {
        start()
        waitFor { "Přihlásit se" in texts() }
        println("Profile: ${activity.supportActionBar?.title} ${texts()}")
        assertEquals("Profil", activity.supportActionBar?.title)
        assertEquals(listOf("Váš profil", "Přihlaste se a mějte své údaje vždy po ruce.", "Přihlásit se"), texts())
        clickMenu("Nastavení")
        waitFor { "Aktualizovat data" in texts() }
        println("Settings: ${activity.supportActionBar?.title} ${texts()}")
        assertEquals("Nastavení", activity.supportActionBar?.title)
        assertEquals(listOf("Notifikace", "Aktuality", "Aplikace", "Aktualizovat data"), texts())
        assertFalse("Debug" in texts())
    }
}
