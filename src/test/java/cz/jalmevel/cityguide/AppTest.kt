/*
 * Base class for the Robolectric app tests. Before each test it points the app at the local server
 * from StandInServer, resets the settings that tests change and signs out. Subclasses then drive
 * MainActivity through helpers that find views by their shown text, click them, answer dialogs and
 * wait. Every wait keeps running the main looper, because results from other threads only arrive
 * as posts to it. start() must run before any helper that reads activity.
 */
package cz.jalmevel.cityguide

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.cityguide.db.SectionDao
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import kotlin.concurrent.thread

/** Runs the app from MainActivity against the stand-in server; a tall screen lays out every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
abstract class AppTest {
    lateinit var activity: MainActivity

    @Before
    fun pointAtStandInServer() {
        // Reading base starts the server on its first use.
        c.preparatorUrl = "$base/data/output/current/cs/database.xml"
        // The second import source is the same file under test/output, giving the debug list two
        // entries.
        c.importDebugUrls = listOf(c.preparatorUrl, c.preparatorUrl.replace("output", "test/output"))
        c.clientBaseUrl = "$base/services/"
        // settingsCategories and allowEditDashboard are reset here because tests change them, and
        // the next test must not inherit those changes.
        c.settingsCategories = eu.cybevel.app.Config().settingsCategories
        c.allowEditDashboard = false
        // FirebaseAuth keeps one shared instance across tests, so each test begins signed out.
        FirebaseAuth.getInstance().signOut()
    }

    fun openSettings() {
        start()
        clickMenu("Nastavení")
        waitFor { "Aktualizovat data" in texts() }
    }

    /** Imports the content server's data with the Update button of Settings. */
    fun importData() {
        openSettings()
        click("Aktualizovat data")
        // The data version appears in this text only after the import has finished.
        waitFor { "Verze aplikace 1.0, verze dat 3" in texts() }
    }

    fun back() {
        activity.onBackPressed()
        idle()
    }

    /** A query off the main thread, as Room wants. */
    fun <T> query(query: SectionDao.() -> T): T {
        var result: T? = null
        // thread starts the query at once and join waits for it, so result is set before it is
        // read. A query that throws, or returns null, leaves result null, and the !! then fails.
        thread { result = DB.sectionDao().query() }.join()
        return result!!
    }

    fun start(intent: Intent? = null): MainActivity {
        // setup() takes the activity through create, start, resume and visible. idle() then runs
        // what those steps posted.
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    fun waitFor(condition: () -> Boolean) {
        // A ten-second limit. The failure message lists the screen's texts, to show what was there
        // instead.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out; the screen shows ${texts()}" }
            // The sleep lets background threads make progress before the looper is drained again.
            Thread.sleep(20)
            idle()
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun content(): View = activity.findViewById<View>(android.R.id.content)!!

    fun views(root: View = content()): List<View> =
            listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The texts that the screen shows, below the toolbar. */
    fun texts(root: View = content()) = views(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }

    /**
     * The match is on the whole text. With duplicates the first in depth-first order wins, and the
     * result is null while the text is absent.
     */
    fun find(text: String) = views().firstOrNull { it is TextView && it.text.toString() == text }

    /** Clicks the text, or what holds it as a touch would. */
    fun click(text: String) {
        waitFor { find(text) != null }
        var view = find(text)!!
        // A row, not its text view, usually handles the click, so the loop climbs parents until it
        // reaches a clickable view.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        idle()
    }

    /** The toolbar action with this title (an icon: its title is its content description). */
    fun clickMenu(title: String) {
        // Searches the whole decor view because the toolbar lies outside android.R.id.content.
        waitFor { views(activity.window.decorView).any { it.contentDescription == title } }
        views(activity.window.decorView).first { it.contentDescription == title }.performClick()
        idle()
    }

    /**
     * Throws if no dialog has been shown or if the latest one is not an AndroidX AlertDialog.
     */
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Gives an empty list when no dialog has been shown yet.
     */
    fun dialogTexts() = ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) } ?: emptyList()

    /** Waits for the dialog with this text, types into its field and confirms. */
    fun type(dialogText: String, input: String) {
        waitFor { dialogText in dialogTexts() }
        // single() requires the dialog to have exactly one EditText.
        views(dialog().window!!.decorView).filterIsInstance<EditText>().single().setText(input)
        answer(dialogText, AlertDialog.BUTTON_POSITIVE)
    }

    /** Waits for the dialog with this text, then presses its button. */
    fun answer(text: String, button: Int) {
        waitFor { text in dialogTexts() }
        dialog().getButton(button).performClick()
        idle()
    }

    companion object {
        /**
         * lazy, so the server starts once and is shared by every test class in the JVM.
         */
        val base by lazy { StandInServer.start() }
    }
}
