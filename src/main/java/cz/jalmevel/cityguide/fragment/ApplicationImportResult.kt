/*
 * Called when an import finishes: always hides the loading state, and only when there is no error
 * code and no non-blank message does it show a toast and ask MainActivity for the geofencing
 * location permission.
 */
package cz.jalmevel.cityguide.fragment

import android.widget.Toast
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext

internal fun SettingsFragment.applicationImportResult(errorCode: Int?, errorMsg: String?) {
    hideLoading()
    if (errorCode == null && (errorMsg == null || errorMsg.isBlank())) {
        Toast.makeText(appContext, appContext.getString(R.string.actual_data), Toast.LENGTH_SHORT).show()
        (activity as? MainActivity)?.requestLocationPermissionForGeofencing()
    }
}
