/*
 * Helpers for SettingsFragment's list: promo buttons read from the database, the clean-database
 * action, and the info dialog of a control.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.model.Control
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One button per item of the promo sections, opening its detail. */
internal suspend fun addPromoTask(model: MyDynamicWidgetListModel, fragment: SettingsFragment) {
    // The query runs on IO, and the buttons are added on the caller's dispatcher. A section
    // without items adds nothing, and an untitled item gets an empty label.
    withContext(Dispatchers.IO) { DB.sectionDao().fullByType("promo") }.forEach { section ->
        section.items?.forEach { item ->
            model.add(W.roundedButton(item.title ?: "") { fragment.navigator?.navigateToDetail(item) })
        }
    }
}

/** Clears all tables, then hides the loading and redraws on Main. */
internal suspend fun addCleanDbButtonTask(fragment: SettingsFragment) {
    // Room refuses clearAllTables on the main thread, so this must be called from a background
    // dispatcher.
    App.getDatabase().clearAllTables()
    withContext(Dispatchers.Main) {
        fragment.hideLoading()
        fragment.addAllToModel()
    }
}

internal fun showInfoDialog(fragment: SettingsFragment, control: Control) {
    fragment.context?.showOkDialog(control.title, control.text)
}
