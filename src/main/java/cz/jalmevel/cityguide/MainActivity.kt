/*
 * Hosts every screen in android.R.id.content and implements Navigator, which fragments reach
 * through their activity. Each navigate call replaces the current screen and pushes the old one
 * onto the back stack, and the toolbar's up arrow pops it. On a fresh start the activity opens the
 * profile screen, after first saving any MPLA handle that arrived in the launching link. Screens
 * also call showToolbar, hideStatusBar and the location request on it directly.
 */
package cz.jalmevel.cityguide

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.fragment.DebugIconFragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.DevDialogFragment
import cz.jalmevel.cityguide.fragment.DevDialogFragmentDelegate
import cz.jalmevel.cityguide.fragment.LoggerFragment
import cz.jalmevel.cityguide.fragment.ProfileFragmentEmailNotVerified
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.fragment.TutorialFragment
import cz.jalmevel.cityguide.model.Item
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.observeOnce

class MainActivity : AppCompatActivity(), Navigator {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager has already restored the shown screen and its back
        // stack, so replacing the screen again would lose them.
        if (savedInstanceState != null) return
        // The MPLA e-mail link returns here as cityguide://mpla?handle=...
        val handle = intent.data?.getQueryParameter("handle")
        // The handle is kept in CityguidePrefs so it outlives this activity. When the launching
        // intent has no link data, nothing is stored.
        handle?.let { CityguidePrefs.mplaHandleId = it }
        supportFragmentManager.beginTransaction().replace(android.R.id.content,
                if (handle != null) ProfileFragmentEmailNotVerified.newInstanceShouldLoadNewMplaCard() else ProfileFragmentEmailNotVerified()
        ).commit()
    }

    /** toolbarType and expanded choose among the toolbar forms of other screens; this action bar has one form. */
    fun showToolbar(color: Int, title: String?, showBack: Boolean, toolbarType: Int = c.toolbarType, expanded: Boolean = true) {
        supportActionBar?.apply {
            this.title = title
            setDisplayHomeAsUpEnabled(showBack)
            // A color of 0 means no color was given, so the app's colorPrimary is used instead.
            setBackgroundDrawable(ColorDrawable(if (color != 0) color else getETColor(R.color.colorPrimary)))
        }
    }

    fun hideStatusBar(hide: Boolean) {
        if (hide) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** This app's config has no bottom tab bar (c.showBottomTabBar), so there is nothing to show or hide. */
    fun handleBottomNavigation(hide: Boolean) {
    }

    fun requestLocationPermissionForGeofencing() {
        // Asks only while fine location isn't granted. The answer comes back tagged with
        // RC_LOCATION.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), RC_LOCATION)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow, enabled by showToolbar's showBack, behaves like back, so it pops the
        // screen that navigate pushed.
        onBackPressed()
        return true
    }

    override fun navigate(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit()
    }

    /** With an imported section of type settings, Settings lists that section too. */
    override fun navigateToSettings() = DB.sectionDao().loadByType("settings").observeOnce {
        // Room delivers the query result after this call returns, so navigation happens in the
        // callback. With no settings section imported, the guid passed is null.
        navigate(SettingsFragment.newInstance(it.firstOrNull()?.guid))
    }

    override fun navigateToDetail(item: Item) = navigate(DetailFragment.newInstance(item))

    override fun navigateToDevDialogFragment(delegate: DevDialogFragmentDelegate, versionName: String, url: String) =
            DevDialogFragment.newInstance(delegate, versionName, url).show(supportFragmentManager, null)

    override fun navigateToDebugIcon() = navigate(DebugIconFragment())

    override fun navigateToTutorial() = navigate(TutorialFragment())

    override fun navigateToLogger() = navigate(LoggerFragment())

    companion object {
        // Request code for the location permission, distinct from RC_SIGN_IN (1) in
        // BaseDynamicWidgetFragmentV2.
        const val RC_LOCATION = 2
    }
}
