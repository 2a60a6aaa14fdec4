/*
 * Tests log-in, offline log-in, saving the profile fields, log-out, and how the display name
 * splits into name, gender and birth. Log-in captures the intent the Profile screen started for a
 * result and builds SignInStandInActivity from it. It then types the e-mail and clicks the button,
 * and hands that activity's result back to MainActivity, just as a real return from sign-in would
 * arrive.
 */
package cz.jalmevel.cityguide

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.firebase.ui.auth.SignInStandInActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import cz.jalmevel.cityguide.fragment.ProfileFragmentEmailNotVerified
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.et_kutils.appContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ProfileTest : AppTest() {
    /** Logs in through the log-in button and the sign-in stand-in; returns the stand-in's result. */
    private fun logIn(email: String): Int {
        start()
        click("Přihlásit se")
        // The log-in button starts sign-in for a result. The test takes that intent instead of
        // letting another activity run.
        val signInIntent = shadowOf(activity).nextStartedActivityForResult
        // In the sign-in layout, child 0 of the content's first child is the e-mail field and
        // child 1 is the button, in the order they were added.
        val signIn = Robolectric.buildActivity(SignInStandInActivity::class.java, signInIntent.intent).setup().get()
        (signIn.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).run {
            (getChildAt(0) as EditText).setText(email)
            getChildAt(1).performClick()
        }
        val result = shadowOf(signIn)
        // Delivers the result against the same request intent, which is what onActivityResult
        // expects.
        shadowOf(activity).receiveResult(signInIntent.intent, result.resultCode, result.resultIntent)
        idle()
        // RESULT_OK after a sign-in; RESULT_CANCELED with the NO_NETWORK extra when offline.
        return result.resultCode
    }

    /**
     * A field's value is the second child of the row that holds its title. The title must be on
     * screen, or the !! throws.
     */
    private fun field(title: String) = (find(title)!!.parent as ViewGroup).getChildAt(1) as TextView

    @Test
    fun logInShowsTheProfileFields() {
        assertEquals(Activity.RESULT_OK, logIn("jana@example.cz"))
        assertEquals("Přihlášení proběhlo úspěšně", ShadowToast.getTextOfLatestToast())
        waitFor { "Odhlásit se" in texts() }
        // texts() drops empty strings, so the empty name, SPZ and birth date leave no entry, while
        // an unset gender shows "-".
        assertEquals(listOf("Jméno", "E-mail", "jana@example.cz", "SPZ", "Pohlaví", "-", "Datum narození",
                "Uložit", "Spárovat MPLA kartu", "Odhlásit se"), texts())

        // A destroyed Profile no longer redraws on sign-in changes.
        activity.recreate()
        idle()
        // The log is cleared first, so only lines caused by this sign-in are checked.
        App.logLines.clear()
        // FirebaseAuth calls every registered listener synchronously on signIn, so a listener left
        // behind by the old fragment would run here.
        FirebaseAuth.getInstance().signIn("eva@example.cz")
        idle()
        assertEquals(emptyList<String>(), App.logLines.filter { "detached fragment" in it })
    }

    @Test
    fun logInOfflineShowsNoInternet() {
        // With no active network, the test expects sign-in to take its offline branch and cancel.
        shadowOf(appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(Activity.RESULT_CANCELED, logIn("jana@example.cz"))
        assertEquals("Nejste připojeni k internetu", ShadowToast.getTextOfLatestToast())
        // The user is still signed out, so the log-in button is the last text.
        assertEquals("Přihlásit se", texts().last())
    }

    @Test
    fun birthDateSaveAndLogOut() {
        logIn("eva@example.cz")
        click("Datum narození")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePicker months count from zero, so (1990, 1, 1) is 1 February, shown as 1.2.1990.
            updateDate(1990, 1, 1)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        assertEquals("1.2.1990", field("Datum narození").text.toString())
        // The name and SPZ values are set directly on their views, with no typing.
        field("Jméno").text = "Eva"
        field("SPZ").text = "1AB2345"
        // "-" opens the gender list. Item 0 is F (Žena), the first key of the sorted category map.
        click("-")
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        click("Uložit")
        assertEquals("Uloženo", ShadowToast.getTextOfLatestToast())
        // The saved display name is the name, "|", then gender before birth.
        assertEquals("""Eva|{"gender": "F","birth": "1.2.1990"}""", FirebaseAuth.getInstance().currentUser?.displayName)
        // The SPZ is stored in mplaRz, not in the display name.
        assertEquals("1AB2345", CityguidePrefs.mplaRz)
        // A fresh activity reads the saved values back, and the gender code F is shown as its
        // title Žena.
        start()
        waitFor { "Odhlásit se" in texts() }
        assertEquals(listOf("Eva", "Žena", "1.2.1990"), listOf(field("Jméno").text.toString(), field("Pohlaví").text.toString(), field("Datum narození").text.toString()))

        click("Odhlásit se")
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Log-out also clears the stored SPZ.
        assertNull(CityguidePrefs.mplaRz)
        assertEquals("Přihlásit se", texts().last())
    }

    @Test
    fun displayNameRules() {
        // Signs in again, which resets the display name, sets only the display name, and reads it
        // back through FirebaseAuthUtils.
        fun profile(displayName: String) = FirebaseAuth.getInstance().run {
            signIn("x@example.cz")
            currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(displayName).build())
            listOf(FirebaseAuthUtils.name, FirebaseAuthUtils.gender, FirebaseAuthUtils.birth)
        }
        assertEquals(listOf("Jana", null, null), profile("Jana"))
        // Both a name with no "|" and an empty object give no gender or birth.
        assertEquals(listOf("Jana", null, null), profile("Jana|{}"))
        assertEquals(listOf("Jana", "X", "1.2.1990"), profile("""Jana|{"gender": "X","birth": "1.2.1990"}"""))
        val genderPicker = ProfileFragmentEmailNotVerified().getCategoryWidget("Pohlaví", "X", FirebaseAuthUtils.genderCategories)
        // A gender code missing from the categories selects nothing, so the picker shows "".
        assertEquals("", genderPicker.selectedItem)
    }
}
