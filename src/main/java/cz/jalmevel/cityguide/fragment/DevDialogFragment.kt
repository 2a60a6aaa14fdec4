/*
 * Shows the data version and update URL together with a dev mode switch. Flipping the switch saves
 * DevPrefs.devMode at once and tells the delegate; for Settings, the delegate redraws the screen.
 * The dialog opens through Navigator.navigateToDevDialogFragment.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.DevPrefs

interface DevDialogFragmentDelegate {
    fun devModeChanged()
}

/** Settings draws the Debug block only in dev mode, so it is redrawn on a change. */
class AddVersionDevModeDelegate(private val settingsFragment: SettingsFragment) : DevDialogFragmentDelegate {
    override fun devModeChanged() = settingsFragment.showData()
}

/** The data version and its update URL, with the dev mode switch. */
class DevDialogFragment : DialogFragment() {
    /**
     * Set only by newInstance. When the delegate is null, the switch still saves the mode.
     */
    private var delegate: DevDialogFragmentDelegate? = null

    companion object {
        fun newInstance(delegate: DevDialogFragmentDelegate, versionName: String, url: String) = DevDialogFragment().apply {
            this.delegate = delegate
            arguments = Bundle().apply {
                putString("versionName", versionName)
                putString("url", url)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val devMode = Switch(requireContext()).apply {
            setText(R.string.dev_mode)
            // The checked state is set before the listener is attached, so the initial state
            // doesn't fire the listener.
            isChecked = DevPrefs.devMode
            setOnCheckedChangeListener { _, checked ->
                DevPrefs.devMode = checked
                delegate?.devModeChanged()
            }
        }
        return AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.data_version_STRING_ARG, arguments?.getString("versionName")))
                .setMessage(arguments?.getString("url"))
                .setView(devMode)
                .setPositiveButton(R.string.ok, null)
                .create()
    }
}
