/*
 * Shows the logged messages one per row. It copies logLines while holding the list's lock, because
 * the Timber tree may append from other threads during the copy.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext

/** The lines that the app's Timber tree kept. */
class LoggerFragment : SectionWidgetFragment() {
    init {
        sectionTitle = appContext.getString(R.string.logger_fragment_title)
    }

    override fun showData() = showLines(synchronized(App.logLines) { App.logLines.toList() })
}
