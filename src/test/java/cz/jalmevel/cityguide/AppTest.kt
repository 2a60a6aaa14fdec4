package cz.jalmevel.cityguide

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/** Runs the app from MainActivity against the stand-in server; a tall screen lays out every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
abstract class AppTest {
    lateinit var activity: MainActivity

    @Before
    fun pointAtStandInServer() {
        c.preparatorUrl = "$base/data/output/current/cs/database.xml"
        c.importDebugUrls = listOf(c.preparatorUrl, c.preparatorUrl.replace("output", "test/output"))
        c.clientBaseUrl = "$base/services/"
        FirebaseAuth.getInstance().signOut()
    }

    fun start(intent: Intent? = null): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out; the screen shows ${texts()}" }
            Thread.sleep(20)
            idle()
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun content(): View = activity.findViewById<View>(android.R.id.content)!!

    /** The texts that the screen shows, below the toolbar. */
    fun texts(root: View = content()): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotEmpty() }

    fun find(text: String, root: View = content()): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(text, root.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    fun click(text: String) {
        waitFor { find(text) != null }
        find(text)!!.performClick()
        idle()
    }

    /** The toolbar action with this title (an icon: its title is its content description). */
    fun clickMenu(title: String) {
        fun search(root: View): View? = if (root.contentDescription == title) root
                else (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { search(group.getChildAt(it)) } }
        waitFor { search(activity.window.decorView) != null }
        search(activity.window.decorView)!!.performClick()
        idle()
    }

    companion object {
        val base by lazy { StandInServer.start() }
    }
}
