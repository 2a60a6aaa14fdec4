package cz.jalmevel.cityguide

import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.cityguide.fragment.ProfileFragmentEmailNotVerified
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.cityguide.model.maskedPan
import cz.jalmevel.cityguide.utils.CityguidePrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MplaTest : AppTest() {
    private fun signedIn(email: String, intent: Intent? = null) {
        FirebaseAuth.getInstance().signIn(email)
        CityguidePrefs.mplaRz = "1AB2345"
        start(intent)
        // The log-out button is taken as the sign that the signed-in profile has been drawn.
        waitFor { "Odhlásit se" in texts() }
    }

    @Test
    fun pairWithoutAccountThenRemove() {
        signedIn("nova@example.cz")
        click("Spárovat MPLA kartu")
        answer("Spárování MPLA karty", BUTTON_POSITIVE)
        answer("Účet neexistuje", BUTTON_POSITIVE)
        type("MPLA karta", "4111111111111111")
        waitFor { "Úspěšně získaná MPLA karta" in dialogTexts() }
        // Masking keeps the last four digits and stars the rest, so 16 digits give twelve stars
        // and then 1111. The masked number is the dialog's second text.
        assertEquals("************1111", dialogTexts()[1])
        assertEquals(listOf("MPLA karta", "************1111"), texts().dropWhile { it != "MPLA karta" }.take(2))
        // The remove label ends with a space and must be matched exactly.
        click("Odebrat MPLA kartu ")
        assertNull(CityguidePrefs.mplaCard)
        // Removing the card clears it but keeps mplaRz.
        assertEquals("1AB2345", CityguidePrefs.mplaRz)
        // Once the card is removed, the pair button is second to last again, above log-out.
        assertEquals("Spárovat MPLA kartu", texts()[texts().size - 2])
    }

    @Test
    fun accountGetsTheEmailLinkThatLoadsTheCard() {
        signedIn("ucet@example.cz")
        click("Spárovat MPLA kartu")
        answer("Vytvořit nový účet", BUTTON_NEUTRAL)
        type("MPLA karta", "5500000000000004")
        waitFor { CityguidePrefs.mplaCard != null }
        // A handle of the form x.<id>.y carries the created card's id, for the link used below.
        val handle = "x.${CityguidePrefs.mplaCard!!.id}.y"
        click("Odebrat MPLA kartu ")
        click("Spárovat MPLA kartu")
        answer("Spárování MPLA karty", BUTTON_POSITIVE)
        // For an account that already exists, pairing asks for e-mail verification instead of a
        // card number.
        waitFor { "Ověření přes email" in dialogTexts() }

        // Restarting with a VIEW intent for the link acts as opening it from the e-mail. The
        // handle is stored and the card is loaded.
        signedIn("ucet@example.cz", Intent(Intent.ACTION_VIEW, Uri.parse("cityguide://mpla?handle=$handle")))
        waitFor { "Úspěšně získaná MPLA karta" in dialogTexts() }
        assertEquals(handle, CityguidePrefs.mplaHandleId)
        waitFor { "Odebrat MPLA kartu " in texts() }
    }

    @Test
    fun errorsShowTheirMessages() {
        // The handle x.999.y names card 999, which the server does not have, so its error text is
        // shown.
        signedIn("chyby@example.cz", Intent(Intent.ACTION_VIEW, Uri.parse("cityguide://mpla?handle=x.999.y")))
        waitFor { "Karta 999 neexistuje" in dialogTexts() }
        click("Spárovat MPLA kartu")
        answer("Vytvořit nový účet", BUTTON_NEUTRAL)
        // A two-digit number is rejected as an invalid card number.
        type("MPLA karta", "12")
        waitFor { "Neplatné číslo karty" in dialogTexts() }
        // No server is expected to listen on port 1 of localhost, so the next request fails with a
        // connection error.
        c.clientBaseUrl = "http://127.0.0.1:1/"
        click("Spárovat MPLA kartu")
        answer("Spárování MPLA karty", BUTTON_POSITIVE)
        waitFor { "Chyba připojení" in dialogTexts() }
    }

    @Test
    fun rules() {
        // Six digits give two stars and then the last four, 3456.
        assertEquals("**3456", MplaCard("1", "123456").maskedPan)
        assertEquals("Karta chybí", TypeConvertors().mplaErrorFromJson("""{"error": "Karta chybí"}""")?.error)
        // Only a JSON body with an error field parses. Plain text and null both give null.
        assertNull(TypeConvertors().mplaErrorFromJson("Bad Gateway"))
        assertNull(TypeConvertors().mplaErrorFromJson(null))
        signedIn("tecka@example.cz")
        (activity.supportFragmentManager.fragments.single() as ProfileFragmentEmailNotVerified).cardCreated("bez-tecky")
        // After cardCreated gets a handle with no dot, the test waits 200 ms and drains the
        // looper. No dialog may have appeared by then.
        Thread.sleep(200)
        idle()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
