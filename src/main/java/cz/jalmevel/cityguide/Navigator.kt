/*
 * Screen-switching calls that fragments make through their activity, via
 * BaseDynamicWidgetFragmentV2.navigator. MainActivity implements them, so the fragments never
 * touch its fragment manager.
 */
package cz.jalmevel.cityguide

import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.fragment.DevDialogFragmentDelegate
import cz.jalmevel.cityguide.model.Item

interface Navigator {
    fun navigate(fragment: Fragment)
    fun navigateToSettings()
    fun navigateToDetail(item: Item)
    fun navigateToDevDialogFragment(delegate: DevDialogFragmentDelegate, versionName: String, url: String)
    fun navigateToDebugIcon()
    fun navigateToTutorial()
    fun navigateToLogger()
}
